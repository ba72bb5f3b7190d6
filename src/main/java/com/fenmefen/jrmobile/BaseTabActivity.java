/*
 * Base activity for a tab page that shows either a title bar or a search bar above a WebView and
 * links the page to native code through a JavascriptBridge. initView() must be called after
 * onCreate() has set the layout. It finds the views, picks the title or search bar from the page
 * path, and paints the bar from the skin held by BaseApplication. It then adds the WebView, wires
 * bridge callbacks, stores the path in htmlPath and calls the inherited initJRMobileView(). User
 * actions and activity results then flow into the bridge, and onDestroy() unregisters it and
 * destroys the WebView.
 */
package com.fenmefen.jrmobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmefen.jrmobile.javascripbridge.JavascriptBridge;
import com.fenmefen.jrmobile.util.SkinUtil;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * BaseTabActivity的基方法
 * <p>
 * 能力介绍：<br>
 * 1.带有标题栏可定义标题栏<br>
 * 2.标题栏内置左、中（文本）、右（按钮）按钮<br>
 * 3.带有一个webView用以跟H5进行互动<br>
 */
public class BaseTabActivity extends BaseActivity implements
        View.OnClickListener {

    protected Intent intent;
    protected RelativeLayout titleLayout;
    protected RelativeLayout searchLayout;
    protected TextView titleTextView;
    protected TextView searchRight;
    protected EditText searchEditText;
    protected ImageButton backButton;
    protected Button rightButton;
    protected ImageButton searchBackButton;
    /**
     * Created in initView(); onClick, the text watcher, onActivityResult and onDestroy all use it,
     * so they rely on initView() having run.
     */
    protected JavascriptBridge jsb;
    protected String domian;
    protected LinearLayout linearLayout;
    protected LinearLayout leftLinearLayout;
    protected TextView titleLeftTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout supplies every view that initView() looks up by id.
        this.setContentView(R.layout.activity_base_web);
    }


    /**
     * 初始化标题栏、搜索栏和webView，并加载html页面。
     *
     * @param html 页面路径，包含"search"时显示搜索栏
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView(String html) {
        intent = getIntent();
        titleTextView = (TextView) findViewById(R.id.title_text);
        backButton = (ImageButton) findViewById(R.id.title_left);
        searchBackButton = (ImageButton) findViewById(R.id.search_left);
        titleLayout = (RelativeLayout) findViewById(R.id.title_rl);
        searchLayout = (RelativeLayout) findViewById(R.id.search_title_rl);
        searchEditText = (EditText) findViewById(R.id.search_edit);
        searchRight = (TextView) findViewById(R.id.search_right);
        rightButton = (Button) findViewById(R.id.title_right);
        linearLayout = (LinearLayout) findViewById(R.id.base_web_ll);
        leftLinearLayout = (LinearLayout) findViewById(R.id.title_left_ll);
        titleLeftTextView = (TextView) findViewById(R.id.title_left_text);

        // Search text changes and the search bar's right text are routed to the bridge.
        searchEditText.addTextChangedListener(new myTextWatcher());
        searchRight.setOnClickListener(this);

        //隐藏返回按钮
        backButton.setVisibility(View.GONE);
        searchBackButton.setVisibility(View.GONE);

        //是否隐藏标题栏。
        if (html != null && html.contains("search")) {
            titleLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }

        /**
         * 判断主题标题栏等样式。
         */
        BaseApplication baseApplication = (BaseApplication) getApplicationContext();
        skin = baseApplication.getSkin();
        skinPath = baseApplication.getSkinPath();
        title = skin.getTitle();

        try {

            int density = this.getResources().getDisplayMetrics().densityDpi;
            BitmapFactory.Options op = new BitmapFactory.Options();
            // Images are treated as drawn for xhdpi (320 dpi) and scaled to the device density; a
            // 100 px image becomes 150 px on a 480 dpi screen.
            op.inDensity = DisplayMetrics.DENSITY_XHIGH; //这里提供一个默认的屏幕密度，可以任意指定，如果不指定，就会根据当前的手机进行缩放
            op.inTargetDensity = density;
            Bitmap backgroundBit = null;
            Bitmap leftImageBit = null;
            Bitmap searchImageBit = null;

            // When skinPath is not an asset URL, the downloaded skin's "<name>.png" files are
            // opened under skinPath with FileInputStream instead of the AssetManager.
            if (!skinPath.contains("file:///android_asset")) {
                backgroundBit = SkinUtil.decodeStream(new FileInputStream(skinPath + "/"
                                + title.getTitleBackground() + ".png"),
                        null, op);
                leftImageBit = SkinUtil.decodeStream(new FileInputStream(skinPath + "/" +
                        title.getLeftImage() + ".png"), null, op);
                searchImageBit = SkinUtil.decodeStream(new FileInputStream(skinPath + "/" +
                        title.getSearchImage() + ".png"), null, op);
            } else {
                // Asset skins live under "skin/"; a title background named "bg" loads
                // "skin/bg.png".
                backgroundBit = SkinUtil.decodeStream(getAssets().open("skin/"
                                + title.getTitleBackground() + ".png"),
                        null, op);
                leftImageBit = SkinUtil.decodeStream(getAssets().open("skin/"
                        + title.getLeftImage() + ".png"), null, op);
                searchImageBit = SkinUtil.decodeStream(getAssets().open("skin/" +
                        title.getSearchImage() + ".png"), null, op);
            }

            Drawable backgroundDrawable = new BitmapDrawable(this.getResources(), backgroundBit);
            Drawable leftImageDrawable = new BitmapDrawable(this.getResources(), leftImageBit);
            Drawable searchImageDrawable = new BitmapDrawable(this.getResources(), searchImageBit);

            // The same background is given to both bars, so whichever one is visible looks the
            // same.
            titleLayout.setBackgroundDrawable(backgroundDrawable);
            searchLayout.setBackgroundDrawable(backgroundDrawable);

        } catch (IOException e1) {
            // A missing or unreadable png leaves the bars unstyled, but initView() continues.
            e1.printStackTrace();
        }

        // The WebView is created in code and made to fill base_web_ll.
        webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        linearLayout.addView(webView);
        // The launching intent's "param" extra is kept as the WebView's tag; it is null if the
        // extra is absent.
        webView.setTag(intent.getStringExtra("param"));

        /**
         * 给titleBar中的标题布局做Register后的方法处理。
         */
        jsb = new JavascriptBridge(webView, this);
        // The page can set the title bar text through the bridge.
        jsb.addSetTitleListener(new JavascriptBridge.SetTitleListener() {
            @Override
            public void setTitle(String title) {
                titleTextView.setText(title);
            }
        });
        jsb.addSetRightButtonTitleListener(new JavascriptBridge.SetRightButtonTitleListener() {
            @Override
            public void setRightButtonTitle(String title, String icon) {
                rightButton.setText(title);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title-bar button sends an empty string, while the search button sends the
                // typed text (see onClick).
                jsb.onRightBtnClick("");
            }
        });

        // htmlPath and webView are both set before the inherited initJRMobileView() runs.
        htmlPath = html;

        initJRMobileView();
    }

    /**
     * Replaces the background of both bars at once, overriding the skin image set in initView().
     */
    public void setTitleBackground(Drawable drawable) {

        titleLayout.setBackgroundDrawable(drawable);
        searchLayout.setBackgroundDrawable(drawable);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are forwarded so the bridge can deliver them to the page.
        jsb.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both left buttons close the activity; the search bar's right text sends the current
        // search text to the bridge.
        if (id == R.id.title_left) {
            finish();
        } else if (id == R.id.search_left) {
            finish();
        } else if (id == R.id.search_right) {
            jsb.onRightBtnClick(searchEditText.getText().toString());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bridge receiver is unregistered first, then the WebView is emptied, destroyed and
        // released.
        jsb.unRegisterJSBReceiver();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }


    class myTextWatcher implements TextWatcher {

        public myTextWatcher() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The whole current text is sent after every edit, not just the changed part.
            jsb.onTxtChange(s.toString());
        }

    }


}

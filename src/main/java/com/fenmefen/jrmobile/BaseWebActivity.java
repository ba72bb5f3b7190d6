/*
 * Shows a full-screen web page. onCreate inflates the shared web layout, and initView finds the
 * views, reads the "html" extra, picks the title or the search bar, then runs initSkin and
 * initWebView in that order. initSkin styles both bars from the application's skin and creates the
 * decode options op that the right-button listener later reuses. initWebView adds a WebView
 * wrapped by a JavascriptBridge, wires the title and right-button callbacks, resolves htmlPath
 * from the intent extras and calls initJRMobileView. Back taps finish the activity, search input
 * and results go to the bridge, and onDestroy tears down the bridge and the WebView.
 */
package com.fenmefen.jrmobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmefen.jrmobile.javascripbridge.JavascriptBridge;
import com.fenmefen.jrmobile.util.SkinUtil;

import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础页面
 */
public class BaseWebActivity extends BaseActivity implements View.OnClickListener {
    protected Intent intent;
    protected JavascriptBridge jsb;
    protected LinearLayout ll;
    protected String domian;
    protected TextView titleTextView;
    protected TextView titleLeftTextView;
    protected ImageButton backButton;
    protected RelativeLayout titleLayout;
    protected RelativeLayout searchLayout;
    protected EditText searchEditText   ;
    protected ImageButton searchBackButton;
    protected TextView searchRight  ;
    protected Button rightButton;
    protected ImageButton rightImageButton;
    /**
     * Decode options created in initSkin and reused by the right-button icon listener, which is
     * why initSkin runs before initWebView.
     */
    protected BitmapFactory.Options op;
    protected LinearLayout leftLinearLayout;
    protected LinearLayout linearLayout;
    protected ImageView searchImageView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        this.initView();
    }

    /**
     * Page name or URL; initView replaces this empty default with the "html" extra, which leaves
     * it null when that extra is absent.
     */
    String html = "";

    /**
     * 初始化页面内容
     */
    @SuppressLint({ "SetJavaScriptEnabled" })
    protected void initView() {
        baseApplication = (BaseApplication) getApplicationContext();
        intent = getIntent();
        titleTextView = (TextView) findViewById(R.id.title_text);
        backButton = (ImageButton) findViewById(R.id.title_left);
        searchBackButton = (ImageButton) findViewById(R.id.search_left);
        titleLayout = (RelativeLayout) findViewById(R.id.title_rl);
        searchLayout = (RelativeLayout) findViewById(R.id.search_title_rl);
        searchEditText = (EditText) findViewById(R.id.search_edit);
        searchRight = (TextView) findViewById(R.id.search_right);
        rightButton = (Button) findViewById(R.id.title_right_button);
        rightImageButton = (ImageButton) findViewById(R.id.title_right_image_button);
        linearLayout = (LinearLayout) findViewById(R.id.base_web_ll);
        leftLinearLayout = (LinearLayout) findViewById(R.id.title_left_ll);
        titleLeftTextView = (TextView) findViewById(R.id.title_left_text);
        searchImageView = (ImageView) findViewById(R.id.search_icon);
        // Text edits reach the bridge through myTextWatcher; the left area and the search back
        // button close the activity through onClick.
        searchEditText.addTextChangedListener(new myTextWatcher());
        searchRight.setOnClickListener(this);
        leftLinearLayout.setOnClickListener(this);
        searchBackButton.setOnClickListener(this);
        html = intent.getStringExtra("html");

        // A name containing "search", such as "goods_search", shows the search bar; null or any
        // other value shows the title bar.
        if (html != null && html.contains("search")) {
            titleLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }

        this.initSkin();
        this.initWebView();
    }

    /**
     * 初始化标题栏皮肤
     */
    private void initSkin(){
        // Depends on initView having set baseApplication first.
        skin = baseApplication.getSkin();
        skinPath = baseApplication.getSkinPath();
        htmlPath = baseApplication.getHtmlPath();
        title = skin.getTitle();
        try {
            // Skin images are treated as xhdpi (320 dpi) and targeted at the screen's dpi, so on a
            // 240 dpi screen a 100 px image would become 75 px.
            int density = getResources().getDisplayMetrics().densityDpi;
            op = new BitmapFactory.Options();
            op.inDensity = DisplayMetrics.DENSITY_XHIGH;
            op.inTargetDensity = density;
            Bitmap backgroundBit = null;
            Bitmap leftImageBit;
            Bitmap searchImageBit;
            Boolean isColor = false;
            // A "#" value colors both bars; any other value names a png.
            if(title.getTitleBackground().startsWith("#")){
                titleLayout.setBackgroundColor(Color.parseColor(title.getTitleBackground()));
                searchLayout.setBackgroundColor(Color.parseColor(title.getTitleBackground()));
                isColor = true;
            }

            if(!skinPath.contains("file:///android_asset")){
                if(!isColor)
                    backgroundBit = SkinUtil.decodeStream(new FileInputStream(skinPath+"/"+title.getTitleBackground()+".png"), null, op);
                // The back image and the search icon are loaded in both branches whatever isColor
                // is; a missing file or asset throws IOException, which skips every later step,
                // leaving default icons, text colors, sizes and height.
                leftImageBit = SkinUtil.decodeStream(new FileInputStream(skinPath+"/"+title.getLeftImage()+".png"), null, op);
                searchImageBit = SkinUtil.decodeStream(new FileInputStream(skinPath+"/"+title.getSearchImage()+".png"), null, op);
            }else{
                if(!isColor)
                    backgroundBit = SkinUtil.decodeStream(getAssets().open("skin/" + title.getTitleBackground() + ".png"), null, op);
                leftImageBit = SkinUtil.decodeStream(getAssets().open("skin/" + title.getLeftImage() + ".png"), null, op);
                searchImageBit = SkinUtil.decodeStream(getAssets().open("skin/"+title.getSearchImage()+".png"), null, op);
            }
            if(!isColor){
                Drawable backgroundDrawable = new BitmapDrawable(getResources(),backgroundBit);
                titleLayout.setBackgroundDrawable(backgroundDrawable);
                searchLayout.setBackgroundDrawable(backgroundDrawable);
            }
            Drawable leftImageDrawable = new BitmapDrawable(getResources(),leftImageBit);
            Drawable searchDrawable = new BitmapDrawable(getResources(),searchImageBit);
            backButton.setImageDrawable(leftImageDrawable);
            searchImageView.setImageDrawable(searchDrawable);
            // Left text, colors and sizes arrive as strings; parseInt and parseColor failures
            // throw unchecked exceptions that this catch does not handle.
            titleLeftTextView.setText(title.getLeftText());
            titleLeftTextView.setTextColor(Color.parseColor(title.getLeftTextColor()));
            titleLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(title.getLeftTextSize()));
            titleTextView.setTextColor(Color.parseColor(title.getTitleTextColor()));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(title.getTitleTextSize()));
            // The height is given in dp; one params object is shared by both bars.
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(this, Integer.parseInt(title.getTitleHeight())));
            titleLayout.setLayoutParams(titleLayoutParams);
            searchLayout.setLayoutParams(titleLayoutParams);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Rounds to the nearest pixel: 50 dp at density 1.33 gives 66.5 + 0.5 = 67 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("NewApi")
    private void initWebView() {
        // The WebView sits inside a full-size vertical container ll, which onDestroy empties
        // before destroying the WebView.
        ll = new LinearLayout(getApplicationContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        LayoutParams ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(ll_params);
        linearLayout.addView(ll);

        webView = new WebView(this);
        LayoutParams webView_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webView_params);
        ll.addView(webView);

        // The raw "param" extra is kept as the WebView's tag; it is null when the extra is
        // missing.
        webView.setTag(intent.getStringExtra("param"));

        jsb = new JavascriptBridge(webView, this);
        jsb.addSetTitleListener(new JavascriptBridge.SetTitleListener() {
            @Override
            public void setTitle(String title) {
                titleTextView.setText(title);
                searchEditText.setHint(title);
            }
        });

        jsb.addSetRightButtonTitleListener(new JavascriptBridge.SetRightButtonTitleListener() {
            @Override
            public void setRightButtonTitle(String title, String icon) {
                // An empty or null icon shows the text button; otherwise the image button loads
                // <icon>.png from skinPath or from assets/skin.
                if (TextUtils.isEmpty(icon)) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightImageButton.setVisibility(View.GONE);
                    rightButton.setText(title);
                } else {
                    try {
                        rightButton.setVisibility(View.GONE);
                        rightImageButton.setVisibility(View.VISIBLE);
                        Bitmap backgroundBit = null;
                        // Example: icon "share" reads skinPath/share.png, or skin/share.png when
                        // skinPath points into android_asset; on IOException the image button
                        // stays visible with its previous background.
                        if(!skinPath.contains("file:///android_asset"))
                            backgroundBit = SkinUtil.decodeStream(new FileInputStream(skinPath+"/"+icon+".png"),null,op);
                        else
                            backgroundBit = SkinUtil.decodeStream(getAssets().open("skin/" + icon + ".png"), null, op);
                        Drawable backgroundDrawable = new BitmapDrawable(getResources(),backgroundBit);
                        rightImageButton.setBackgroundDrawable(backgroundDrawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Both right buttons send an empty string to the bridge; the search bar's right text sends
        // the typed query instead.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jsb.onRightBtnClick("");
            }
        });

        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jsb.onRightBtnClick("");
            }
        });

        // A non-empty "weburl" extra is put into the JSON parsed from "param", replacing any
        // weburl inside it, and when present it takes priority over html.
        JSONObject param = new JSONObject();
        try {
            if (intent.hasExtra("param")) {
                param = new JSONObject(intent.getStringExtra("param"));
            }
            if (!TextUtils.isEmpty(intent.getStringExtra("weburl"))) {
                param.put("weburl", intent.getStringExtra("weburl"));
            }
            if(!param.has("weburl")){
                if(html.contains("http://") || html.contains("https://")){
                    htmlPath = html;
                }else{
                   htmlPath = JavascriptBridge.getDomain()+"/"+html+".html";
                }
                initJRMobileView();
            }else{
                htmlPath = param.getString("weburl");
                initJRMobileView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the bridge; jsb is null before initView and after onDestroy.
        jsb.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both back controls close the activity; search_right sends the typed query through the
        // same bridge call as the right buttons.
        if (id == R.id.title_left_ll) {
            this.finish();
        } else if (id == R.id.search_left) {
            this.finish();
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
        // Unregisters the bridge receiver, then detaches the WebView from ll before stopping and
        // destroying it, and clears the references to the WebView, its container and the bridge
        // before super.onDestroy runs.
        jsb.unRegisterJSBReceiver();
        ll.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        ll = null;
        jsb = null;
        super.onDestroy();
    }

    class myTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Sends the whole current text after each change, including text set by code.
            jsb.onTxtChange(editable.toString());
        }
    }

}

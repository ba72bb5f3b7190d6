/*
 * Builds a tab page inside a fragment, with a title bar and a search bar styled from the
 * application's skin and a WebView driven by a JavascriptBridge. The host calls initView after
 * onCreateView has inflated the layout. initView finds the views, picks the title or the search
 * bar, then runs initSkin and initWebView in that order, because the right-button listener reads
 * the decode options op that initSkin creates. Page scripts set the title and right button through
 * bridge listeners. Taps on the right buttons, search text changes and activity results flow back
 * into the same bridge.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class BaseTabFragment extends BaseFragment implements  View.OnClickListener {
    protected Intent intent;
    protected JavascriptBridge jsb;
    protected LinearLayout ll;
    protected String domian;
    protected TextView titleTextView;
    protected TextView titleLeftTextView;
    protected ImageButton backButton;
    protected ImageButton searchBackButton;
    protected RelativeLayout titleLayout;
    protected RelativeLayout searchLayout;
    protected EditText searchEditText;
    protected TextView searchRight;
    protected Button rightButton;
    protected ImageButton rightImageButton;
    /**
     * Decode options shared by initSkin and the right-button icon listener; they are created in
     * initSkin, so they stay null until it runs.
     */
    protected BitmapFactory.Options op;
    protected LinearLayout linearLayout;
    protected LinearLayout leftLinearLayout;
    protected ImageView searchImageView;
    /**
     * Root inflated by onCreateView; initView reads every child view from it, so initView must run
     * after onCreateView.
     */
    protected View view;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent and returned; the fragment framework attaches it to the
        // container.
        view = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_base_web, null);
        return view;
    }

    /**
     * 初始化页面内容
     */
    @SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
    protected void initView(String html) {
        // Extras come from the hosting activity's intent, not from fragment arguments; initWebView
        // reads the "param" extra from it.
        intent = getActivity().getIntent();
        titleTextView = (TextView) view.findViewById(R.id.title_text);
        backButton = (ImageButton) view.findViewById(R.id.title_left);
        searchBackButton = (ImageButton) view.findViewById(R.id.search_left);
        titleLayout = (RelativeLayout) view.findViewById(R.id.title_rl);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_title_rl);
        searchEditText = (EditText) view.findViewById(R.id.search_edit);
        searchRight = (TextView) view.findViewById(R.id.search_right);
        rightButton = (Button) view.findViewById(R.id.title_right_button);
        rightImageButton = (ImageButton) view.findViewById(R.id.title_right_image_button);
        linearLayout = (LinearLayout) view.findViewById(R.id.base_web_ll);
        leftLinearLayout = (LinearLayout) view.findViewById(R.id.title_left_ll);
        titleLeftTextView = (TextView) view.findViewById(R.id.title_left_text);
        searchImageView = (ImageView) view.findViewById(R.id.search_icon);
        // Every edit of the search box is forwarded to the bridge through myTextWatcher;
        // search_right is the only click this fragment handles itself.
        searchEditText.addTextChangedListener(new myTextWatcher());
        searchRight.setOnClickListener(this);

        // In a tab, the left back area and the search back button are hidden and get no click
        // listeners.
        leftLinearLayout.setVisibility(View.GONE);
        searchBackButton.setVisibility(View.GONE);

        // A page name containing "search", such as "goods_search", shows the search bar instead of
        // the title bar; null or any other name shows the title bar.
        if (html != null && html.contains("search")) {
            titleLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }

        // initSkin must come before initWebView, because it creates op and sets skinPath, which
        // the right-button listener uses when loading icons.
        this.initSkin();
        this.initWebView(html);
    }

    /**
     * initView and initWebView take a parameter named html that shadows this field.
     */
    String html = "";

    /**
     * 初始化WebView
     */
    private void initWebView(String html) {
        // A full-size vertical container is added to base_web_ll, and the WebView is placed inside
        // it rather than directly in the layout.
        ll = new LinearLayout(getActivity().getApplicationContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        LayoutParams ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(ll_params);
        linearLayout.addView(ll);

        webView = new WebView(getActivity());
        LayoutParams webView_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webView_params);
        ll.addView(webView);

        // Stores the raw "param" extra on the WebView as its tag; the tag is null when the
        // activity was started without that extra.
        webView.setTag(intent.getStringExtra("param"));

        jsb = new JavascriptBridge(webView, getActivity());
        jsb.addSetTitleListener(new JavascriptBridge.SetTitleListener() {
            @Override
            public void setTitle(String title) {
                titleTextView.setText(title);
            }
        });

        // A non-empty icon name swaps in the image button and loads <icon>.png; an empty or null
        // icon shows the text button with the given title instead.
        jsb.addSetRightButtonTitleListener(new JavascriptBridge.SetRightButtonTitleListener() {
            @Override
            public void setRightButtonTitle(String title, String icon) {
                if (!TextUtils.isEmpty(icon)) {
                    Bitmap backgroundBit = null;
                    try {
                        rightButton.setVisibility(View.GONE);
                        rightImageButton.setVisibility(View.VISIBLE);
                        // Example: icon "share" reads skinPath/share.png when skinPath is a file
                        // path, or skin/share.png from assets when skinPath points into
                        // android_asset; on IOException the image button stays visible with its
                        // previous background.
                        if(!skinPath.contains("file:///android_asset"))
                            backgroundBit = SkinUtil.decodeStream(new FileInputStream(skinPath+"/"+icon+".png"),null,op);
                        else
                            backgroundBit = SkinUtil.decodeStream(getActivity().getAssets().open("skin/" + icon + ".png"), null, op);
                        Drawable backgroundDrawable = new BitmapDrawable(getResources(),backgroundBit);
                        rightImageButton.setBackgroundDrawable(backgroundDrawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                    rightImageButton.setVisibility(View.GONE);
                    rightButton.setText(title);
                }
            }
        });


        // Both right buttons send an empty string to the bridge; only the search bar's right text
        // sends the typed query.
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
        // Replaces the htmlPath that initSkin read from the application, so the value in place
        // when initJRMobileView is called is the page passed to initView.
        htmlPath = html;
        this.initJRMobileView();

    }

    private void initSkin(){
        // Loads skin, skinPath and htmlPath from the application object; title holds the title-bar
        // settings used below.
        baseApplication = (BaseApplication) getActivity().getApplicationContext();
        skin = baseApplication.getSkin();
        skinPath = baseApplication.getSkinPath();
        htmlPath = baseApplication.getHtmlPath();
        title = skin.getTitle();
        try {
            // op marks skin images as drawn for xhdpi (320 dpi) and targets the screen's dpi, so a
            // decode that honors it scales a 100 px image to 150 px on a 480 dpi screen.
            int density = getResources().getDisplayMetrics().densityDpi;
            op = new BitmapFactory.Options();
            op.inDensity = DisplayMetrics.DENSITY_XHIGH;
            op.inTargetDensity = density;
            Bitmap backgroundBit = null;

            Boolean isColor = false;
            // A background starting with "#", such as "#FF3300", is parsed as a color and applied
            // to the title bar only; any other value names a png that is used for both bars.
            if(title.getTitleBackground().startsWith("#")){
                titleLayout.setBackgroundColor(Color.parseColor(title.getTitleBackground()));
                isColor = true;
            }

            if(!skinPath.contains("file:///android_asset")){
                if(!isColor)
                    backgroundBit = SkinUtil.decodeStream(new FileInputStream(skinPath+"/"+title.getTitleBackground()+".png"), null, op);
            }else{
                if(!isColor)
                    backgroundBit = SkinUtil.decodeStream(getActivity().getAssets().open("skin/" + title.getTitleBackground() + ".png"), null, op);
            }
            if(!isColor){
                Drawable backgroundDrawable = new BitmapDrawable(getResources(),backgroundBit);
                titleLayout.setBackgroundDrawable(backgroundDrawable);
                searchLayout.setBackgroundDrawable(backgroundDrawable);
            }
            // Sizes and height must be integer strings: a non-numeric value throws
            // NumberFormatException, and a bad color throws IllegalArgumentException, and the
            // IOException catch handles neither. A missing background image throws before this
            // point, so none of the text styling or the height is applied.
            titleLeftTextView.setTextColor(Color.parseColor(title.getLeftTextColor()));
            titleLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(title.getLeftTextSize()));
            titleTextView.setTextColor(Color.parseColor(title.getTitleTextColor()));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(title.getTitleTextSize()));
            // The height is given in dp and converted with dip2px; one params object is shared by
            // both bars.
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(getActivity(), Integer.parseInt(title.getTitleHeight())));
            titleLayout.setLayoutParams(titleLayoutParams);
            searchLayout.setLayoutParams(titleLayoutParams);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating: 45 dp
     * at density 1.5 gives 67.5 + 0.5 = 68 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_right) {
            jsb.onRightBtnClick(searchEditText.getText().toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the bridge; jsb is set only once initView has run.
        jsb.onActivityResult(requestCode, resultCode, data);
    }

    class myTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Sends the whole current text after each change, including changes made by code.
            jsb.onTxtChange(editable.toString());
        }
    }

}

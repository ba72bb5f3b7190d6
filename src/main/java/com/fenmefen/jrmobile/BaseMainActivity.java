/*
 * Builds a tab bar from the assets file tabs.xml and hosts one activity per tab. initTab() opens
 * the file, and parse() turns it into a Skin whose TabBar holds the bar background, padding and a
 * list of Tab entries. initTab() then styles the TabWidget and adds one tab per entry, whose
 * content is an Intent run through this ActivityGroup's local activity manager. createTabView()
 * gives each indicator selected-state drawables and text colors, and updateTab() flips the
 * selected flag on every indicator when the tab changes. initTab() must run after onCreate() has
 * set the layout holding the TabHost.
 */
package com.fenmefen.jrmobile;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.model.Tab;
import com.fenmefen.jrmobile.model.TabBar;
import com.fenmefen.jrmobile.model.Title;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * main页面的一些基本方法。
 */
public class BaseMainActivity extends ActivityGroup {

    // 创建Tabhost和TabWidget TabSpec
    private TabHost tabhost;
    private TabWidget tabWidget;
    /**
     * Set by initTab() from the parsed tabs.xml; tabBar is the TabBar taken from skin.
     */
    private Skin skin;
    private TabBar tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout must contain R.id.tabhost and android.R.id.tabs, which initTab() looks up.
        this.setContentView(R.layout.activity_base_main);
    }

    /**
     * 初始化tabhost，将tabhost和tabwidget绑定。
     */
    protected void initTab() {
        try {
            InputStream is = getAssets().open("tabs.xml");
            this.skin = parse(is);
            is.close();
            this.tabBar = skin.getTabBar();

            tabhost = (TabHost) this.findViewById(R.id.tabhost);
            tabWidget = (TabWidget) this.findViewById(android.R.id.tabs);

            tabhost.setup();
            // The local activity manager has to be bound because each tab's content is an Intent
            // that starts an activity inside this group.
            tabhost.setup(this.getLocalActivityManager());

            String bgcolor =tabBar.getBackground();
            if(!TextUtils.isEmpty(bgcolor)) {
                // A value starting with '#' is parsed as a color string. Any other value is taken
                // as a drawable resource name and turned into its id by reading the static field
                // of that name on R.drawable, which throws NoSuchFieldException if no such
                // drawable exists.
                if (bgcolor.startsWith("#")) {
                    tabWidget.setBackgroundColor(Color.parseColor(bgcolor));
                } else {
                    int id = R.drawable.class.getDeclaredField(bgcolor).getInt(null);
                    tabWidget.setBackgroundResource(id);
                }
            }
            // Padding in tabs.xml is in dp and is converted here; paddingTop 5 on a density 2.0
            // screen becomes 10 px.
            tabWidget.setPadding(0, dip2px(this, tabBar.getPaddingTop()), 0, dip2px(this, tabBar.getPaddingBottom()));

            List<Tab> tablist = tabBar.getTabList();
            for (int i = 0; i < tablist.size(); i++) {
                Tab tab = tablist.get(i);
                // getFile() must hold a fully qualified activity class name; an unknown name
                // throws ClassNotFoundException, which ends the loop, keeping only the tabs
                // already added.
                Intent intent = new Intent(BaseMainActivity.this,Class.forName(tab.getFile()));
                View view = createTabView(tab);
                // The tab name is both the tab's tag (the tabId handed to the change listener) and
                // the label text set in createTabView().
                TabHost.TabSpec spec = tabhost.newTabSpec(tab.getName()).setIndicator(view).setContent(intent);
                tabhost.addTab(spec);
            }

            //当前页tab从第一个开始。
            tabhost.setCurrentTab(0);
            // The listener ignores tabId and re-marks every indicator from the host's current
            // index.
            tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    updateTab(tabhost);
                }
            });
        } catch (Exception e) {
            // Any failure here (unreadable XML, bad number or color, unknown class or drawable) is
            // printed, and the rest of the setup is skipped.
            e.printStackTrace();
        }
    }

    /**
     * 修改tab选中后的样式。
     */
    private void updateTab(TabHost tabHost) {
        // Only the current index is marked selected; with three tabs and current tab 1, tab 1 is
        // selected and tabs 0 and 2 are cleared, which switches their state-list drawables and
        // text colors.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            // Every indicator comes from R.layout.tabwidget in createTabView(), so both views
            // exist in each child.
            ImageView iv = (ImageView) view.findViewById(R.id.tab_icon);
            TextView tv = (TextView) view.findViewById(R.id.tab_name);
            if (tabHost.getCurrentTab() == i) {
                tv.setSelected(true);
                iv.setSelected(true);
            } else {
                tv.setSelected(false);
                iv.setSelected(false);
            }
        }
    }

    /**
     * 创建tab布局。
     */
    @SuppressLint("NewApi")
    private View createTabView(Tab tab) throws Resources.NotFoundException,
            IllegalAccessException, IllegalArgumentException,
            NoSuchFieldException {
        View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);

        RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.tab_rl);
        StateListDrawable rlImageDrawable = new StateListDrawable();
        // A negative attribute means "not selected": the background uses getColor() normally and
        // getSelectColor() when selected. Color.parseColor throws IllegalArgumentException on a
        // malformed color string.
        rlImageDrawable.addState(
                new int[]{-android.R.attr.state_selected}, new ColorDrawable(Color.parseColor(tab.getColor()))
        );
        rlImageDrawable.addState(new int[]{android.R.attr.state_selected},new ColorDrawable(Color.parseColor(tab.getSelectColor())));
        rl.setBackground(rlImageDrawable);

        ImageView iv = (ImageView) view.findViewById(R.id.tab_icon);
        StateListDrawable imageDrawable = new StateListDrawable();
        // The icon name is resolved by reflection, and its selected variant is the same name plus
        // "_press", so icon "home" needs drawables home and home_press.
        imageDrawable.addState(
                new int[]{-android.R.attr.state_selected}, this.getResources().getDrawable(R.drawable.class.getDeclaredField(tab.getIcon()).getInt(null))
        );
        imageDrawable.addState(new int[]{android.R.attr.state_selected},this.getResources().getDrawable(R.drawable.class.getDeclaredField(tab.getIcon()+"_press").getInt(null)));
        iv.setImageDrawable(imageDrawable);

        TextView tv = (TextView) view.findViewById(R.id.tab_name);
        // ColorStateList takes the first state set that matches, and the empty set matches
        // everything, so the selected entry must come first: selected text uses
        // getTextColorSelect(), all other states use getTextColor().
        int[] textColorList = new int[]{Color.parseColor(tab.getTextColorSelect()),Color.parseColor(tab.getTextColor())};
        int[][] textstates = new int[][]{new int[]{android.R.attr.state_selected},new int[]{}};
        ColorStateList colorList = new ColorStateList(textstates,textColorList);
        tv.setTextColor(colorList);
        // Text size from tabs.xml is applied in sp, so it follows the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tab.getTextSize());
        tv.setText(tab.getName());
        return view;
    }

    /**
     * dp转px。
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 gives
        // 22.5 + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 解析tabs.xml. 便于添加页面。
     */
    public Skin parse(InputStream is) throws Exception {
        // Only tab bar data is read from the XML; the returned Skin carries that TabBar and a new
        // Title.
        Skin skin = new Skin();
        Title title = new Title();
        List<Tab> tabList = null;
        TabBar tabBar = new TabBar();
        Tab tab = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // The list is created at document start, so a file with no tab elements still
                    // yields an empty list rather than null.
                    tabList = new ArrayList<Tab>();
                    break;
                case XmlPullParser.START_TAG:
                    // nextText() reads the element's text and moves to its end tag. Element names
                    // are matched wherever they appear and unknown ones are skipped, so paddingTop
                    // sets the bar padding regardless of nesting.
                    if (parser.getName().equals("background")) {
                        tabBar.setBackground(parser.nextText());
                    } else if (parser.getName().equals("paddingTop")) {
                        // Integer.parseInt throws NumberFormatException for non-integer text,
                        // which aborts parsing.
                        tabBar.setPaddingTop(Integer.parseInt(parser.nextText()));
                    } else if (parser.getName().equals("paddingBottom")) {
                        tabBar.setPaddingBottom(Integer.parseInt(parser.nextText()));
                    } else if (parser.getName().equals("tab")) {
                        // Starts a new Tab; the following type, file, icon and other elements fill
                        // it until </tab>.
                        tab = new Tab();
                    } else if (parser.getName().equals("type")) {
                        tab.setType(parser.nextText());
                    } else if (parser.getName().equals("file")) {
                        tab.setFile(parser.nextText());
                    } else if (parser.getName().equals("icon")) {
                        tab.setIcon(parser.nextText());
                    } else if (parser.getName().equals("name")) {
                        tab.setName(parser.nextText());
                    } else if (parser.getName().equals("color")) {
                        tab.setColor(parser.nextText());
                    } else if (parser.getName().equals("select_color")) {
                        tab.setSelectColor(parser.nextText());
                    } else if (parser.getName().equals("text_color")) {
                        tab.setTextColor(parser.nextText());
                    } else if (parser.getName().equals("text_color_select")) {
                        tab.setTextColorSelect(parser.nextText());
                    } else if (parser.getName().equals("text_size")) {
                        tab.setTextSize(Integer.parseInt(parser.nextText()));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // At </tab> the finished tab is appended, so the list order, and thus the tab
                    // order, follows the document.
                    if (parser.getName().equals("tab")) {
                        tabList.add(tab);
                        tab = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        tabBar.setTabList(tabList);
        skin.setTabBar(tabBar);
        skin.setTitle(title);
        return skin;
    }
}

/*
 * Builds a horizontal tab bar from the skin held by the application: a background, top and bottom
 * padding, and one inflated tab per configured Tab, each with an icon, text colour and cell colour
 * for the selected and unselected states. Every constructor calls initTabBar, which reads the skin
 * from BaseApplication and calls createTabView once per tab. createTabView appends that tab's four
 * views to four parallel lists, so index i in each list is tab i. A click moves the selected state
 * from currentTabIndex to the clicked tab and then notifies the ClickTabListener. Images are read
 * from the assets "skin/" folder or from a file directory, depending on skinPath.
 */
package com.fenmefen.jrmobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmefen.jrmobile.BaseApplication;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.model.Tab;
import com.fenmefen.jrmobile.model.TabBar;
import com.fenmefen.jrmobile.util.SkinUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyTabBar extends LinearLayout {


	/**
	 * These four lists are filled in the same order by createTabView, so index i in each is the
	 * same tab; the click handler and callers of the getters rely on that alignment.
	 */
	private List<ImageView> tabImagebuttons = new ArrayList<ImageView>();
	private List<TextView> tabTextviews = new ArrayList<TextView>();
	private List<RelativeLayout> relativeLayouts = new ArrayList<RelativeLayout>();
	private List<TextView> badgeViews = new ArrayList<TextView>();
	private TabBar tabBar;
	private ClickTabListener clickTabListener;
	/**
	 * Index of the selected tab; onClick deselects the views at this index before selecting the
	 * clicked one, so it must stay within the lists' bounds.
	 */
	private int currentTabIndex = 0;
	private Skin skin;
	private String skinPath;

	public MyTabBar(Context context) {
		super(context);
		initTabBar(context);
	}

	public MyTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTabBar(context);
	}

	@SuppressLint("NewApi")
	public MyTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initTabBar(context);
	}

	@SuppressLint("NewApi")
	public MyTabBar(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initTabBar(context);
	}

	/**
	 * Runs only when the application context is a BaseApplication. Any exception, such as a null
	 * skin, a bad colour string or a missing image, is caught and printed, and the bar keeps
	 * whatever tabs were added before the failure.
	 */
	private void initTabBar(Context context) {
		if(context.getApplicationContext() instanceof BaseApplication){
			
			try{
				BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
				skin = baseApplication.getSkin();
				tabBar = skin.getTabBar();
				skinPath = baseApplication.getSkinPath();
				/** 背景 **/
				String background = tabBar.getBackground();
				if (!TextUtils.isEmpty(background)) {

					/** 设置颜色或者图片， 忽略九图 */
					if (background.startsWith("#")) {
						// A value starting with "#", such as "#FFFFFF", is parsed as a colour; any
						// other value is treated as an image base name with ".png" appended.
						setBackgroundColor(Color.parseColor(background));
					} else {
						int density = getResources().getDisplayMetrics().densityDpi;
						Bitmap backgroundBit;
						BitmapFactory.Options op = new BitmapFactory.Options();
						/** 图片加尺寸自适应 */
						op.inDensity = DisplayMetrics.DENSITY_XHIGH;
						op.inTargetDensity = density;
						if(!skinPath.contains("file:///android_asset")){
							backgroundBit = SkinUtil
									.decodeStream(new FileInputStream(skinPath
											+ "/" + tabBar.getBackground() + ".png"), null, op);
						}else{
							backgroundBit = SkinUtil.decodeStream(context.getAssets().open("skin/"+tabBar.getBackground()+".png"),null,op);
						}
						
						
						Drawable backgroundDrawable = new BitmapDrawable(
								getResources(), backgroundBit);
						setBackgroundDrawable(backgroundDrawable);
					}
				}

				/** 设置顶部和底部 padding( 只是top bottom 直接生效， right, left 会被 tab wrapcontent 覆盖 ） **/
				setPadding(0, dip2px(context, tabBar.getPaddingTop()), 0,
						dip2px(context, tabBar.getPaddingBottom()));

				List<Tab> tablist = tabBar.getTabList();
				for (int i = 0; i < tablist.size(); i++) {
					final Tab tab = tablist.get(i);
					View view = createTabView(tab, context);
					// Final copy of i, so each listener keeps its own tab index.
					final int item = i;
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clicking the tab that is already selected deselects and reselects
							// it, and still notifies the listener.
							relativeLayouts.get(currentTabIndex)
									.setSelected(false);
							tabImagebuttons.get(currentTabIndex).setSelected(false);
							tabTextviews.get(currentTabIndex).setSelected(false);

							relativeLayouts.get(item).setSelected(true);
							tabImagebuttons.get(item).setSelected(true);
							tabTextviews.get(item).setSelected(true);
							currentTabIndex = item;
							if(clickTabListener!=null)
								clickTabListener.onClickTabListener(v, item);
						}
					});
					// Giving every tab a weight of 1 shares the bar's spare width evenly among the
					// tabs.
					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1.0f);
					view.setLayoutParams(layoutParams);
					// The first tab starts selected, which matches the initial currentTabIndex of
					// 0.
					if (i == 0) {
						relativeLayouts.get(0).setSelected(true);
						tabImagebuttons.get(0).setSelected(true);
						tabTextviews.get(0).setSelected(true);
						currentTabIndex = 0;
					}
					addView(view);
				}
			}catch(Exception e){
				e.printStackTrace();	
			}
		}
	}

	private View createTabView(Tab tab, Context context)
			throws Resources.NotFoundException, IllegalAccessException,
			IllegalArgumentException, NoSuchFieldException, IOException {
		View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.tab_rl);
		ImageView imgbut = (ImageView) view.findViewById(R.id.tab_img);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		TextView unread = (TextView) view.findViewById(R.id.unread_msg_number);

		tabImagebuttons.add(imgbut);
		tabTextviews.add(tv);
		relativeLayouts.add(rl);
		badgeViews.add(unread);
		// INVISIBLE keeps the badge's layout space, so showing it later through getBadgeViews does
		// not shift the tab's contents.
		unread.setVisibility(View.INVISIBLE);

		/** 图片加尺寸自适应 */
		int density = context.getResources().getDisplayMetrics().densityDpi;
		// StateListDrawable uses the first state set that matches, so an unselected cell gets
		// getColor and a selected cell gets getSelectColor.
		StateListDrawable rlImageDrawable = new StateListDrawable();
		rlImageDrawable
				.addState(new int[] { -android.R.attr.state_selected },
						new ColorDrawable(Color.parseColor(tab.getColor())));
		rlImageDrawable.addState(new int[] { android.R.attr.state_selected },
				new ColorDrawable(Color.parseColor(tab.getSelectColor())));
		rl.setBackgroundDrawable(rlImageDrawable);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tab.getTextSize());
		tv.setText(tab.getName());
		Bitmap normalBit;
		Bitmap pressBit;
		BitmapFactory.Options op = new BitmapFactory.Options();
		/** 图片加尺寸自适应 */
		op.inDensity = DisplayMetrics.DENSITY_XHIGH;
		op.inTargetDensity = density;
		if(!skinPath.contains("file:///android_asset")){
			// "<icon>.png" is the unselected image and "<icon>_press.png" the selected one; for
			// example, the icon "home" needs home.png and home_press.png.
			normalBit = SkinUtil.decodeStream(new FileInputStream(skinPath
					+ "/" + tab.getIcon() + ".png"), null, op);
			pressBit = SkinUtil.decodeStream(new FileInputStream(skinPath
					+ "/" + tab.getIcon() + "_press" + ".png"), null, op);
		}else{
			normalBit = SkinUtil.decodeStream(context.getAssets().open("skin/"+tab.getIcon()+".png"),null,op);
			pressBit = SkinUtil.decodeStream(context.getAssets().open("skin/"+tab.getIcon()+"_press"+".png"),null,op);
		}
		Drawable normalDrawable = new BitmapDrawable(getResources(), normalBit);
		Drawable pressDrawable = new BitmapDrawable(getResources(), pressBit);
		/** 使用StateListDrawable生成器 ，根据状态显示不同图片 */
		StateListDrawable imageDrawable = new StateListDrawable();
		imageDrawable
				.addState(new int[] { -android.R.attr.state_selected },
						normalDrawable);
		imageDrawable.addState(new int[] { android.R.attr.state_selected },
				pressDrawable);
		imgbut.setImageDrawable(imageDrawable);

		// ColorStateList checks the state sets in order: the selected set comes first, and the
		// empty set matches any state, so getTextColor is the default.
		int[] textColor = { Color.parseColor(tab.getTextColorSelect()),
				Color.parseColor(tab.getTextColor()) };
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_selected };
		states[1] = new int[] {};
		ColorStateList textColorList = new ColorStateList(states, textColor);
		/** 使用ColorStateList生成器 , 根据状态显示不同文字颜色 */
		tv.setTextColor(textColorList);
		return view;
	}

	/**
	 * 根据手机密度，把dp转为px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel; 7dp at density
		// 1.5 gives 10.5 + 0.5 = 11px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	public void setClickTabListener(ClickTabListener clickTabListener) {
		this.clickTabListener = clickTabListener;
	}
	/**
	 * The position argument is the index of the clicked tab in the configured tab list.
	 */
	public interface ClickTabListener{
		public void onClickTabListener(View v,int postion);		
	}


	/**
	 * Each getter returns the internal list itself, so any change a caller makes alters the bar's
	 * own state.
	 */
	public List<ImageView> getTabImagebuttons() {
		return tabImagebuttons;
	}


	public List<TextView> getTabTextviews() {
		return tabTextviews;
	}


	public List<RelativeLayout> getRelativeLayouts() {
		return relativeLayouts;
	}

	
	public List<TextView> getBadgeViews() {
		return badgeViews;
	}
}

/*
 * Builds a Skin from skin XML by walking pull-parser events and matching each start tag's name, at
 * any depth, to one setter. A tab element opens a new Tab that gathers the tab fields until its
 * end tag adds it to the list. Any exception ends the walk, yet the Skin built so far is still
 * returned. decodeStream closes its stream, while parse leaves its stream to the caller.
 */
package com.fenmefen.jrmobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Xml;

import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.model.Tab;
import com.fenmefen.jrmobile.model.TabBar;
import com.fenmefen.jrmobile.model.Title;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析 skin.xml: 版本、标题栏和Tab栏(与 tabs.xml 相同的标签)。
 */
public class SkinUtil {

	/** 解码皮肤图片, 然后关闭它的流 */
	public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) throws IOException {
		try {
			// BitmapFactory gives null rather than throwing when the data is not an image.
			return BitmapFactory.decodeStream(is, outPadding, opts);
		} finally {
			is.close();
		}
	}

	public static Skin parse(InputStream is) {
		Skin skin = new Skin();
		Title title = new Title();
		TabBar tabBar = new TabBar();
		List<Tab> tabList = new ArrayList<Tab>();
		Tab tab = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("version")) {
						// nextText reads the element's text and leaves the parser on that
						// element's end tag, so the loop's next() moves past it; an element with
						// child elements makes it throw.
						skin.setVersion(parser.nextText());
					} else if (name.equals("title_background")) {
						title.setTitleBackground(parser.nextText());
					} else if (name.equals("left_image")) {
						title.setLeftImage(parser.nextText());
					} else if (name.equals("search_image")) {
						title.setSearchImage(parser.nextText());
					} else if (name.equals("left_text")) {
						title.setLeftText(parser.nextText());
					} else if (name.equals("left_text_color")) {
						title.setLeftTextColor(parser.nextText());
					} else if (name.equals("left_text_size")) {
						title.setLeftTextSize(parser.nextText());
					} else if (name.equals("title_text_color")) {
						title.setTitleTextColor(parser.nextText());
					} else if (name.equals("title_text_size")) {
						title.setTitleTextSize(parser.nextText());
					} else if (name.equals("title_height")) {
						title.setTitleHeight(parser.nextText());
					} else if (name.equals("background")) {
						tabBar.setBackground(parser.nextText());
					} else if (name.equals("paddingTop")) {
						tabBar.setPaddingTop(Integer.parseInt(parser.nextText()));
					} else if (name.equals("paddingBottom")) {
						tabBar.setPaddingBottom(Integer.parseInt(parser.nextText()));
					} else if (name.equals("tab")) {
						// The tab fields below go to this object; met outside a tab element they
						// find tab null, and the resulting exception ends parsing.
						tab = new Tab();
					} else if (name.equals("type")) {
						tab.setType(parser.nextText());
					} else if (name.equals("file")) {
						tab.setFile(parser.nextText());
					} else if (name.equals("icon")) {
						tab.setIcon(parser.nextText());
					} else if (name.equals("name")) {
						tab.setName(parser.nextText());
					} else if (name.equals("color")) {
						tab.setColor(parser.nextText());
					} else if (name.equals("select_color")) {
						tab.setSelectColor(parser.nextText());
					} else if (name.equals("text_color")) {
						tab.setTextColor(parser.nextText());
					} else if (name.equals("text_color_select")) {
						tab.setTextColorSelect(parser.nextText());
					} else if (name.equals("text_size")) {
						tab.setTextSize(Integer.parseInt(parser.nextText()));
					}
				} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("tab")) {
					tabList.add(tab);
					tab = null;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tabBar.setTabList(tabList);
		skin.setTitle(title);
		skin.setTabBar(tabBar);
		return skin;
	}
}

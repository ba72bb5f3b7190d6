/*
 * Shows a download screen: onCreate builds a WaterProgress wave sized from the screen metrics and
 * a background bitmap. It then reads the "url" and "type" extras and asks BaseApplication to
 * download HTML or an APK, passing in the handler. The handler gets status codes by message and
 * updates the wave, the percentage text and toasts, and it finishes the activity on failure or
 * success.
 */
package com.fenmefen.jrmobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmefen.jrmobile.view.WaterProgress;

public class DownLoadProgressActivity extends Activity
{

	/**
	 * progress bar
	 */
	WaterProgress	waterwaveProgress;

	private BaseApplication				baseApplication;
	private LinearLayout				progressLayout;
	private TextView					progressTextView;
	private Bitmap						bitmap;
	private float						degree;
	private int							screenWidth;
	private int							width;
	private int							height;
	private int							screenHeight;

	/**
	 * Last progress fraction received, from 0 to 1.
	 */
	float								num				= 0;

	public final static int				HTMLUPDATE		= 0;

	public final static int				APKUPDATE		= 1;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress);
		baseApplication = (BaseApplication) getApplication();
		progressLayout = (LinearLayout) findViewById(R.id.progressView);
		progressTextView = (TextView) findViewById(R.id.degreeText);

		// 获取屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;

		// 加载动画参数
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_progressbg);
		width = bitmap.getWidth();// 获得图片的宽，高
		height = bitmap.getHeight();
		degree = 0.5f;

		// Must run before any download starts, because case 2 of the handler uses
		// waterwaveProgress.
		loadAnimiation(progressLayout, bitmap, width, height, degree);

		String url = getIntent().getStringExtra("url");

		int type = getIntent().getIntExtra("type", -1);

		// Any other type, including the default -1 when the extra is missing, starts no download,
		// so the screen keeps waiting.
		if (type == HTMLUPDATE)
		{
			progressTextView.setText("准备下载中...");
			baseApplication.downLoadHTML(url, handler);
		}
		else if (type == APKUPDATE)
		{
			progressTextView.setText("准备下载中...");
			baseApplication.downLoadAPK(url, handler);
		}

	}

	private void loadAnimiation(LinearLayout layout, Bitmap bitmap, int width, int height, float degree)
	{
		waterwaveProgress = new WaterProgress(DownLoadProgressActivity.this, bitmap, screenWidth, screenHeight, width,
				height);
		// The layout height matches the bitmap height, so the wave view is exactly as tall as the
		// image.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		layout.setLayoutParams(params);
		layout.removeAllViews();
		layout.addView(waterwaveProgress);
	}

	Handler	handler	= new Handler()
					{
		
						@Override
						public void handleMessage(Message msg)
						{
							super.handleMessage(msg);
		
							int what = msg.what;
		
							switch (what)
							{
		
							case 1:
		
								progressTextView.setText("下载失败");
		
								Toast.makeText(DownLoadProgressActivity.this, "下载失败", Toast.LENGTH_LONG).show();
		
								finish();
		
								break;
		
							case 2:
		
								// msg.obj must be a Float fraction, or the cast throws; for
								// example 0.37 gives a wave value of 0.63 and the text "37%".
								num = (Float) msg.obj;
		
								waterwaveProgress.setProgressHeight(1 - num);
		
								// The int cast truncates, so 0.999 shows "99%".
								progressTextView.setText((int) (num * 100) + "%");
		
								break;
		
							case 3:
		
								progressTextView.setText("下载成功 ,解压中");
		
								break;
		
							case BaseApplication.UNZIP_ERROR:
		
								progressTextView.setText("解压失败");
		
								Toast.makeText(DownLoadProgressActivity.this, "解压失败", Toast.LENGTH_LONG).show();
		
								finish();
		
								break;
		
							case BaseApplication.UNZIP_SUCCESS:
		
								progressTextView.setText("升级成功!");
		
								finish();
		
								break;
		
							case BaseApplication.APK_SUCCESS:
		
								progressTextView.setText("下载成功!");
		
								finish();
		
								break;
		
							}
		
						}
		
					};

	public static CharSequence getTextError(String text)
	{
		// Wraps the text in a grey font tag for display as styled text.
		return Html.fromHtml("<font color=" + "#808183" + ">" + text + "</font>");
	}

}

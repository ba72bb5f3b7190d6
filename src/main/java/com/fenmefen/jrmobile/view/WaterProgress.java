/*
 * Draws an image centered in a view as wide as the screen and covers its lower part with a water
 * rectangle; setProgressHeight moves the water's top edge and redraws.
 */
package com.fenmefen.jrmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 下载进度: 居中画出背景图片, 再从底部画出水位。
 */
public class WaterProgress extends View {

	private Bitmap bitmap;
	private int screenWidth;
	private int width;
	private int height;
	/** 还没有下载的部分, 1 为空, 0 为满 */
	private float progressHeight = 1;
	private Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WaterProgress(Context context, Bitmap bitmap, int screenWidth, int screenHeight, int width, int height) {
		super(context);
		this.bitmap = bitmap;
		this.screenWidth = screenWidth;
		this.width = width;
		this.height = height;
		waterPaint.setColor(0xAA2196F3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored: the size is always the screen width by the image
		// height.
		setMeasuredDimension(screenWidth, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = (screenWidth - width) / 2;
		canvas.drawBitmap(bitmap, left, 0, null);
		// The top edge is height times progressHeight: with height 200 and 0.25 the rectangle
		// spans y 50 to 200, three quarters full.
		canvas.drawRect(left, height * progressHeight, left + width, height, waterPaint);
	}

	public void setProgressHeight(float progressHeight) {
		this.progressHeight = progressHeight;
		invalidate();
	}
}

package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;

import org.fenmevex.moml.core.framework.UIViewHost;

/**
 * Draws the background image over the whole view and the progress image over the left part
 * given by progress (0 to 1). The images are stretched to fit; either may be null.
 */
public class MOMLUISeekBar extends View
{
	public float progress;
	private final Bitmap progressImage;
	private final Bitmap background;
	private final Paint progressPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public MOMLUISeekBar(MOMLUIBaseBar bar, UIViewHost uiView, Bitmap progressImage, Bitmap background)
	{
		super(uiView.getContext());
		this.progressImage = progressImage;
		this.background = background;
	}

	public void setProgressColorFilter(int color)
	{
		progressPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (background != null)
			canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
		if (progressImage != null)
			canvas.drawBitmap(progressImage, null, new Rect(0, 0, Math.round(getWidth() * progress), getHeight()), progressPaint);
	}
}

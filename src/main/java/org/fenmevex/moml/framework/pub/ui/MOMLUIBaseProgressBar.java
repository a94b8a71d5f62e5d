/*
 * Builds a progress bar from themed nine-patch images. On construction it uses the Android images
 * when style is null or "android" and the iOS images otherwise. It wraps them in a MOMLUISeekBar
 * inside a full-size FrameLayout and adds that layout to the host view; colour filtering is passed
 * on to the seek bar.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.core.framework.WrappedInputStream;

public class MOMLUIBaseProgressBar extends MOMLUIBaseBar
{
	public MOMLUIBaseProgressBar(UIViewHost uiView, String style)
	{
		super(uiView, style);
		onCreate();
	}

	/**
	 * Decodes an asset through a WrappedInputStream; any failure is printed and returns null,
	 * which is passed on to the seek bar as is.
	 */
	public Bitmap getImageResource(String resourcePath) 
	{
		Bitmap bitmap = null;
		try {
			InputStream stream = uiView.getWindowContext().getAssets().open(resourcePath);
			if (stream != null) {
				bitmap = BitmapFactory.decodeStream(new WrappedInputStream(stream));
				stream.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
		
	public void onCreate() {
		FrameLayout mainLayout = new FrameLayout(uiView.getContext());
		Bitmap progressBarImage;
		Bitmap seekBarBackground;
		if(style == null || style.equals("android")) {
			progressBarImage = getImageResource("org_fenmevex_moml_framework/theme/img/android_progressbar.9.png");
			seekBarBackground = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar_bg.9.png");
		} else {
			progressBarImage = getImageResource("org_fenmevex_moml_framework/theme/img/ios_progressbar.9.png");
			seekBarBackground = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar_bg.9.png");
		}
		mainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		seekBar = new MOMLUISeekBar(this, uiView, progressBarImage, seekBarBackground);
		mainLayout.addView(seekBar);

		uiView.addView(mainLayout);
	}
	public void setProgressColorFilter(int color) {
		// Does nothing when the seek bar is not a MOMLUISeekBar.
		if(seekBar instanceof MOMLUISeekBar) {
			((MOMLUISeekBar)seekBar).setProgressColorFilter(color);
		}
	}
}

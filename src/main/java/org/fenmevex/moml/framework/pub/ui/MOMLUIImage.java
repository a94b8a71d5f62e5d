/*
 * Shows an image element whose size can be taken from its defaultImg file. getMOMLAutoSize reads
 * only the image header and derives width, height or both according to the auto-size mode.
 * setDefaultImg asks for a new layout when the image changes outside a layout pass.
 * m_bInMOMLLayout, true only while onLayout runs, tells those two cases apart.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.core.framework.UIElement;
import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.core.framework.WrappedInputStream;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIImage extends UIViewHost {

	public static ObjectApiInfo objApiInfo;
	/**
	 * True only during onLayout.
	 */
	private boolean m_bInMOMLLayout;

	public MOMLUIImage(MOMLContext momlContext, MOMLUIFrameLayout parent, UIElement element) {
		super(momlContext, parent, element);
	}

	public static ObjectApiInfo getObjectApiInfo() {
		
		if (objApiInfo == null) {
			
			objApiInfo = ObjectApiInfo.createObjectApiInfo(
					"IMAGE", "1.0.0", "1.0.0", "",
					MOMLUIImage.class.getSuperclass());
		}
		
		return objApiInfo;
	}

	/**
	 * No attribute has a default here; every name gets null.
	 */
	@Override
	protected final String getDefaultAttrValue(String attrName) {
		return null;
	}

	@Override
	public float getMOMLAutoSize(int axis) {

		String strUri = MOMLMisc.resolvePath(uiElement.getRelativePath(), getAttrValue("defaultImg"));

		float ret = -1f;
		if (MOMLMisc.isNotEmpty(strUri)) {
			
			StrictMode.ThreadPolicy savedThreadPolicy = StrictMode.getThreadPolicy(); 
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			
			InputStream is = getMomlContext().getResFileManager().getResource(strUri);
			if (is != null) {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// Only the bounds are decoded, so outWidth and outHeight are filled without
				// building a bitmap.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new BufferedInputStream(new WrappedInputStream(is)), null, o);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				int nWidth = o.outWidth;
				int nHeight = o.outHeight;

				int sizeMode = getAutoSizeMode();
				
				if (sizeMode == 3) {
					
					if (axis == 2) {
						ret = (float)nWidth / getParentWidthRatio();
					}
					else if (axis == 3) {					
						ret = (float)nHeight / getParentHeightRatio();
					}
				}
				else if (sizeMode == 1) {
					if (axis == 2) {
						ret = getMomlUpdateLayoutValues()[3] * ((float)nWidth / getParentWidthRatio()) / nHeight;
					}
				}
				else if (sizeMode == 2) {
					if (axis == 3) {
						ret = getMomlUpdateLayoutValues()[2] * ((float)nHeight / getParentHeightRatio()) / nWidth;
					}
				}
			}
			
			StrictMode.setThreadPolicy(savedThreadPolicy); 			 
		}
		
		// ret stays -1 when there is no path, no resource or no matching mode and axis, and the
		// superclass then decides.
		if (ret >= 0f) {
			return ret;
		}

		return super.getMOMLAutoSize(axis);
	}

	/**
	 * Image filtering; currently does nothing.
	 * @param filterType filter type
	 */
	public void imageFilter(String filterType) {}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		m_bInMOMLLayout= true;

		super.onLayout(changed, left, top, right, bottom);

		m_bInMOMLLayout= false;
	}

	@Override
	public void setDefaultImg(String strSrc) {

		if (!m_bInMOMLLayout) {
			// In modes 1, 2 and 3 the size depends on the image, so a new image outside layout
			// forces the layout to be recomputed.
			final int sizeMode = getAutoSizeMode();
			if (sizeMode == 1
					|| sizeMode == 2
					|| sizeMode == 3) {	// width or height issued from image file at runtime
				invalidateMomlLayout();
			}
		}

		super.setDefaultImg(strSrc);
	}

	@Override
	protected void setMOMLAttribute() {

		super.setMOMLAttribute();

		// The touch listener is attached only when bit 4 of the function call type is clear.
		if ( (getFunctionCallType() & 4) == 0 ) {
			this.setTouchListener(this.getImgView());
		}
	}

	@Override
	public void updateImage(String imageRequestKey, Drawable drawable, String imgPath) {

		preUpdateImage(imageRequestKey, drawable);

		getImgView().setBackgroundDrawable(defaultDw);
		initAutoWidthHeight(getImgView());

		postUpdateImage(imageRequestKey, imgPath);
	}
}

/*
 * Shows a swipeable gallery of images whose paths come from a data source. setMOMLAttribute reads
 * the colors, scale type and data source, fills the parallel imagePaths and drawables arrays, and
 * creates the MOMLUIBaseGallery that draws them. Images are requested from imgCache under keys
 * "gallery_" plus an index, and updateImage stores each delivered drawable in its slot and passes
 * the array back to the base gallery. Only a window of images around currentIndex is requested;
 * nextPhoto and prevPhoto move that window and fade between baseGallery and previewView.
 * onInitialUpdate adds the views and an optional thumbnail strip, so it needs setMOMLAttribute to
 * have created previewView and baseGallery first.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.fenmevex.moml.core.framework.GalleryAnimationListener;
import org.fenmevex.moml.core.framework.GalleryClickListener;
import org.fenmevex.moml.core.framework.GalleryTouchListener;
import org.fenmevex.moml.core.framework.ImgCache;
import org.fenmevex.moml.core.framework.PreviewImageView;
import org.fenmevex.moml.core.framework.ShowAnimationListener;
import org.fenmevex.moml.core.framework.ThumbnailClickListener;
import org.fenmevex.moml.core.framework.UIElement;
import org.fenmevex.moml.core.framework.UIViewHost;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIGallery extends UIViewHost {

	/**
	 * Request key for the preview image; updateImage sets the drawable delivered under it as the
	 * background of previewView.
	 */
	public static final String GALLERY_PREV_IMG = "gallery_prev";
	/**
	 * Prefix for slide image keys: the slide index is appended, as in "gallery_7", and updateImage
	 * parses the number back to find the slot.
	 */
	public static final String GALLERY_IMG = "gallery_";
	/**
	 * State passed to imgCache when an image is requested; nextPhoto and prevPhoto pass
	 * IMG_CACHE_HIDE for slides that leave the window.
	 */
	public static final String IMG_CACHE_SHOW = "SHOW";
	public static final String IMG_CACHE_HIDE = "HIDE";
	public static final String ATTR_dotBgColor = "dotBgColor";
	public static final String ATTR_dotBgColor_gray = "#888888";
	public static final String ATTR_scaleType = "scaleType";
	public static final String ATTR_scaleType_fit = "fit";
	public static final String ATTR_scaleType_zoomHeight = "zoomHeight";
	public static final String ATTR_scaleType_zoom = "zoom";
	public static final String ATTR_scaleType_fill = "fill";
	public static final String ATTR_scaleType_fitTop = "fitTop";
	public static final String ATTR_scaleType_zoomWidth = "zoomWidth";
	public static final String ATTR_dotColor = "dotColor";
	public static final String ATTR_dotShadowColor = "dotShadowColor";
	
	/**
	 * "thumbnail" turns on the thumbnail strip; setMOMLAttribute turns a null or empty value into
	 * "none".
	 */
	private String previewStyle = "none";
	/**
	 * Same length as imagePaths, one slot per data source node; a null slot means the image has
	 * not arrived yet or was released by nextPhoto or prevPhoto.
	 */
	private Drawable[] drawables;
	private String[] imagePaths;
	/**
	 * Slide the gallery is on; it bounds the preload window and is moved by nextPhoto, prevPhoto,
	 * setIndex and setCurrentIndex.
	 */
	private int currentIndex = 0;
	private ImageView previewView = null;
	private AnimationSet prevAnimation;
	private AnimationSet nextAnimation;
	/**
	 * Read and written only through the static accessors isFlickEnabled and setFlickEnabled.
	 */
	private boolean flickEnabled = true;
	private MOMLUIBaseGallery baseGallery;
	private LinearLayout thumbnailContainer;
	private HorizontalScrollView scrollView;

	/**
	 * Created once per instance; setMOMLAttribute attaches it to baseGallery only when imagePaths
	 * exists.
	 */
	private View.OnClickListener clickListener = new GalleryClickListener(this);
	private Animation.AnimationListener animationListener = new GalleryAnimationListener(this);
	/**
	 * The show and hide animation parts are built lazily by createShowAnimationSet and
	 * createHideAnimationSet and reused for every slide.
	 */
	private AnimationSet showAnimationSet = null;
	private TranslateAnimation showTranslate = null;
	private AlphaAnimation showAlpha = null;
	private AnimationSet hideAnimationSet;
	private TranslateAnimation hideTranslate;
	private AlphaAnimation hideAlpha;
	/**
	 * Filled by the first call to getObjectApiInfo and shared by all galleries.
	 */
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Each part is added only while its field is null, so repeated slides reuse one set without
	 * stacking animations. The translation covers zero distance, so only the 700 ms fade from
	 * opaque to clear shows, and fill-after keeps the preview invisible once it ends.
	 */
	private AnimationSet createHideAnimationSet() {
		if (hideAnimationSet == null) {
			hideAnimationSet = new AnimationSet(true);
			hideAnimationSet.setFillAfter(true);
		}

		if (hideTranslate == null) {
			hideTranslate = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
			hideTranslate.setDuration(700);
			hideAnimationSet.addAnimation(hideTranslate);
		}

		if (hideAlpha == null) {
			hideAlpha = new AlphaAnimation(1.0f, 0.0f);
			hideAlpha.setDuration(700);
			hideAnimationSet.addAnimation(hideAlpha);
		}
		return hideAnimationSet;
	}

	public MOMLUIGallery(MOMLContext momlContext, MOMLUIFrameLayout parent, UIElement element) {
		super(momlContext, parent, element);
	}

	/**
	 * Registers the scriptable properties (index, scaleType, zoom) and the methods with their
	 * argument counts; later calls return the cached object.
	 */
	public static ObjectApiInfo getObjectApiInfo() {

		if (objApiInfo == null) {

			objApiInfo = ObjectApiInfo.createObjectApiInfo(
					"GALLERY", "1.1.2.dev", "1.0.0", "",
					MOMLUIGallery.class.getSuperclass());

			objApiInfo.registerProperty("index", null, "1.0.0.dev", "1.0.0", "");
			objApiInfo.registerProperty("scaleType", null, "1.1.2.dev", "1.1.2", "");
			objApiInfo.registerProperty("zoom", null, "1.1.2.dev", "1.1.2", "");
			objApiInfo.registerMethod("setZoomRange", null, 2, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("getMinZoom", null, 0, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("getMaxZoom", null, 0, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("getCount", null, 0, "1.1.8", "1.1.8", "");
		}
		return objApiInfo;
	}

	/**
	 * Draws the drawable into a fixed 59 by 73 ARGB bitmap whatever its own size, so it is
	 * stretched to fit, and it keeps those bounds afterwards.
	 */
	public Bitmap getBitmap(Drawable aDrawable) {
		int width = 59;
		int height = 73;

		// 새로운 Canvas를 만든다.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		aDrawable.setBounds(0, 0, width, height);
		aDrawable.draw(canvas);

		return bmp;
	}

	/**
	 * Zero until setMOMLAttribute has loaded a data source, and again after destroyView.
	 */
	public int getCount() {
		return imagePaths != null ? imagePaths.length : 0;
	}

	@Override
	protected final String getDefaultAttrValue(String attrName) {
		if (attrName.equals(ATTR_scaleType)) {
			return ATTR_scaleType_fit;
		} else if (attrName.equals(ATTR_dotBgColor)) {
			return ATTR_dotBgColor_gray;
		} else if (attrName.equals("minZoom")) {
			return "1";
		} else if (attrName.equals("maxZoom")) {
			return "10";
		} else if (attrName.equals("zoom")) {
			return "1";
		}
		return super.getDefaultAttrValue(attrName);
	}

	/**
	 * Requires baseGallery, which is created in setMOMLAttribute.
	 */
	public int getIndex() {
		return baseGallery.getIndex();
	}

	public float getMaxZoom() {
		return baseGallery.getMaxZoom();
	}

	public float getMinZoom() {
		return baseGallery.getMinZoom();
	}

	/**
	 * Paints an opaque rounded rectangle with a 10 px corner radius as a mask, then draws the
	 * bitmap with SRC_IN so pixels are kept only inside the mask and the corners become
	 * transparent. Only the alpha of the paint color affects the result.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 10; // corner radius

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Two decimals in the default locale, e.g. a zoom of 1.5 gives "1.50".
	 */
	public String getZoom() {
		float f = baseGallery.getZoom();
		return String.format("%.2f", f);
	}

	/**
	 * Does nothing on the last slide. Otherwise it requests the image three ahead if its slot is
	 * empty and releases the one three behind, then slides; e.g. at 5 of 10 it requests 8,
	 * releases 2 and moves to 6. Requires drawables, so a data source must have been loaded.
	 */
	public void nextPhoto() {
		if (currentIndex == drawables.length - 1) {
			return;
		} else {
			// Preload next image and Hide image
			if ((currentIndex + 3) <= (drawables.length - 1) && (currentIndex + 3) >= 0) {
				if (drawables[currentIndex + 3] == null) {
					imgCache.getImg(getMomlContext(), imagePaths[currentIndex + 3], GALLERY_IMG + (currentIndex + 3), getWidth(), getHeight(), IMG_CACHE_SHOW);
				}
			}

			if ((currentIndex - 3) <= (drawables.length - 1) && (currentIndex - 3) >= 0) {
				if (drawables[currentIndex - 3] != null) {
					drawables[currentIndex - 3] = null;
					imgCache.setImgState(imagePaths[currentIndex - 3], GALLERY_IMG + (currentIndex - 3), IMG_CACHE_HIDE);
				}
			}
			currentIndex = currentIndex + 1;
			startSlide(baseGallery, currentIndex);
		}
	}

	/**
	 * Runs the element's onClick script event.
	 */
	public void onClick(View v) {
		fireEvent("onClick");
	}

	@Override
	protected final void onInitialUpdate() {

		super.onInitialUpdate();

		this.addView(previewView);
		this.addView(baseGallery);

		// load images around the initial index
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		String strIndex = getAttrScriptResult("index");
		if (MOMLMisc.isNotEmpty(strIndex)) {
			currentIndex = Integer.parseInt(strIndex);
		}
		preloadImages(currentIndex, lp.width, lp.height);
		
		if (previewStyle.equals("thumbnail")) {
			// Thumbnails take a quarter of the height and a fifth of the width, so five fit
			// across; e.g. 500 by 400 gives 100 by 100 cells with a 10 px margin, leaving 90 by 90
			// images.
			int previewHeight = (lp.height * 25 / 100);
			int previewWidth = lp.width / 5;

			FrameLayout.LayoutParams previewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight);
			previewLayoutParams.gravity = Gravity.BOTTOM;
			LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			thumbnailLayoutParams.gravity = Gravity.BOTTOM;
			
			scrollView = new HorizontalScrollView(getContext());
			scrollView.setLayoutParams(previewLayoutParams);
			thumbnailContainer = new LinearLayout(getContext());
			thumbnailContainer.setLayoutParams(thumbnailLayoutParams);

			int paddingWidth = ((previewWidth * 5) / 100) << 1;
			int paddingHeight = ((previewHeight * 5) / 100) << 1;
			
			if (imagePaths != null) {
				for (int i = 0; i < imagePaths.length; i++) {
					LinearLayout.LayoutParams isl = new LinearLayout.LayoutParams(previewWidth, previewHeight);
					LinearLayout thumbnail = new LinearLayout(getContext());
					thumbnail.setLayoutParams(isl);
					thumbnail.setBackgroundColor(Color.parseColor("#aa787878"));
					
					LinearLayout.LayoutParams iv = new LinearLayout.LayoutParams(previewWidth - paddingWidth, previewHeight - paddingHeight);
					iv.gravity = Gravity.CENTER;
					ImageView preview = new ImageView(getContext());
					preview.setLayoutParams(iv);
					// The tag carries the slide index for ThumbnailClickListener.
					preview.setTag(Integer.valueOf(i));
					preview.setOnClickListener(new ThumbnailClickListener(this));
					thumbnail.addView(preview);
					thumbnailContainer.addView(thumbnail);
				}
			}

			if (imagePaths != null && imagePaths.length != 0) {
				if (previewStyle.equals("thumbnail")) {
					for (int i = 0; i < imagePaths.length; i++) {
						// Keys are the plain index ("0", "1", ...) without the gallery prefix,
						// which is how updateImage routes these drawables to the thumbnails.
						imgCache.getImg(getMomlContext(), imagePaths[i], String.valueOf(i), previewWidth - paddingWidth, previewHeight - paddingHeight, IMG_CACHE_SHOW);
					}
					
					scrollView.addView(thumbnailContainer);
					// The base gallery gets the scroll view and the cell width so it can scroll
					// the strip by one cell.
					baseGallery.setScroll(scrollView);
					baseGallery.setScrollMoveWidth(previewWidth);
					this.addView(scrollView);
				}
			}
		}

		String minZoom = getAttrScriptResult("minZoom");
		String maxZoom = getAttrScriptResult("maxZoom");
		// A range with min above max is skipped and baseGallery keeps its previous range; setIndex
		// then fires onChange.
		if (MOMLMisc.toFloat(minZoom) <= MOMLMisc.toFloat(maxZoom)) {
			baseGallery.setZoomRange(MOMLMisc.toFloat(minZoom), MOMLMisc.toFloat(maxZoom));
		}
		this.setZoom(MOMLMisc.toFloat(getAttrScriptResult("zoom")));
		this.setIndex(currentIndex);
	}
	
	/**
	 * When the size changes, the images around currentIndex are requested again at the new width
	 * and height.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			preloadImages(currentIndex, right - left, bottom - top);
		}
	}
	
	/**
	 * Mirror of nextPhoto: does nothing on slide 0, otherwise requests the image three behind,
	 * releases the one three ahead and slides back one.
	 */
	public void prevPhoto() {
		if (currentIndex == 0) {
			return;
		} else {
			// Preload next image and Hide image
			if ((currentIndex - 3) <= (drawables.length - 1) && (currentIndex - 3) >= 0) {
				if (drawables[currentIndex - 3] == null) {
					imgCache.getImg(getMomlContext(), imagePaths[currentIndex - 3], GALLERY_IMG + (currentIndex - 3), getWidth(), getHeight(), IMG_CACHE_SHOW);
				}
			}

			if ((currentIndex + 3) <= (drawables.length - 1) && (currentIndex + 3) >= 0) {
				if (drawables[currentIndex + 3] != null) {
					drawables[currentIndex + 3] = null;
					imgCache.setImgState(imagePaths[currentIndex + 3], GALLERY_IMG + (currentIndex + 3), IMG_CACHE_HIDE);
				}
			}
			currentIndex = currentIndex - 1;
			startSlide(baseGallery, currentIndex);
		}
	}

	/**
	 * Requests the five slides from nCurrIndex-2 to nCurrIndex+2, skipping indexes outside the
	 * array; e.g. index 0 of 3 images requests 0, 1 and 2. "storage:" paths are converted and
	 * written back, so later requests use the absolute path.
	 */
	private void preloadImages(int nCurrIndex, int nWidth, int nHeight) {
		int nPredictiveGallerysCount = 2;
		for (int i = -nPredictiveGallerysCount; i < nPredictiveGallerysCount + 1; i++) {
			int nSlideIndex = nCurrIndex + i;
			if (drawables == null || nSlideIndex > drawables.length - 1 || nSlideIndex < 0) {
				continue;
			}
			if (imagePaths[nSlideIndex].startsWith("storage:")) {
				imagePaths[nSlideIndex] = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(imagePaths[nSlideIndex]);
			}
			imgCache.getImg(getMomlContext(), imagePaths[nSlideIndex], GALLERY_IMG + nSlideIndex, nWidth, nHeight, IMG_CACHE_SHOW);	
		}
	}

	/**
	 * Fades baseGallery in and previewView out over 700 ms, then moves the base gallery to the
	 * slide.
	 */
	private void startSlide(MOMLUIBaseGallery ui, int index) {
		ui.startAnimation(createShowAnimationSet());
		previewView.startAnimation(createHideAnimationSet());
		ui.goPosition(index);
	}

	/**
	 * Ignores indexes outside the loaded images (with 4 images, 4 is ignored) and fires onChange
	 * only when the index is taken; the window is requested at the layout-param size.
	 */
	public void setIndex(int nIndex) {
		if (nIndex < 0 || imagePaths == null || nIndex >= imagePaths.length) {
			return;
		}
		currentIndex = nIndex; 
		preloadImages(nIndex, getLayoutParams().width, getLayoutParams().height);
		baseGallery.setIndex(nIndex);
		fireEvent("onChange");
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		this.previewStyle = getAttrScriptResult("previewStyle");

		if (previewView == null) {
			previewView = new PreviewImageView(this, getContext());
		}

		final String EMPTY_STRING = "";

		if(previewStyle==null|| previewStyle.equals(EMPTY_STRING)){
			previewStyle = "none";	
		}

		String[] argARGB = new String[4];
		String dotBgColorStr = parseLayoutAttrScript(ATTR_dotBgColor);
		argARGB[0] = dotBgColorStr;
		if(dotBgColorStr==null||dotBgColorStr.equals(EMPTY_STRING)){
			argARGB[0] = ATTR_dotBgColor_gray;
		}

		int dotBgColor = MOMLColor.parseColor(argARGB[0]);

		String dotColorStr = parseLayoutAttrScript(ATTR_dotColor);
		argARGB[1] = dotColorStr;
		if(dotColorStr==null||dotColorStr.equals(EMPTY_STRING)){
			argARGB[1] = "#ff0000";
		}
		int dotColor = MOMLColor.parseColor(argARGB[1]);

		String dotShadowColorStr = parseLayoutAttrScript(ATTR_dotShadowColor);
		argARGB[2] = dotShadowColorStr;
		if(dotShadowColorStr==null||dotShadowColorStr.equals(EMPTY_STRING)){
			argARGB[2] = "#000000";
		}
		int dotShadowColor = MOMLColor.parseColor(argARGB[2]);

		String dataSourceStr = this.getAttrValue("dataSource");
		// The data source is set before dataSourceId is read below.
		this.setDataSource(new CallContext(this), dataSourceStr);

		if (baseGallery == null) {
			baseGallery = new MOMLUIBaseGallery(this, previewStyle, this.imgCache, dotBgColor, dotColor, dotShadowColor);
		}

		String scaleType = parseLayoutAttrScript(ATTR_scaleType);
		this.setScaleType(scaleType);

		XpathManager xm = new XpathManager();
		// New arrays replace any earlier ones, so the shown images are loaded again. For
		// each node, xpathSaveDataSource selects node i and imagePath is then evaluated against
		// it. Paths starting with "storage:" become absolute, and others resolve against the
		// element's relative path.
		if(dataSourceId != null) {
			int len = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
			imagePaths = new String[len];
			drawables = new Drawable[len];
			for (int i = 0; i < len; i++) {
				xm.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, i);
				String value = xm.xpathEvaluate(getMomlContext().getId(), this.getAttrValue("imagePath"));

				if (value.startsWith("storage:")) {
					imagePaths[i] = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(value);
				} else {
					imagePaths[i] = MOMLMisc.resolvePath(uiElement.getRelativePath(), value);
				}
			}
			baseGallery.setImgPath(imagePaths);
			baseGallery.setDrawImg(drawables);
			// Before the initial update the window is requested by onInitialUpdate instead.
			if (isInitialUpdated) {
				preloadImages(currentIndex, getLayoutParams().width, getLayoutParams().height);
			}
		}

		// Touch and click handling are attached only when a data source supplied images.
		if (imagePaths != null) {
			baseGallery.setOnClickListener(clickListener);
			baseGallery.setOnTouchListener(new GalleryTouchListener(this));
		}
	}

	/**
	 * Stores the value as the attribute and then passes it to baseGallery.
	 */
	public void setScaleType(String scaleType) {
		setAttrValue(ATTR_scaleType, scaleType);
		baseGallery.setScaleType(scaleType);
	}

	/**
	 * Rejects silently unless 0 < min <= nZoom <= max <= 10 and images are loaded; e.g. with range
	 * 1 to 10, 12 is ignored while 2.5 is applied and fires onChange.
	 */
	public void setZoom(float nZoom) {
		if (nZoom <= 0) {
			return;
		}

		if (baseGallery.getMinZoom() <= 0) {
			return;
		}

		if (baseGallery.getMaxZoom() <= 0) {
			return;
		}

		if (baseGallery.getMaxZoom() > 10) {
			return;
		}

		if (baseGallery.getMinZoom() > baseGallery.getMaxZoom()) {
			return;
		}

		if (nZoom < baseGallery.getMinZoom()) {
			return;
		}

		if (nZoom > baseGallery.getMaxZoom()) {
			return;
		}

		if (imagePaths == null) {
			return;
		}

		baseGallery.setZoom(nZoom);
		fireEvent("onChange");
	}

	/**
	 * Rejects an inverted range; otherwise the zoom is reset to the new minimum, e.g. a range of 2
	 * to 5 leaves the zoom at 2.
	 */
	public void setZoomRange(float nMinZoom, float nMaxZoom) {
		if (nMinZoom > nMaxZoom) {
			return;
		}

		baseGallery.setZoomRange(nMinZoom, nMaxZoom);
		baseGallery.setZoom(nMinZoom);
		fireEvent("onChange");
	}

	@Override
	public void updateImage(String imageRequestKey, Drawable drawable, String imgPath) {
		super.updateImage(imageRequestKey, drawable, imgPath);
		if (imageRequestKey.equals(GALLERY_PREV_IMG)) {
			previewView.setBackgroundDrawable(drawable);
		} else if (imageRequestKey.length() > GALLERY_IMG.length()) {
			if (imageRequestKey.substring(0, GALLERY_IMG.length()).equals(GALLERY_IMG) && drawables != null) {
				int index = Integer.parseInt(imageRequestKey.substring(GALLERY_IMG.length(), imageRequestKey.length()));
				if (drawables.length - 1 >= index && index >= 0) {
					drawables[index] = drawable;
				}
				if (baseGallery != null) {
					baseGallery.setDrawImg(drawables);
					if (baseGallery.isFlickingMoveControl()) {
						baseGallery.invalidate();
					}
				}
			}
		} else {
			if (previewStyle.equals("thumbnail")) {
				int index = Integer.parseInt(imageRequestKey);
				if (thumbnailContainer != null && thumbnailContainer.getChildCount() >= index) {
					LinearLayout tn = (LinearLayout) thumbnailContainer.getChildAt(index);
					ImageView iv = (ImageView) tn.getChildAt(0);
					if (iv != null) {
						iv.setBackgroundDrawable(drawable);
					}
				}
			}
		}
	}

	@Override
	public void destroyView() {

		if (drawables != null) {
			for (int i = 0; i < drawables.length; i++) {
				if (drawables[i] != null) {
					drawables[i] = null;
					imgCache.removeImg(GALLERY_IMG + i);
				}
			}

			drawables = null;
			imagePaths = null;
		}

		super.destroyView();
	}

	/**
	 * These static accessors read and write private fields directly, e.g. setCurrentIndex moves
	 * neither the window nor the base gallery and fires no event.
	 */
	public static String getPreviewStyle(MOMLUIGallery uiObj) {
		return uiObj.previewStyle;
	}
	
	public static void setCurrentIndex(MOMLUIGallery uiObj, int index) {
		uiObj.currentIndex = index;
	}
	
	public static void preloadImages(MOMLUIGallery uiObj, int nCurrIndex, int nWidth, int nHeight) {
		uiObj.preloadImages(nCurrIndex, nWidth, nHeight);
	}
	
	public static void setPrevAnimation(MOMLUIGallery uiObj, AnimationSet a) {
		uiObj.prevAnimation = a;
	}
	
	public static void slideTo(MOMLUIGallery uiObj, MOMLUIBaseGallery baseGallery, int index) {
		uiObj.startSlide(baseGallery, index);
	}
	
	public static void setFlickEnabled(MOMLUIGallery uiObj, boolean b) {
		uiObj.flickEnabled = b;
	}

	/**
	 * Same reuse as createHideAnimationSet, but fades from clear to opaque, and the listener is
	 * attached once when the set is built.
	 */
	private AnimationSet createShowAnimationSet() {

		if (showAnimationSet == null) {
			showAnimationSet = new AnimationSet(true);
			showAnimationSet.setFillAfter(true);
			showAnimationSet.setAnimationListener(new ShowAnimationListener(this));
		}

		if (showTranslate == null) {
			showTranslate = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
			showTranslate.setDuration(700);
			showAnimationSet.addAnimation(showTranslate);
		}

		if (showAlpha == null) {
			showAlpha = new AlphaAnimation(0.0f, 1.0f);
			showAlpha.setDuration(700);
			showAnimationSet.addAnimation(showAlpha);
		}
		return showAnimationSet;
	}
	
	public static AnimationSet getPrevAnimation(MOMLUIGallery uiObj) {
		return uiObj.prevAnimation;
	}
	
	public static void setNextAnimation(MOMLUIGallery uiObj, AnimationSet a) {
		uiObj.nextAnimation = a;
	}
	
	public static Animation.AnimationListener getAnimationListener(MOMLUIGallery uiObj) {
		return uiObj.animationListener;
	}
	
	public static AnimationSet getNextAnimation(MOMLUIGallery uiObj) {
		return uiObj.nextAnimation;
	}
	
	public static boolean isFlickEnabled(MOMLUIGallery uiObj) {
		return uiObj.flickEnabled;
	}
	
	public static HorizontalScrollView getScrollView(MOMLUIGallery g) {
		return g.scrollView;
	}
	
	public static MOMLUIBaseGallery getBaseGallery(MOMLUIGallery uiObj) {
		return uiObj.baseGallery;
	}
	
	public static Drawable[] getDrawables(MOMLUIGallery uiObj) {
		return uiObj.drawables;
	}
	
	public static ImgCache getImgCache(MOMLUIGallery g) {
		return g.imgCache;
	}
	
	public static String[] getImagePaths(MOMLUIGallery uiObj) {
		return uiObj.imagePaths;
	}
	
	public static ImageView getPreviewView(MOMLUIGallery uiObj) {
		return uiObj.previewView;
	}
	
	public static int getCurrentIndex(MOMLUIGallery uiObj) {
		return uiObj.currentIndex;
	}
}

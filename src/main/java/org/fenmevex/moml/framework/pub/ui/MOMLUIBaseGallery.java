/*
 * Shows one image of an array at a time and lets the user swipe between neighbours, pinch to zoom,
 * pan while zoomed, and see an optional row of page dots. Touches arrive through touchEvent, which
 * first offers them to a GestureDetector, then updates pointer, zoom and pan state, then tracks a
 * horizontal drag in dragOffset. onDraw reads that state to lay out the current image and the
 * neighbour being revealed. On release, touchEvent either snaps back or posts message 0 to 3 to
 * the handler, and an attached HorizontalScrollView is kept scrolled to the current index.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region.Op;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import org.fenmevex.moml.core.framework.GalleryGestureListener;
import org.fenmevex.moml.core.framework.GalleryHandler;
import org.fenmevex.moml.core.framework.ImgCache;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIBaseGallery extends View
{
	
	/**
	 * Swipe distance in pixels: set to an eighth of the width on each swipe press, multiplied by
	 * the release speed, or set to 50 by resetSwipeThreshold; it is read only through
	 * getSwipeThresholdOf.
	 */
	private int swipeThreshold = 0;
	
	private String[] imgPaths;
	private Drawable[] drawImgs;
	private int index = 0;

	private HorizontalScrollView scrollView;
	
	private ImgCache imgCache;
	
	private float zoom = 1.f;
	private float minZoom = 1.f;
	private float maxZoom = 10.f;
	/**
	 * Pan applied by onDraw before scaling. While panning it stays between -width/2 and width/2
	 * (height for Y), and it is reset to 0 when the zoom returns to minZoom.
	 */
	public float zoomMoveX = 0.f;
	public float zoomMoveY = 0.f;
	
	/**
	 * Pixel width per index that scrollToIndex uses to position the scroll view.
	 */
	private int scrollMoveWidth = 0;
	
	/**
	 * True when a one-finger drag should swipe between images; false while pinching or zoomed in,
	 * so the same drag pans instead.
	 */
	private boolean flickingMoveControl = true;

	private Paint bgPaint;
	private Paint dotPaint;
	/**
	 * Both dot colours are overwritten in the constructor; the dot for the current image uses
	 * dotColor.
	 */
	private int dotColor = Color.RED;
	private int dotShadowColor = Color.WHITE;
	/**
	 * Number of dots on the current page when there are more than ten images; recomputed on each
	 * draw.
	 */
	private int dotCount;

	private int touchSlop;
	
	/**
	 * Pointers counted down minus up in touchEvent; only the first two are tracked, and a cancel
	 * sets it back to 0.
	 */
	private int pointerCount = 0;
	
	/**
	 * Positions of the first and second pointers, -1 when not down. While panning, pointer0 moves
	 * to the latest position, so each move adds only its own delta.
	 */
	private float pointer0X = -1;
	private float pointer0Y = -1;
	private float pointer1X = -1;
	private float pointer1Y = -1;

	/**
	 * Finger distance when the second pointer went down, used by isPinchGesture. lastPinchDistance
	 * is the previous move's distance, so the zoom changes by the step since the last move.
	 */
	private float pinchStartDistance = 0;
	private boolean isPinching = false;
	private float lastPinchDistance = 0;
	
	private Handler handler = new GalleryHandler(this);
	
	private GestureDetector gestureDetector;
	
	private MOMLUIGallery parentGallery;
	private MOMLContext momlContext;
	
	/**
	 * Fills the parent. The paints exist only for the "dot" style, and onDraw touches them only
	 * under the same check.
	 */
	public MOMLUIBaseGallery(MOMLUIGallery parent, String style, ImgCache imgCache, int dotColorBackgroundColor, int dotOnColor, int dotOffColor)
	{
		super(parent.getContext());
		this.style = style;
		this.imgCache = imgCache;
		this.parentGallery = parent;
		this.momlContext = parentGallery.getMomlContext();
		
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		if(this.style.equals("dot"))
		{
			bgPaint = new Paint();
			dotPaint = new Paint();
			bgPaint.setColor(dotColorBackgroundColor);
			dotCount = 10;
		}
		
		dotColor = dotOnColor;
		dotShadowColor = dotOffColor;
		touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
		
		gestureDetector = new GestureDetector(this.getContext(), new GalleryGestureListener(this));
	}
	
	/**
	 * Returns the straight-line distance between the pointers at indices x and y, or 0 when fewer
	 * than two pointers are down.
	 */
	public float distance(MotionEvent event, int x, int y) {
		if(event.getPointerCount() >= 2) {
			float pxx = event.getX(x) - event.getX(y);
			float pyy = event.getY(x) - event.getY(y);
			return (float)Math.sqrt(pxx * pxx + pyy * pyy);
		}
		return 0;
	}

	public String[] getImgPath()
	{
		return imgPaths;
	}

	public int getIndex()
	{
		return index;
	}

	public HorizontalScrollView getScroll()
	{
		return scrollView;
	}

	public float getMaxZoom()
	{
		return maxZoom;
	}

	public float getMinZoom()
	{
		return minZoom;
	}

	private String style;
	
	private String scaleType;

	public String getScaleType()
	{
		return scaleType;
	}
	public float getZoom()
	{
		return zoom;
	}
	
	/**
	 * Jumps straight to index: clearing dragOffset makes onDraw show only that image, and the
	 * scroll view follows.
	 */
	public void goPosition(int index)
	{
		this.index = index;

		this.dragOffset = 0;
		invalidate();
		if(scrollView != null)
			scrollToIndex(this.index);
	}
	
	public boolean isFlickingMoveControl()
	{
		return flickingMoveControl;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// With no images there is nothing to lay out, and the dot row below also needs a non-empty
		// array.
		if(drawImgs == null || drawImgs.length == 0) return;

		// Local copy, so every branch below uses the same offset.
		final int dragOffset = this.dragOffset;
		canvas.save();
		if(drawImgs != null) {
			// Pan first, then zoom about the centre shifted back by the pan, so the zoom pivots on
			// the visible centre of the view.
			canvas.translate(zoomMoveX, zoomMoveY);
			canvas.scale(zoom, zoom, getWidth() / 2f - zoomMoveX, getHeight() / 2f - zoomMoveY);
			
			// Dragged left: the current image slides left and the next one enters from the right.
			// With width 400 and dragOffset -100, the current image fills -100..300 and the next
			// one 300..700.
			if(dragOffset < 0)
			{
				int nextOffset = getWidth() + dragOffset;
				int h = getHeight();
				if(index < drawImgs.length && drawImgs[index] != null)
				{
					layoutDrawable(drawImgs[index], dragOffset, 0, nextOffset, h);
					// REPLACE drops the earlier clip, so each image is clipped to its own slot and
					// the two never overlap.
					canvas.clipRect(dragOffset, 0, nextOffset, h, Op.REPLACE);
					drawImgs[index].draw(canvas);
				}
				
				// The neighbour is hidden during a pinch.
				if(index + 1 < drawImgs.length && isPinching == false && drawImgs[index + 1] != null)
				{
					layoutDrawable(drawImgs[index + 1], nextOffset, 0, nextOffset + getWidth(), h);
					canvas.clipRect(nextOffset, 0, nextOffset + getWidth(), h, Op.REPLACE);
					drawImgs[index + 1].draw(canvas);
				}
			} else
				if(dragOffset > 0) {
					// Dragged right: with width 400 and dragOffset 100, the previous image fills
					// -300..100 and the current one 100..500.
					int curFirstNextLast = -getWidth() + dragOffset;
					if(drawImgs.length > index)
					{
						int curOffset = curFirstNextLast + getWidth();
						int h = getHeight();
						if(index < drawImgs.length && drawImgs[index] != null)
						{
							layoutDrawable(drawImgs[index], curOffset, 0, curOffset + getWidth(), h);
							canvas.clipRect(curOffset, 0, curOffset + getWidth(), h, Op.REPLACE);
							drawImgs[index].draw(canvas);
						}
						
						if(index - 1 >= 0 && isPinching == false && drawImgs[index - 1] != null)
						{
							layoutDrawable(drawImgs[index - 1], curFirstNextLast, 0, curOffset, h);
							canvas.clipRect(curFirstNextLast, 0, curOffset, h, Op.REPLACE);
							drawImgs[index - 1].draw(canvas);
						}
					}
				} else 
					if(dragOffset == 0) {
						// At rest, only the current image is laid out across the whole view.
						if(index <= drawImgs.length-1 && drawImgs[index] != null)
						{
							layoutDrawable(drawImgs[index], 0, 0, getWidth(), getHeight());
							drawImgs[index].draw(canvas);
						}
					}
		}
		// Restored before the dots, so they are drawn without pan or zoom.
		canvas.restore();
		
		if(style.equals("dot"))
		{
			// Dots sit centred in a band one tenth of the view high along the bottom, with a
			// radius of one eightieth of the width. With width 800 the radius is 10, each dot is
			// 20 wide with gaps of 10, so five dots span 140 and start at x 330.
			int dotBgHeight = getHeight()/10; 
			canvas.drawRect(0, getHeight() - dotBgHeight, getWidth(), getHeight(), bgPaint);
			int dotRadius = getWidth()/20/4;
			int dotWidth = dotRadius << 1;
			int whole = dotWidth*(drawImgs.length);
			whole = whole + dotRadius*(drawImgs.length-1);
			if(drawImgs.length > 10) {
				// dots are shown ten per page, small side dots mark further pages

				int pageTotal = (drawImgs.length - 1)/10;
				int lastPageDotTotal = drawImgs.length - pageTotal*10;
				int curPage = index/10;
				int pageIndex = index%10;
				
				if(index / 10 == pageTotal)
					dotCount = lastPageDotTotal;
				else
					dotCount = 10;
				
				int dotWholeWidth = dotWidth * dotCount + dotRadius * (dotCount - 1);
				
				for(int i=0; i<dotCount; i++) {
					if(i == (pageIndex)) dotPaint.setColor(dotColor);
					else dotPaint.setColor(dotShadowColor);
					canvas.drawCircle((float)(getWidth()/2 - dotWholeWidth/2) + dotRadius + (dotWidth + dotRadius)*i, getHeight() - dotBgHeight + dotBgHeight/2, dotRadius, dotPaint);
				}
				
				dotPaint.setColor(dotColor);
				
				// Three small dots at the left edge appear when earlier pages exist, and three at
				// the right edge when later pages exist.
				for(int i=1; i<4; i++) {
					if(curPage > 0)
						canvas.drawCircle(dotRadius*i, getHeight() - dotBgHeight + dotBgHeight/2, dotRadius/2, dotPaint);
					if(curPage < (pageTotal))
						canvas.drawCircle(getWidth() - dotRadius*i, getHeight() - dotBgHeight + dotBgHeight/2, dotRadius/2, dotPaint);
				}
			} else {
				for(int i=0; i<drawImgs.length; i++) {
					if(i == index) dotPaint.setColor(dotColor);
					else dotPaint.setColor(dotShadowColor);
					canvas.drawCircle((float)(getWidth()/2 - whole/2) + dotRadius + (dotWidth + dotRadius)*i, getHeight() - dotBgHeight + dotBgHeight/2, dotRadius, dotPaint);
				}
			}
		}
	}
	
	private int dragOffset;
	
	private float velocity;

	private float downX;
	private boolean isDragging;
	private float downY;
	private long upTime;
	private long downTime;
	private long lastMoveTime;

	/**
	 * Picks the target rectangle for an image inside a panel by scaleType: "fill" stretches it to
	 * the panel, four named types use MOMLMisc, and any other value fits it centred. scaleType
	 * must be set before the first draw.
	 */
	public Rect scaleRect(int imgWidth, int imgHeight, int panelLeft, int panelTop, int panelRight, int panelBottom)
	{
		Rect dest;
		
		if(scaleType.equals("fill"))
			dest = new Rect(panelLeft, panelTop, panelRight, panelBottom);
		else if(scaleType.equals("fitTop"))
			dest = MOMLMisc.fitTopRect(imgWidth, imgHeight, panelLeft, panelTop, panelRight, panelBottom);
		else if(scaleType.equals("zoomWidth"))
			dest = MOMLMisc.zoomWidthRect(imgWidth, imgHeight, panelLeft, panelTop, panelRight, panelBottom);
		else if(scaleType.equals("zoomHeight"))
			dest = MOMLMisc.zoomHeightRect(imgWidth, imgHeight, panelLeft, panelTop, panelRight, panelBottom);
		else if(scaleType.equals("zoom"))
			dest = MOMLMisc.zoomRect(imgWidth, imgHeight, panelLeft, panelTop, panelRight, panelBottom);
		else {
			dest = MOMLMisc.fitCenterRect(imgWidth, imgHeight, panelLeft, panelTop, panelRight, panelBottom);
			if(style.equals("thumbnail"))
			{
				// In the "thumbnail" style, a centred image is lifted by up to an eighth of the
				// panel height. A panel 400 tall with 100 spare above the image gives a lift of
				// min(100, 50) = 50.
				int diff = dest.top - panelTop;
				if(diff > 0)
				{
					int needToFix = (panelBottom - panelTop) / 4;
					dest.offset(0, -Math.min(diff, needToFix/2));
				}
			}
		}
		return dest;
	}
	
	/**
	 * Only bitmap drawables are fitted by aspect through scaleRect, with top passed as 0; other
	 * drawables get the slot as given.
	 */
	private void layoutDrawable(Drawable drawable, int left, int top, int right, int bottom)
	{
		Rect padding = new Rect(0, 0, 0, 0);
		if (drawable instanceof BitmapDrawable)
		{
			final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			final Bitmap bitmap = bitmapDrawable.getBitmap();
			Rect fixRect = scaleRect(bitmap.getWidth(), bitmap.getHeight(), left, 0, right, bottom);
			
			left = fixRect.left;
			top = fixRect.top;
			right = fixRect.right;
			bottom = fixRect.bottom;
		}
		drawable.setBounds(left + padding.left, top + padding.top, right - padding.right, bottom - padding.bottom);
	}
	
	public void setDrawImg(Drawable[] drawImgs)
	{
		this.drawImgs = drawImgs;
	}
	public void setFlickingMoveControl(boolean flickingMoveControl)
	{
		this.flickingMoveControl = flickingMoveControl;
	}
	
	public void setImgPath(String[] imgPaths)
	{
		this.imgPaths = imgPaths;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setPrevImg(ImageView prev)
	{
		// Uses the current image as the given view's background; drawImgs must be set and index
		// must lie within it.
		prev.setBackgroundDrawable(drawImgs[this.index]);
	}

	public void setScaleType(String scaleType)
	{
		this.scaleType = scaleType;
	}

	public void setScroll(HorizontalScrollView scroll)
	{
		this.scrollView = scroll;
	}
	
	public void setScrollMoveWidth(int scrollMoveWidth)
	{
		this.scrollMoveWidth = scrollMoveWidth;
	}

	/**
	 * At exactly minZoom, the pan is cleared and swiping is allowed again. Every call fires
	 * onChange on the parent, including the clamps made while pinching.
	 */
	public void setZoom(float zoom)
	{
		this.zoom = zoom;
		if(this.zoom == this.minZoom) {
			zoomMoveX = 0.f;
			zoomMoveY = 0.f;
			flickingMoveControl = true;
		}
		parentGallery.fireEvent("onChange");
		invalidate();
	}

	public void setZoomRange(float minZoom, float maxZoom)
	{
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
	}

	public boolean touchEvent(MotionEvent event)
	{
		boolean result = false;
		
		// When the detector consumes the event, handling stops here, so none of the pinch or swipe
		// state below sees it.
		if(gestureDetector.onTouchEvent(event)) {
			return true;
		}
		
		// Pinch and pan are off when the zoom range is a single value.
		if(minZoom != maxZoom) { 
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				// getAction keeps the pointer index bits, so this case matches a second pointer
				// going down, while plain ACTION_POINTER_DOWN is index 0. Pointers with higher
				// indices match no case.
				case MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT):
					pointerCount++;
					
					if(pointerCount == 1 && event.getPointerCount() > 0) {
						isPinching = false;
						pointer0X = event.getX(0);
						pointer0Y = event.getY(0);
					}
					
					// A second pointer starts a pinch: its position and the starting distance are
					// kept, and swiping stops.
					if(pointerCount == 2 && event.getPointerCount() > 1)
					{
						isPinching = true;
						pointer1X = event.getX(1);
						pointer1Y = event.getY(1);
						 
						pinchStartDistance = distance(event, 0, 1);
						lastPinchDistance = pinchStartDistance;
						
						flickingMoveControl = false;
						
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT):
				// A cancel ends every pointer at once.
				case MotionEvent.ACTION_CANCEL:
					pointerCount = event.getAction() == MotionEvent.ACTION_CANCEL ? 0 : pointerCount - 1;
					if(pointerCount < 2) {
						pointer1X = -1;
						pointer1Y = -1;
					}
					
					if(pointerCount <= 0)
					{
						pointer0X = -1;
						pointer0Y = -1;
						isPinching = false;
						
						// onChange fires once the last pointer is up.
						parentGallery.fireEvent("onChange");
					}

					// Any release allows swiping again, but the check after the switch turns it
					// off while the zoom is above minZoom.
					flickingMoveControl = true;
					
					break;
				case MotionEvent.ACTION_MOVE:
					if(pointerCount > 1)  {
						if(isPinchGesture(event))
						{
							float oldZoom = zoom;
							
							float pp = distance(event, 0, 1);
							
							float difference = pp - lastPinchDistance;
							lastPinchDistance = pp;
							// Each pixel of change in finger distance adds 1/250 to the zoom, so
							// spreading the fingers by 50 pixels raises it by 0.2. Values out of
							// range are clamped through setZoom.
							zoom += difference / 250;
							
							if(zoom < minZoom)
								setZoom(minZoom);
							else if(zoom > maxZoom)
								setZoom(maxZoom);
							else {
								if(oldZoom != zoom)
									invalidate();
							}
							// Stops the parent from taking over the gesture during a pinch.
							getParent().requestDisallowInterceptTouchEvent(true);
							return true;
						}
					}
					
					// pan the zoomed image
					if(isPinching == false && flickingMoveControl == false) {
						// Adds the finger movement since the last event, divided by zoom and
						// scaled by 1.5: at zoom 2 a 20-pixel move pans by 15. The clamps below
						// keep the view centre plus the pan inside the view.
						zoomMoveX += (event.getX() - pointer0X) / zoom * 1.5;
						zoomMoveY += (event.getY() - pointer0Y) / zoom * 1.5;
						
						if(zoomMoveX + getWidth()/2 < 0) zoomMoveX = -getWidth()/2;
						if(zoomMoveX + getWidth()/2 > getWidth()) zoomMoveX = getWidth()/2;
						if(zoomMoveY + getHeight()/2 < 0) zoomMoveY = -getHeight()/2;
						if(zoomMoveY + getHeight()/2 > getHeight()) zoomMoveY = getHeight()/2;
						
						pointer0X = event.getX();
						pointer0Y = event.getY();
						
						invalidate();
					}
					break;
			}

			// While zoomed in, a one-finger drag pans instead of swiping.
			if(zoom > minZoom) {
				flickingMoveControl = false;
			}
		}
		
		if(event.getAction()==MotionEvent.ACTION_DOWN)
        {
			if(flickingMoveControl) {
				// Swipe state is reset only when swiping is allowed.
				swipeThreshold = getWidth() / 8;
	
				downTime = System.currentTimeMillis();
				
				dragOffset = 0;
				velocity = 1;
				
				downX = event.getX();
				downY = event.getY();
			}
        }
        else if(event.getAction()==MotionEvent.ACTION_MOVE)
        {
      	  	// A drag starts once horizontal travel exceeds 5 pixels and is larger than vertical
      	  	// travel.
      	  	if (!isDragging) {
          		final float diff = Math.abs(downX - event.getX());
          		final float diffY = Math.abs(downY - event.getY());
          		if (diff > 5 && diff > diffY) isDragging = true;
      	  	}
      	  	
      	  	if (isDragging) {
      	  		result = true;
		        if(flickingMoveControl) {
		            final int oldScrollX = dragOffset;
		            
		            final long timeNow = lastMoveTime;
		            lastMoveTime = System.currentTimeMillis();
		            
		            // Offset from the press point, divided by zoom.
		            dragOffset = (int)((event.getX()-downX) / zoom);
	
		            final int moveX = dragOffset - oldScrollX;
		            final long timeDiff = lastMoveTime - timeNow;
	
		            // Speed in pixels per millisecond since the previous move; anything that
		            // truncates to 0 counts as 1.
		            velocity = Math.abs(moveX/(float)timeDiff);
		            
		            if((int)velocity==0) velocity=1;
		            
		            // drag at half speed past the first or last image
		    		final boolean outOpt = 
		    			(index == 0 && dragOffset > 0) || 
		    			(index == drawImgs.length-1 && dragOffset < 0);
		
		    		if(outOpt) dragOffset /= 2;
		
		    		invalidate();
		            return true;  
		        }
      	  	}
        }
        else if(event.getAction() == MotionEvent.ACTION_UP ||
    			(event.getAction() == MotionEvent.ACTION_CANCEL))
    	{
        	// A press that never became a drag leaves the swipe state unchanged.
        	if (!isDragging) return result;
        	isDragging = false;
        	
            if(flickingMoveControl) {
            	result = true;
	            // Swiping stays off until a snap back below turns it on again, or enableFlickingOf
	            // is called.
	            if(flickingMoveControl) flickingMoveControl = false;
	            
	            // Speeds above 10 are capped to 5 before they scale the threshold. Width 400 gives
	            // 50, and a speed of 3 makes it 150.
	            if(velocity>10) velocity=5;
	            
	            swipeThreshold *= velocity;
	
	            long next;
	
	            upTime = System.currentTimeMillis();
	            
	            // How long the finger was down, in milliseconds.
	            next = upTime - downTime;
	    		
	    		// Zero and positive offsets take case 1, negative ones the default.
	    		switch(dragOffset < 0 ? 0 : 1)
	    		{
	    			case 1:
	    				// A rightward drag counts as small when it is up to half the width and
	    				// held at least 200 ms, or is 5 pixels or less. Small drags over 30 pixels
	    				// post 2, smaller ones snap back here, and others post 1. With width 400,
	    				// an offset of 150 held for 300 ms posts 2, while 250, or 150 in 150 ms,
	    				// posts 1.
	    				if((dragOffset <= getWidth() / 2 && next >= 200) || dragOffset <= 5)
		    				if(dragOffset > 30) {
		    					handler.sendEmptyMessage(2);
		    				} else {
		    			    	dragOffset = 0;
		    			    	
		    			        invalidate();
		    			        
		    		            flickingMoveControl = true;
		    				}
	    				else
	    					handler.sendEmptyMessage(1);
	    				break;
	            default:
	            	// Mirror of the case above for leftward drags, posting 3 or 0.
	            	if((dragOffset >= -getWidth() / 2 && next >= 200) || dragOffset >= -5)
	    				if(dragOffset < -30) {
	    					handler.sendEmptyMessage(3);
	    				} else {
	    			    	dragOffset = 0;
	    			    	
	    			        invalidate();
	    			        
	    		            flickingMoveControl = true;
	    				}
	            	else
	    				handler.sendEmptyMessage(0);
	            }
            }
    	} else result = false;
		
		return result;
	}
	
	/**
	 * Scrolls so the item two places before curIndex sits at the left edge: index 5 with a move
	 * width of 80 scrolls to 240, and indexes below 2 scroll to 0. The scroll animates only when
	 * the view is visible and not already animating.
	 */
	private void scrollToIndex(int curIndex)
	{
		curIndex = Math.max(curIndex - 2, 0);

		curIndex = curIndex * scrollMoveWidth;

		if (scrollView != null)
			if (scrollView.getVisibility() == View.VISIBLE && scrollView.getAnimation() == null)
				scrollView.smoothScrollTo(curIndex, 0);
			else
				scrollView.scrollTo(curIndex, 0);
	}

	/**
	 * True only with exactly two pointers whose distance has changed by more than the touch slop
	 * since the pinch began, and whose moves from their down positions have opposite signs, or are
	 * zero, on each axis.
	 */
	private boolean isPinchGesture(MotionEvent event) {
		if(minZoom == maxZoom || event.getPointerCount() != 2)
			return false;
		float curDistance = distance(event, 0, 1);
		
		float pxx = pointer0X - event.getX(0);
		float pyy = pointer0Y - event.getY(0);
		float pxx1 = pointer1X - event.getX(1);
		float pyy1 = pointer1Y - event.getY(1);
		
		// both pointers must move in opposite directions
		return (Math.abs(curDistance - pinchStartDistance) > touchSlop && pyy*pyy1 <= 0 && pxx*pxx1 <= 0);
	}
	
	/**
	 * Static accessors let other classes read and change private state. None of them calls
	 * invalidate, so changes show at the next draw.
	 */
	public static void setDragOffsetOf(final MOMLUIBaseGallery gallery, final int dX)
	{
		gallery.dragOffset = dX;
	}

	public static int getDragOffsetOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.dragOffset;
	}

	public static Drawable[] getDrawImgsOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.drawImgs;
	}

	public static int getIndexOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.index;
	}

	public static float getMaxZoomOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.maxZoom;
	}

	public static float getMinZoomOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.minZoom;
	}

	public static HorizontalScrollView getScrollViewOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.scrollView;
	}

	public static int getSwipeThresholdOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.swipeThreshold;
	}

	public static MOMLUIGallery getParentGalleryOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.parentGallery;
	}
	
	public static float getZoomOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.zoom;
	}

	public static void enableFlickingOf(final MOMLUIBaseGallery gallery)
	{
		gallery.flickingMoveControl = true;
	}

	public static MOMLContext getMomlContextOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.momlContext;
	}

	public static String[] getImgPathsOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.imgPaths;
	}

	public static ImgCache getImgCacheOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.imgCache;
	}

	public static Handler getHandlerOf(final MOMLUIBaseGallery gallery)
	{
		return gallery.handler;
	}

	public static void scrollToIndexOf(final MOMLUIBaseGallery gallery, final int targetIndex)
	{
		gallery.scrollToIndex(targetIndex);
	}

	public static void resetSwipeThreshold(final MOMLUIBaseGallery gallery)
	{
		// A fixed 50 pixels, unlike the width-based value set on each swipe press.
		gallery.swipeThreshold = 50;
	}

	public static void setIndexOf(final MOMLUIBaseGallery gallery, final int targetIndex)
	{
		gallery.index = targetIndex;
	}

}

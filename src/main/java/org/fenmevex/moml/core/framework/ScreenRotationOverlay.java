/*
 * Hides a screen rotation behind a snapshot. startRotation captures the owner's container as a
 * bitmap, rotates it to match the coming orientation and shows it inside a black, full-size
 * overlay above the container. finishRotation then waits delay milliseconds before
 * OverlayHideRunnable hides the root layout and runs the rotateScreen transition.
 * OverlayFinishRunnable is posted one transition duration later. The owner's rotating and
 * finishing flags gate each step.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class ScreenRotationOverlay implements RotationHandler {
	
	ScreenRotationOverlay(ScreenRotator owner) {
		super();
		this.owner = owner; 
		// Milliseconds between finishRotation and hiding the root layout.
		this.delay = 100;
		this.rotation = "0";
	}
	
	FrameLayout overlayLayout;
	FrameLayout snapshotLayout;
	ScreenRotator owner;
	/**
	 * Angle between the old and new orientation, kept as one of the strings "0", "90", "180" or
	 * "270".
	 */
	String rotation;
	ImageView snapshotView;
	private int delay;
	
	/**
	 * Clears both owner flags, hides the overlay and removes the snapshot layout from the
	 * container.
	 */
	private void resetOverlay() {
		this.owner.rotating = false;
	    this.owner.finishing = false;
	    if (this.overlayLayout != null) {
	    	this.overlayLayout.setVisibility(View.INVISIBLE);
	    	this.owner.getContainer().removeView(this.snapshotLayout);
	    }
	}
	
	@Override
	public final void finishRotation() {
		// The owner is notified before the check, so it is told even when no overlay rotation is
		// in progress.
		owner.onFinishRotation();
    	if (this.overlayLayout == null || !this.owner.rotating) return;
    	this.owner.rotating = false;
        this.owner.finishing = true;
        // With delay 100 and a transition duration of 300, the root is hidden at 100 ms and the
        // finish runnable runs at 400 ms.
        new Handler().postDelayed(new OverlayHideRunnable(this), this.delay);
        new Handler().postDelayed(new OverlayFinishRunnable(this), this.delay + this.owner.transitionDuration);
	}
	
	@Override
	public final void startRotation(int orientation) {
    	// A call made mid-rotation never starts another. It resets the overlay when exactly one
    	// flag is set, and returns unchanged when both are set.
    	if (this.owner.finishing || this.owner.rotating) {
    		if (this.owner.rotating && !this.owner.finishing) {
    			resetOverlay();
    		} else if (!this.owner.rotating && this.owner.finishing){
    			resetOverlay();
    		}
    		return;
    	}
    	
    	this.owner.rotating = true;
    	
		int width = owner.getContainer().getWidth();
		int height = owner.getContainer().getHeight();
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(owner.getContainer().getLayoutParams());
		param.gravity = Gravity.LEFT | Gravity.TOP;
		String tmpAngle = "0";
		
		// The angle comes from the orientation difference, with wrap-around. 0 to 1 or 3 to 0
		// gives 90, 0 to 3 or 1 to 0 gives 270, and 1 to 3 gives 180. A negative orientation
		// leaves 0.
		if (owner.orientation >= 0 && orientation >= 0) {
			if (Math.abs(owner.orientation - orientation) == 2) tmpAngle = "180"; 
			else if (orientation - owner.orientation == 1 || 
					orientation - owner.orientation == -3) tmpAngle = "90";
			else if (orientation - owner.orientation == -1 || 
					orientation - owner.orientation == 3) tmpAngle = "270";
		}
		rotation = tmpAngle;
		// Quarter turns swap width and height so the snapshot's box matches the rotated bitmap.
		if (rotation.equals("90") || rotation.equals("270")) { 
			param.height = width;
			param.width = height;				
		} else {
			param.height = height;
			param.width = width;				
		}
		
		if (rotation.equals("90")) param.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		else if (rotation.equals("270")) param.gravity = Gravity.BOTTOM | Gravity.LEFT;
		
		// The capture is taken before the overlay is added or shown in this call.
		Bitmap captured = ViewUtils.captureBitmap(owner.getContainer(), owner.getContainer().getWidth(), owner.getContainer().getHeight()); 

		if (this.snapshotLayout == null) {
			this.snapshotLayout = new FrameLayout(owner.getContainer().getContext());
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(owner.getContainer().getLayoutParams());
			layoutParam.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
			owner.getContainer().addView(this.snapshotLayout, layoutParam);
		}
		
		if (this.overlayLayout == null) {
			this.overlayLayout = new FrameLayout(owner.getContainer().getContext());
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(owner.getContainer().getLayoutParams());
			layoutParam.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
			this.overlayLayout.setBackgroundColor(0xff000000);
			this.snapshotView = new ImageView(owner.getContainer().getContext());
			this.overlayLayout.addView(this.snapshotView, param);
			owner.getContainer().addView(this.overlayLayout, layoutParam);
		} else {
			// Removing and adding the overlay again puts it last among the container's children,
			// so it is drawn on top.
			owner.getContainer().removeView(this.overlayLayout);
			this.snapshotView.setLayoutParams(param);
			owner.getContainer().addView(this.overlayLayout);
			this.overlayLayout.setVisibility(View.VISIBLE);
		}
		
		Matrix matrix = new Matrix();
		
		// The bitmap turns opposite to the angle: at 90 it is rotated by -90.
		if (rotation.equals("90")) matrix.postRotate(-90);
		else if (rotation.equals("270")) matrix.postRotate(90);
		else if (rotation.equals("180")) matrix.postRotate(180);

		// The source is the full container size with filtering on. For quarter turns the result
		// has width and height swapped, which fits the swapped layout params.
		Bitmap rotatedCaptured = Bitmap.createBitmap(captured, 0, 0, width, height, matrix, true);
		
		BitmapDrawable drawable = new BitmapDrawable(rotatedCaptured);
		
		this.snapshotView.setImageDrawable(drawable);
	}
}

/*
 * Hosts one MOMLView as the activity's content. onCreate builds the view, loadApplication forwards
 * to it, and onDestroy tears it down before the activity ends. Configuration changes drive the
 * view's rotator.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewTreeObserver;

/**
 * An activity that shows a MOMLView.
 */
public class MOMLFragmentActivity extends Activity implements IMOMLBaseActivityProxy {
	private MOMLView momlView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		momlView = new MOMLView(this);
		setContentView(momlView);
	}

	@Override
	public MOMLView getMomlView() {
		return momlView;
	}

	public void loadApplication(String assetPath) {
		momlView.loadApplication(assetPath);
	}

	/** Starts a rotation when the display rotation changed and finishes it once the view is laid out again. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Nothing happens if loadApplication has not yet made the rotator, or if startRotation
		// reports no rotation to run. In both cases no layout listener is added.
		if (momlView.rotator == null || !momlView.rotator.startRotation(getWindowManager().getDefaultDisplay().getRotation())) return;
		momlView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed first, so finishRotation runs on the first layout pass
				// only.
				momlView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				momlView.rotator.finishRotation();
			}
		});
	}

	@Override
	protected void onDestroy() {
		momlView.destroy();
		super.onDestroy();
	}
}

package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

final class ViewUtils {
	private ViewUtils() {
	}

	static Bitmap captureBitmap(View view, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Runs a transition from one view to another. Only "rotateScreen" is known: its properties are
	 * the angle followed by "duration=" and the milliseconds. The from view turns by the angle and
	 * fades out over the to view, which is shown. The layer and the listener are not used by it.
	 */
	static void runTransition(String name, String props, View layer, View from, View to, Object listener) {
		if (!"rotateScreen".equals(name)) return;
		int i = props.indexOf("duration=");
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new RotateAnimation(0, Float.parseFloat(props.substring(0, i)),
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1, 0));
		set.setDuration(Long.parseLong(props.substring(i + 9)));
		to.setVisibility(View.VISIBLE);
		from.startAnimation(set);
	}
}

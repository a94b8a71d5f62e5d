/*
 * Tests ScreenRotator, which MOMLView keeps as its rotator, through configuration changes on the
 * main activity. In the default mode a turn covers the view with an overlay holding a rotated
 * snapshot; by 50 ms the rotator is finishing, and within a second the overlay is hidden again. A
 * second turn midway resets that state. In "animation" mode a turn animates the root frame layout
 * instead, and a change without rotation starts nothing. start returns the view's rotator after
 * setup, and turn sets the display rotation and the matching orientation before the configuration
 * change.
 */
package org.fenmevex.moml.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;

import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

import com.jalnovex.pbkv.axmg1.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreenRotationTest {
	private ActivityController<MainActivity> controller;
	private MOMLView view;

	private ScreenRotator start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle(100);
		view = controller.get().getMomlView();
		return view.rotator;
	}

	private void turn(int rotation) {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		// Odd rotations, 1 and 3, count as landscape; 0 and 2 count as portrait.
		config.orientation = rotation % 2 == 1 ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void overlayShowsRotatedSnapshotThenCleansUp() {
		ScreenRotator rotator = start();
		View root = view.getRoot().getFrameLayout();
		int width = view.getWidth(), height = view.getHeight();
		turn(1);
		assertTrue(rotator.rotating);
		FrameLayout overlay = (FrameLayout) view.getChildAt(view.getChildCount() - 1);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		BitmapDrawable snapshot = (BitmapDrawable) ((ImageView) overlay.getChildAt(0)).getDrawable();
		// The snapshot's sides are swapped: a 480x800 view gives an 800x480 image.
		assertEquals(height, snapshot.getBitmap().getWidth());
		assertEquals(width, snapshot.getBitmap().getHeight());
		idle(50);
		assertTrue(rotator.finishing);
		assertEquals(1, rotator.orientation);
		idle(1000);
		// The overlay ran exactly one animation before it was hidden.
		assertEquals(1, shadowOf(overlay).getAnimations().size());
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertEquals(View.VISIBLE, root.getVisibility());
		// The child count is back to 2 with the overlay hidden.
		assertEquals(2, view.getChildCount());
		assertFalse(rotator.rotating || rotator.finishing);
	}

	@Test
	public void turnDuringOverlayRotationResetsIt() {
		ScreenRotator rotator = start();
		turn(1);
		// A second turn during the overlay clears both flags at once and still ends at orientation
		// 2.
		turn(2);
		assertFalse(rotator.rotating || rotator.finishing);
		idle(1000);
		assertEquals(View.INVISIBLE, view.getChildAt(view.getChildCount() - 1).getVisibility());
		assertEquals(2, rotator.orientation);
		assertFalse(rotator.rotating || rotator.finishing);
	}

	@Test
	public void animationTurnsViewBackThenEnds() {
		start();
		// Replaces the default rotator with one in animation mode.
		ScreenRotator rotator = view.rotator = new ScreenRotator(view, "animation");
		Configuration keyboard = new Configuration(controller.get().getResources().getConfiguration());
		// YES plus NO minus the current value swaps the two, so NO (1) becomes YES (2), giving a
		// configuration change without any rotation.
		keyboard.keyboardHidden = Configuration.KEYBOARDHIDDEN_YES + Configuration.KEYBOARDHIDDEN_NO - keyboard.keyboardHidden;
		controller.configurationChange(keyboard);
		assertFalse(rotator.rotating);
		assertNull(view.getRoot().getFrameLayout().getAnimation());
		turn(3);
		// In animation mode a turn sets rotating and finishing together.
		assertTrue(rotator.rotating && rotator.finishing);
		assertNotNull(view.getRoot().getFrameLayout().getAnimation());
		idle(1000);
		assertFalse(rotator.rotating || rotator.finishing);
		assertEquals(3, rotator.orientation);
	}
}

/*
 * Checks that SlideShowImageView stops advancing its slides while it is detached from a window and
 * starts again once it is attached.
 */
package com.lanmetra.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;

import androidhost.HttpClientTestRunner;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HttpClientTestRunner.class)
public class SlideShowImageViewTest {

	@Test
	public void aDetachedSlideShowWaitsUntilItIsAttachedAgain() {
		// A started activity gives the frame a window, so adding and removing the view attaches
		// and detaches it.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(screen);
		screen.setContentView(frame);
		SlideShowImageView show = new SlideShowImageView(screen, null);
		frame.addView(show);
		show.addBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Two bitmaps are needed so that there is a next slide to switch to.
		show.addBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		ImageSwitcher switcher = (ImageSwitcher) show.getChildAt(0);

		frame.removeView(show);
		// Ten seconds of main-looper time pass while the view is detached. The displayed child
		// must still be the first one.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(0, switcher.getDisplayedChild());

		frame.addView(show);
		// The same span after reattaching is expected to advance the switcher to the second
		// bitmap, index 1.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(1, switcher.getDisplayedChild());
	}
}

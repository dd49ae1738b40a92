/*
 * Lays out a SlipButton by hand and feeds it touch events. Two setCheck calls must reach the
 * OnChangedListener zero times. A drag to the right and a drag back to the left must reach it
 * twice, first with true and then with false.
 */
package com.example.hisense_ac_client_v2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings tab's switches: a slide tells the listener, showing the AC's state with setCheck
 * does not (or showNewSettings would send commands back).
 */
@RunWith(RobolectricTestRunner.class)
public class SlipButtonTest {

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// The y is half the height, so each touch lands inside the view and only x varies between
		// calls.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void slideTellsListenerButSetCheckDoesNot() {
		SlipButton button = new SlipButton(RuntimeEnvironment.getApplication());
		// Measured and laid out by hand because the view is attached to no window; otherwise its
		// width stays 0 and every touch x below collapses to the same point.
		button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
		// A width above 2 keeps x=1, the middle and width-1 distinct and inside the view.
		assertTrue(button.getWidth() > 2);
		final List<Boolean> heard = new ArrayList<Boolean>();
		button.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				heard.add(CheckState);
			}
		});

		button.setCheck(true);
		button.setCheck(false);
		assertEquals(0, heard.size());

		// The first gesture goes down at x=1, moves through the middle and lifts at width-1, which
		// is expected to be heard as true. The second presses at width-1 and lifts at x=1, which
		// is expected to be heard as false.
		touch(button, MotionEvent.ACTION_DOWN, 1);
		touch(button, MotionEvent.ACTION_MOVE, button.getWidth() / 2f);
		touch(button, MotionEvent.ACTION_UP, button.getWidth() - 1);
		touch(button, MotionEvent.ACTION_DOWN, button.getWidth() - 1);
		touch(button, MotionEvent.ACTION_UP, 1);
		assertEquals(2, heard.size());
		assertTrue(heard.get(0));
		assertTrue(!heard.get(1));
	}
}

/*
 * A horizontal AbsSeekBar made to stand upright. Size callbacks and measure specs are handed to
 * the base class with width and height swapped, and the canvas is rotated before drawing. Touches
 * are turned from the Y coordinate into progress. Every change, from code or touch, passes through
 * changeProgress, which repositions the thumb and calls the listener only when the value really
 * moved.
 */
package com.example.hisense_ac_client_v2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

/**
 * A seek bar standing upright: 0 at the bottom, the max (140, the thermometers' scale) at the top.
 * Its listener hears every change of progress, fromUser true for touches.
 */
public class VerticalSeekBar extends AbsSeekBar {
	private OnSeekBarChangeListener mOnSeekBarChangeListener;

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar vBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar vBar);

		void onStopTrackingTouch(VerticalSeekBar vBar);
	}

	public VerticalSeekBar(Context context) {
		this(context, null);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMax(140);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mOnSeekBarChangeListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Swapped so the base class lays its track along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs swapped and then swaps the result back, so the track's length
		// becomes the view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// Turning by -90 degrees and shifting by the height maps the base class's horizontal
		// drawing onto the upright view.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		changeProgress(progress, false);
	}

	private void changeProgress(int progress, boolean fromUser) {
		int old = getProgress();
		super.setProgress(progress);
		// 横向的滑块位置按竖向的尺寸重新计算
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		// Compares with the value before the set. Setting the same value, or one the base class
		// clamps back to it, fires no callback.
		if (getProgress() != old && mOnSeekBarChangeListener != null) {
			mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStartTrackingTouch(this);
			}
			// Y grows downwards, so the value is inverted. With max 140 and height 280, a touch at
			// y 70 gives 140 - 35 = 105. Points beyond the ends are clamped by the base class.
			changeProgress(getMax() - (int) (getMax() * event.getY() / getHeight()), true);
			break;
		case MotionEvent.ACTION_MOVE:
			changeProgress(getMax() - (int) (getMax() * event.getY() / getHeight()), true);
			break;
		case MotionEvent.ACTION_UP:
			changeProgress(getMax() - (int) (getMax() * event.getY() / getHeight()), true);
			setPressed(false);
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStopTrackingTouch(this);
			}
			break;
		// Cancel ends tracking but keeps the progress the last move set.
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStopTrackingTouch(this);
			}
			break;
		}
		// True for every action while enabled, so the view receives the rest of the gesture.
		return true;
	}
}

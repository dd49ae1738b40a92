package com.example.hisense_ac_client_v2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.hisense_ac_client_v2.R;

/**
 * A slide switch: the knob is dragged to the right half (on) or the left half (off). Only the
 * user's slides tell the listener; setCheck just shows a state.
 */
public class SlipButton extends View {
	private boolean nowChoose = false;//开关状态
	private boolean onSlip = false;//正在滑动
	private boolean isForce = false;//程序设定的状态压过正在进行的滑动
	private float nowX;
	private OnChangedListener changedListener;
	private Bitmap bg_on, bg_off, slip_btn;
	private Paint paint = new Paint();

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Each instance decodes its own bitmaps and keeps them for the life of the view.
		bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.split_left_1);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.split_right_1);
		slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.split_1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed to the background bitmap, and the layout specs are ignored.
		setMeasuredDimension(bg_on.getWidth(), bg_on.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: width 100, knob 40. A finger at x=30 puts the knob at left 10; at x=90, left 70
		// is clamped to 60. The background switches at x=50.
		float x = onSlip && !isForce ? nowX : (nowChoose ? getWidth() : 0);
		canvas.drawBitmap(x < getWidth() / 2 ? bg_off : bg_on, 0, 0, paint);
		float left = x - slip_btn.getWidth() / 2;
		if (left < 0) {
			left = 0;
		} else if (left > getWidth() - slip_btn.getWidth()) {
			left = getWidth() - slip_btn.getWidth();
		}
		canvas.drawBitmap(slip_btn, left, 0, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onSlip = true;
			isForce = false;
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			// A forced state stands even when the slide ends on the other half.
			if (!isForce) {
				// The state is decided by where the finger lifts, not by how far it moved, so a
				// tap on the right half turns the switch on.
				boolean choose = event.getX() >= getWidth() / 2;
				if (choose != nowChoose) {
					nowChoose = choose;
					if (changedListener != null) {
						changedListener.OnChanged(nowChoose);
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled slide changes nothing.
			onSlip = false;
			break;
		}
		invalidate();
		return true;
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		changedListener = listener;
	}

	/**
	 * Shows the state without telling the listener.
	 */
	public void setCheck(boolean isChecked) {
		nowChoose = isChecked;
		invalidate();
	}

	/**
	 * With force the knob shows the set state even while a slide is going on, and that slide
	 * changes nothing when it ends; the next touch clears it.
	 */
	public void setForce(boolean force) {
		isForce = force;
	}

	public void show() {
		invalidate();
	}
}

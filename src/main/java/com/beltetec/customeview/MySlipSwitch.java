/*
 * Draws a bitmap slide switch and turns touches into an on/off state. Touch handling stores the
 * finger's x in currentX, setCurrentX clamps it into the knob offset preX, and onDraw paints the
 * knob there while slipping, or at a fixed rest spot otherwise. On release the state snaps by
 * comparing x with half the track width, and the listener is called only when that differs from
 * the last reported state. setSlipSwitchImg must run before measuring, drawing or touching, since
 * all three read its bitmaps.
 */
package com.beltetec.customeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class MySlipSwitch extends View implements OnTouchListener {

	private Bitmap switch_on;// 开背景图片
	private Bitmap switch_off;// 关背景图片
	private Bitmap switch_btn;// 滑动的按钮
	float preX;
	boolean switchState;
	private float downX, downY;
	private Rect rect_on, rect_off;
	private OnMySlipSwitchListener listener;
	boolean slipping;
	float currentX;
	/**
	 * Last reported state. Because it starts true, the first release on the off half fires the
	 * callback; setSlipState leaves it unchanged.
	 */
	boolean preSwitchState = true;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		setOnTouchListener(this);
	}
	// 设置开关状态，初始化开关
	public void setSlipState(boolean state) {
		this.switchState = state;
	}
	// 设置背景图片
	public void setSlipSwitchImg(int res_switch_on, int res_switch_off,
			int res_btn) {
		switch_on = BitmapFactory.decodeResource(getResources(), res_switch_on);
		switch_off = BitmapFactory.decodeResource(getResources(),
				res_switch_off);
		switch_btn = BitmapFactory.decodeResource(getResources(), res_btn);

		// 开关时滑动按钮的Rect区域
		rect_off = new Rect(6, 0, switch_btn.getWidth(), switch_btn.getHeight());
		// Resting knob spots keep a 6 px inset: with a 100 px track and 40 px knob, off sits at x
		// 6 and on at x 54.
		rect_on = new Rect(switch_on.getWidth() - switch_btn.getWidth() - 6, 0,
				switch_on.getWidth(), switch_btn.getHeight());

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.e("drow", "touch");
		downX = event.getX();
		downY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			Log.i("draw.................", "up~~~\u951f\u65a4\u62f7");
			slipping = false;
			// Integer half width splits the track: with width 100, releasing at x 49.9 gives off
			// and x 50 gives on.
			if (currentX < (switch_on.getWidth() / 2))
				switchState = false;
			else
				switchState = true;
			//状态发生改变时，执行回调函数
			if (preSwitchState != switchState) {
				listener.OnMySwitch(switchState);
				preSwitchState = switchState;
			}
			break;
			case MotionEvent.ACTION_DOWN:
				// Only presses inside the track bitmap start a slide; others return false before
				// any redraw.
				if (event.getX() >= 0
						&& event.getX() <= switch_on.getWidth()
						&& event.getY() >= 0
						&& event.getY() <= switch_on.getWidth()) {
					currentX = downX;
					slipping = true;
					currentX = event.getX();
				} else
					return false;
				break;
			default:
				break;
			}
		// Every accepted event re-clamps the knob position from currentX, then redraws.
		setCurrentX();
		invalidate();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(switch_on.getWidth(), switch_on.getHeight());
	}

	protected void onDraw(Canvas canvas) {
		Log.i("draw.................", "drowing~~~\u951f\u65a4\u62f7");
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		canvas.drawBitmap(switch_on, matrix, paint);
		if (slipping) {
			canvas.drawBitmap(switch_btn, preX, (switch_on.getHeight() - switch_btn.getHeight()) / 2, paint);
		} else {
			if (switchState) {
				canvas.drawBitmap(switch_btn, rect_on.left, (switch_on.getHeight() - switch_btn.getHeight()) / 2, paint);
			} else{
				canvas.drawBitmap(switch_btn, rect_off.left, (switch_on.getHeight() - switch_btn.getHeight()) / 2, paint);
			}
		}
	}
	// 设置监听器的函数
	public void setOnSlipSwitchListner(OnMySlipSwitchListener listener) {
		this.listener = listener;
	}
	public interface OnMySlipSwitchListener {
		public abstract void OnMySwitch(boolean wSwitch);
	}
	/**
	 * Centers the knob on the finger but keeps it inside the track: with a 100 px track and 40 px
	 * knob, x 10 gives 0, x 50 gives 30 and x 90 gives 60.
	 */
	private void setCurrentX() {
		if (currentX < switch_btn.getWidth() / 2) {
			preX = 0;
		} else if (currentX > switch_on.getWidth() - switch_btn.getWidth() / 2) {
			preX = switch_on.getWidth() - switch_btn.getWidth();
		} else {
			preX = currentX - switch_btn.getWidth() / 2;
		}
	}
}

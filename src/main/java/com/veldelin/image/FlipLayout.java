/*
 * Wraps its children in a frame that first shows every touch to a GestureDetector and then passes
 * the touch on, so the children still scroll and zoom. A mostly horizontal fling calls onFlingLeft
 * or onFlingRight on the listener given to setOnFlingListener, and a single tap calls onTap. With
 * no listener set, nothing is reported.
 */
package com.veldelin.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Reports horizontal flings and taps on its content to a listener. The touches still reach the
 * children, so the pictures keep their own zoom and scroll.
 */
public class FlipLayout extends FrameLayout {

	public interface OnFlingListener {
		boolean onFlingRight();

		boolean onFlingLeft();

		boolean onTap();
	}

	private OnFlingListener mListener;
	private GestureDetector mGestureDetector;

	public FlipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A null e1 leaves no start point to measure the fling from, so the fling is
				// ignored.
				if (mListener == null || e1 == null) {
					return false;
				}
				// Only a mostly horizontal fling counts. Moving the finger to the left asks for
				// the next picture.
				float dx = e2.getX() - e1.getX();
				// A tie counts as horizontal: dx of -80 with a vertical move of 80 still flings
				// left.
				if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				return dx < 0 ? mListener.onFlingLeft() : mListener.onFlingRight();
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return mListener != null && mListener.onTap();
			}
		});
	}

	public void setOnFlingListener(OnFlingListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is dropped, so the children always get the event too and the
		// return value is theirs.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}

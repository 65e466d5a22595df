/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout, which no reachable registry serves:
 * a downward drag past half its height, while its attacher is enabled and not refreshing, starts
 * one refresh; otherwise touches pass to its children untouched. Only the members Classy Move
 * calls are here.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

	private PullToRefreshAttacher mAttacher;
	private PullToRefreshAttacher.OnRefreshListener mListener;
	private final int mTouchSlop;
	private float mDownY;
	private boolean mPulling = false;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPullToRefreshAttacher(PullToRefreshAttacher attacher,
			PullToRefreshAttacher.OnRefreshListener listener) {
		mAttacher = attacher;
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mAttacher == null || !mAttacher.canPull()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mPulling = event.getPointerCount() == 1 && event.getY() - mDownY > mTouchSlop;
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPulling || mAttacher == null || !mAttacher.canPull()) {
			return false;
		}
		float threshold = getHeight() / 2f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float pulled = event.getY() - mDownY;
			if (pulled >= threshold) {
				mPulling = false;
				mAttacher.startRefresh(this, mListener);
			} else {
				mAttacher.onPulled();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			mAttacher.onPullEnded();
			break;
		}
		return true;
	}
}

/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshAttacher (0.8-era API), which no reachable
 * registry serves. It keeps the pull state of one activity: enabled, refreshing, the listener of
 * the view being pulled, and the header transformer that shows the pull and refreshing texts.
 * Only the members Classy Move calls are here.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.view.View;

public class PullToRefreshAttacher {

	public interface OnRefreshListener {
		public void onRefreshStarted(View view);
	}

	/** Shows the state of a pull in the header. */
	public static abstract class HeaderTransformer {
		public abstract void onPulled();

		public abstract void onRefreshStarted();

		public abstract void onReset();
	}

	private final HeaderTransformer mHeaderTransformer;
	private boolean mEnabled = true;
	private boolean mRefreshing = false;

	protected PullToRefreshAttacher(HeaderTransformer headerTransformer) {
		mHeaderTransformer = headerTransformer;
	}

	public HeaderTransformer getHeaderTransformer() {
		return mHeaderTransformer;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/** Ends the refresh that a pull started; the next pull can start another. */
	public void setRefreshComplete() {
		mRefreshing = false;
		mHeaderTransformer.onReset();
	}

	boolean canPull() {
		return mEnabled && !mRefreshing;
	}

	void onPulled() {
		mHeaderTransformer.onPulled();
	}

	void onPullEnded() {
		if (!mRefreshing) {
			mHeaderTransformer.onReset();
		}
	}

	void startRefresh(View view, OnRefreshListener listener) {
		mRefreshing = true;
		mHeaderTransformer.onRefreshStarted();
		listener.onRefreshStarted(view);
	}
}

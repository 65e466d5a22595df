/*
 * Stand-in for ActionBar-PullToRefresh's AbsDefaultHeaderTransformer, which no reachable registry
 * serves: its header shows the pull text while pulling and the refreshing text while refreshing.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.view.View;
import android.widget.TextView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class AbsDefaultHeaderTransformer extends PullToRefreshAttacher.HeaderTransformer {

	private final TextView mHeader;
	private CharSequence mPullText = "";
	private CharSequence mRefreshingText = "";
	private boolean mRefreshing = false;

	AbsDefaultHeaderTransformer(TextView header) {
		mHeader = header;
	}

	public void setPullText(CharSequence pullText) {
		mPullText = pullText;
		if (mHeader.getVisibility() == View.VISIBLE && !mRefreshing) {
			mHeader.setText(pullText);
		}
	}

	public void setRefreshingText(CharSequence refreshingText) {
		mRefreshingText = refreshingText;
		if (mRefreshing) {
			mHeader.setText(refreshingText);
		}
	}

	@Override
	public void onPulled() {
		mHeader.setText(mPullText);
		mHeader.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshStarted() {
		mRefreshing = true;
		mHeader.setText(mRefreshingText);
		mHeader.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReset() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}
}

/*
 * Stand-in for ActionBar-PullToRefresh's ActionBarSherlock extra, which no reachable registry
 * serves: get(Activity) makes an attacher whose header sits at the top of the activity's window.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

	private PullToRefreshAttacher(AbsDefaultHeaderTransformer headerTransformer) {
		super(headerTransformer);
	}

	public static PullToRefreshAttacher get(Activity activity) {
		TextView header = new TextView(activity);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(TextView.GONE);
		((ViewGroup) activity.getWindow().getDecorView()).addView(header, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		return new PullToRefreshAttacher(new AbsDefaultHeaderTransformer(header));
	}
}

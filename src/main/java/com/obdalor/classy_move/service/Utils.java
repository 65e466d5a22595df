/*
 * Applies the app theme; call it before the activity sets its content view.
 */
package com.obdalor.classy_move.service;

import android.app.Activity;

import com.obdalor.classy_move.R;

public class Utils {

	public static void onActivityCreateSetTheme(Activity activity) {
		activity.setTheme(R.style.AppTheme);
	}
}

package com.obdalor.classy_move.service;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * The sliding-menu activity with its title; the home button toggles the left menu
 * (the subclass handles android.R.id.home).
 */
public class BaseActivity extends SlidingFragmentActivity {

	private final int mTitleRes;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}

/*
 * A yes/no dialog without a title. Yes calls the menu fragment to shut the PC down, and either
 * button closes the dialog.
 */
package com.obdalor.classy_move.service;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obdalor.classy_move.R;
import com.obdalor.classy_move.visual.SecondMenuFragment;

/**
 * Asks before the PC is shut down.
 */
public class ShutdownDialog extends Dialog implements View.OnClickListener {

	private final SecondMenuFragment fragment;

	public ShutdownDialog(Activity activity, SecondMenuFragment fragment) {
		super(activity);
		this.fragment = fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shutdown_dialog);
		findViewById(R.id.btYes).setOnClickListener(this);
		findViewById(R.id.btNo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btYes) {
			fragment.shutdownPC();
		}
		// Runs for both buttons, and for Yes it runs after shutdownPC returns.
		dismiss();
	}
}

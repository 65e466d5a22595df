package com.obdalor.classy_move.visual;

import android.app.Activity;
import android.os.Bundle;

import com.obdalor.classy_move.R;

/**
 * How to connect and the gestures; Back closes it.
 */
public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}

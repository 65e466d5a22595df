/*
 * Builds the settings screen and binds two spinners and a checkbox to one preferences file. Each
 * control starts from the saved value and commits on every change. The interval spinner maps
 * positions to values from a resource array, while touch speed stores the raw position.
 */
package com.obdalor.classy_move.visual;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.obdalor.classy_move.R;

/**
 * Touch speed (TOUCH_SPEED, an index), move interval (INTERVAL, ms, 0 = real time) and help at
 * start (HELP, 0 = show at every start), read from and saved to mysettings.
 */
public class SettingsFragment extends Fragment {

	/**
	 * Assigned in onCreateView before any listener is attached.
	 */
	SharedPreferences mSettings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings, container, false);
		mSettings = getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);

		Spinner spTouchSpeed = (Spinner) view.findViewById(R.id.spTouchSpeed);
		spTouchSpeed.setSelection(mSettings.getInt("TOUCH_SPEED", 0));
		// A Spinner also fires onItemSelected for its initial selection after layout, so the shown
		// value gets saved once.
		spTouchSpeed.setOnItemSelectedListener(new Selected() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				mSettings.edit().putInt("TOUCH_SPEED", position).commit();
			}
		});

		final int[] intervals = getResources().getIntArray(R.array.move_interval_values);
		Spinner spInterval = (Spinner) view.findViewById(R.id.spInterval);
		// If the saved value is not in the array, the spinner stays on its first item. The default
		// 3 selects whichever position holds 3.
		int interval = mSettings.getInt("INTERVAL", 3);
		for (int i = 0; i < intervals.length; i++) {
			if (intervals[i] == interval) {
				spInterval.setSelection(i);
			}
		}
		spInterval.setOnItemSelectedListener(new Selected() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Stores the value, not the index: with an array {0, 50, 100}, position 2 saves
				// 100.
				mSettings.edit().putInt("INTERVAL", intervals[position]).commit();
			}
		});

		CheckBox cbHelp = (CheckBox) view.findViewById(R.id.cbHelp);
		// Checked maps to 0, and the default of 1 leaves the box unchecked on a fresh install.
		cbHelp.setChecked(mSettings.getInt("HELP", 1) == 0);
		cbHelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				mSettings.edit().putInt("HELP", checked ? 0 : 1).commit();
			}
		});
		return view;
	}

	/**
	 * Ignores onNothingSelected, so each spinner overrides only onItemSelected.
	 */
	abstract static class Selected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}

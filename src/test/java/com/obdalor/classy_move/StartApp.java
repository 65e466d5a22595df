/*
 * Builds the launcher activity through Robolectric's create, start, resume and visible steps, then
 * prints what the first screen holds: the action bar title, the fragments in the content and
 * right-menu frames, each left-menu row's text and the action bar's home flag and items. It
 * asserts nothing, so it reports rather than checks.
 */
package com.obdalor.classy_move;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.obdalor.classy_move.visual.ClassyMoveFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the launcher activity as Android does and prints what the screen shows.
 * Not part of the suite; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		ClassyMoveFragmentActivity activity = Robolectric.buildActivity(ClassyMoveFragmentActivity.class)
				.create().start().resume().visible().get();
		System.out.println("title: " + activity.getSupportActionBar().getTitle());
		System.out.println("content: " + activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName());
		System.out.println("right menu: " + activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two).getClass().getSimpleName());
		ListView leftMenu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		// getView with a null convertView inflates a fresh row for each position, so every entry
		// prints even if the ListView has not laid that row out.
		for (int i = 0; i < leftMenu.getAdapter().getCount(); i++) {
			View row = leftMenu.getAdapter().getView(i, null, leftMenu);
			System.out.println("left menu: " + ((TextView) row.findViewById(R.id.item_text)).getText());
		}
		// The mask tests the one home-as-up bit, whatever other display options are set.
		if ((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
			System.out.println("action bar: home (toggles the left menu)");
		}
		// A fresh MenuBuilder filled by the activity's own onCreateOptionsMenu lists the items the
		// activity adds at this moment, with no framework menu involved.
		MenuBuilder items = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(items);
		for (int i = 0; i < items.size(); i++) {
			System.out.println("action bar: " + items.getItem(i).getTitle());
		}
		if (items.size() == 0) {
			System.out.println("action bar: no items until a PC is connected");
		}
	}
}

package com.obdalor.classy_move;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
		System.out.println("content: " + activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			System.out.println("left menu: " + ((TextView) row.findViewById(R.id.item_text)).getText());
		}
	}
}

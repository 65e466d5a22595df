/*
 * Robolectric tests of how the main activity launches. The first launch starts the Help activity
 * and fills the content frame with the touchpad and the second menu frame with its menu. The left
 * menu lists five entries and stays hidden until the home item is selected. A later launch, after
 * the first activity has been destroyed, starts no Help activity.
 */
package com.obdalor.classy_move.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.obdalor.classy_move.R;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartOpensHelpOverTheTouchpadWithBothMenus() {
		start();
		// getNextStartedActivity takes the oldest queued intent, so this is the first activity the
		// launch started.
		assertEquals(Help.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TouchPadFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two) instanceof SecondMenuFragment);
		ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		String[] entries = { "Touchpad", "PC list", "Shake mode", "Wheel mode", "Settings" };
		assertEquals(entries.length, menu.getAdapter().getCount());
		for (int i = 0; i < entries.length; i++) {
			// Passing null as convertView makes the adapter build each row afresh, and item_text
			// holds the row's label.
			TextView text = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.item_text);
			assertEquals(entries[i], text.getText().toString());
		}
		// The left menu starts hidden, and selecting home is what shows it.
		assertFalse(activity.findViewById(R.id.menu_frame).isShown());
		select(android.R.id.home);
		assertTrue(activity.findViewById(R.id.menu_frame).isShown());
	}

	@Test
	public void laterStartsOpenNoHelp() {
		start();
		// Takes the first launch's Help intent off the queue before that activity is ended.
		shadowOf(activity).getNextStartedActivity();
		controller.pause().stop().destroy();
		start();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

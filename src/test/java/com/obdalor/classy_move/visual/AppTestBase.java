package com.obdalor.classy_move.visual;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.obdalor.classy_move.R;
import com.obdalor.classy_move.service.Computer;
import com.obdalor.classy_move.service.DESCryptoProvider;
import com.obdalor.classy_move.service.Server;

import java.net.NetworkInterface;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pcserver.PcServer;

/** Starts the app as Android does, with the PC-server stand-in as its peer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	ActivityController<ClassyMoveFragmentActivity> controller;
	ClassyMoveFragmentActivity activity;
	PcServer pc;

	/** The search broadcasts: it may run only in test.sh's private network namespace. */
	@BeforeClass
	public static void privateNetworkOnly() throws Exception {
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			assertTrue("run the tests through ./test.sh, not on " + nif.getName(),
					!nif.isUp() || nif.isLoopback() || nif.getName().matches("veth0|veth1"));
		}
	}

	@Before
	public void resetApp() {
		// the refresh item blinks for ever: frames run only as idle() moves the clock on
		ShadowChoreographer.setPaused(true);
		Computer.getInstance().init();
		ClassyMoveFragmentActivity.mTcpClient = null;
		ClassyMoveFragmentActivity.boolKeyboard = false;
	}

	@After
	public void stopAll() {
		if (activity != null) {
			activity.disconnect(true);
			controller.pause().stop().destroy();
		}
		if (pc != null) {
			pc.stop();
		}
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
	}

	static void storeServers(String list) {
		settings().edit().putString("servers", DESCryptoProvider.encrypt(list)).commit();
	}

	static void storeGlobal(String list) {
		settings().edit().putString("globalservers", DESCryptoProvider.encrypt(list)).commit();
	}

	static List<String> names(List<Server> servers) {
		List<String> names = new ArrayList<String>();
		for (Server server : servers) {
			names.add(server.getName());
		}
		return names;
	}

	ClassyMoveFragmentActivity start() {
		controller = Robolectric.buildActivity(ClassyMoveFragmentActivity.class).create().start().resume().visible();
		activity = controller.get();
		idle();
		return activity;
	}

	PcServer pc(String... options) throws Exception {
		pc = new PcServer(options).start();
		return pc;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void until(Callable<Boolean> condition) throws Exception {
		until(condition, 15000);
	}

	/** Runs the main looper until the condition holds. */
	static void until(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	static void toast(final String text) throws Exception {
		until(() -> ShadowToast.getTextOfLatestToast() != null && text.equals(ShadowToast.getTextOfLatestToast().trim()));
	}

	/** Dispatches a touch of one finger at each x, y pair. */
	static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** One finger down on the touchpad, then 10 px to the right. */
	void drag() {
		View ptr = activity.findViewById(R.id.ptr_layout);
		touch(ptr, MotionEvent.ACTION_DOWN, 100, 100);
		touch(ptr, MotionEvent.ACTION_MOVE, 110, 100);
	}

	void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		touch(view, MotionEvent.ACTION_UP, 5, 5);
	}

	/** Two fingers down on the touchpad, then both moved to y. */
	void twoFingers(float y) {
		View ptr = activity.findViewById(R.id.ptr_layout);
		touch(ptr, MotionEvent.ACTION_DOWN, 100, 100);
		touch(ptr, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
		touch(ptr, MotionEvent.ACTION_MOVE, 100, y, 150, y);
	}

	/** A drag of 10 px (at touch speed 1), a tap and a two-finger scroll reach the PC. */
	void moveClickScroll() throws Exception {
		View ptr = activity.findViewById(R.id.ptr_layout);
		drag();
		event("pointer 510.00 500.00");
		touch(ptr, MotionEvent.ACTION_UP, 110, 100);
		tap(ptr);
		event("click left");
		twoFingers(130);
		event("scroll down -1");
		touch(ptr, MotionEvent.ACTION_UP, 100, 130);
	}

	/** Pulls the touchpad down. */
	void pull() {
		View ptr = activity.findViewById(R.id.ptr_layout);
		touch(ptr, MotionEvent.ACTION_DOWN, 100, 5);
		touch(ptr, MotionEvent.ACTION_MOVE, 100, 40);
		touch(ptr, MotionEvent.ACTION_MOVE, 100, ptr.getHeight());
		touch(ptr, MotionEvent.ACTION_UP, 100, ptr.getHeight());
		idle();
	}

	/** Runs the main looper until the PC stand-in shows an event that starts with prefix. */
	String event(final String prefix) throws Exception {
		final String[] found = { null };
		until(() -> (found[0] = pc.await(prefix, 20)) != null, 5000);
		return found[0];
	}

	int count(String prefix) {
		int n = 0;
		for (String event : pc.events()) {
			n += event.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	/** Opens an entry of the left menu. */
	void open(int entry) {
		ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		menu.performItemClick(null, entry, entry);
		// the new screen is laid out over a few frames
		for (int frame = 0; frame < 5; frame++) {
			idle();
		}
	}

	/** Long-presses a row of a list and picks an item of its context menu. */
	static void contextMenu(ListView list, int position, int item) {
		list.showContextMenuForChild(list.getChildAt(position));
		idle();
		shadowOf((AlertDialog) dialog()).clickOnItem(item);
		idle();
	}

	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	/** Fills the fields of the latest dialog's form (the EditTexts in order) and presses its positive button. */
	static void fill(String... values) {
		AlertDialog dialog = (AlertDialog) dialog();
		LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
		for (int i = 0, field = 0; i < form.getChildCount(); i++) {
			if (form.getChildAt(i) instanceof EditText) {
				((EditText) form.getChildAt(i)).setText(values[field++]);
			}
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The action bar's menu as the activity makes it now. */
	MenuBuilder menu() {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Selects an action bar item as the framework does. */
	void select(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	void connected() throws Exception {
		toast(activity.getString(R.string.success_connect_message));
	}

	void logIn() throws Exception {
		start();
		connect();
	}

	/** Searches, picks the found PC and logs in with the stand-in's credentials. */
	void connect() throws Exception {
		pull();
		shadowOf((AlertDialog) dialog()).clickOnItem(0);
		fill(pc.login, pc.password);
		connected();
	}
}

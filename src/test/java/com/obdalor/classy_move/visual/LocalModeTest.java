/*
 * Runs the app in local mode against a PcServer found by the search that a touchpad pull starts.
 * The tests cover the search dialog, login with wrong and right passwords, a PC that vanishes,
 * touchpad gestures, the keyboard, the right menu, pings, the handshake digest, merging found PCs
 * into the stored list and encrypted storage. Each test starts the PcServer with its options
 * before start() or logIn(), then checks the events the PcServer records.
 */
package com.obdalor.classy_move.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obdalor.classy_move.R;
import com.obdalor.classy_move.service.Computer;
import com.obdalor.classy_move.service.Const;
import com.obdalor.classy_move.service.Server;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The local-mode (Wi-Fi) jobs, with the PC-server stand-in as the peer. */
public class LocalModeTest extends AppTestBase {

	@Test
	public void pullListsOnlyThePcsThatAnswer() throws Exception {
		// Home is stored, but no running PC answers for its code, so it stays out of the dialog.
		storeServers("Home:ZZZZZZZZZZZZZZZZ:bob:9999;");
		pc("--name=Office");
		start();
		pull();
		assertEquals(Arrays.asList("Office"), Arrays.asList(shadowOf((AlertDialog) dialog()).getItems()));
		// Two entries: stored Home is kept and the found Office is added.
		assertEquals(2, ClassyMoveFragmentActivity.storedServers.size());
	}

	@Test
	public void pullWithNoPcToastsAndComesBack() throws Exception {
		start();
		pull();
		// With no PC the search toasts fail_search_message; the PcServer started next is found by
		// a second pull, so pulling works again after a failure.
		toast(activity.getString(R.string.fail_search_message));
		pc();
		pull();
		assertEquals(1, shadowOf((AlertDialog) dialog()).getItems().length);
	}

	@Test
	public void wrongPasswordAsksAgainAndTheRetryConnects() throws Exception {
		pc("--login=alice", "--password=1234");
		start();
		pull();
		shadowOf((AlertDialog) dialog()).clickOnItem(0);
		// 0000 is refused and the login dialog comes back, so the next fill works on the new
		// latest dialog.
		fill("alice", "0000");
		toast(activity.getString(R.string.fail_authorization_message));
		event("auth refused");
		fill("alice", "1234");
		connected();
		assertNotNull(menu().findItem(R.id.keyboard));
		assertNotNull(menu().findItem(R.id.shortcut));
		assertNotNull(menu().findItem(R.id.disconnect));
		// connected: the touchpad no longer pulls
		pull();
		// The count staying at 1 shows this pull, made while connected, did not reach the PC
		// again.
		assertEquals(1, count("found by"));
		// the credentials are kept: after a disconnect the next search logs in at once
		select(R.id.disconnect);
		toast(activity.getString(R.string.self_disconnect));
		assertNull(menu().findItem(R.id.keyboard));
		pull();
		// No fill follows: the stored alice and 1234 are used at once.
		shadowOf((AlertDialog) dialog()).clickOnItem(0);
		connected();
	}

	@Test
	public void aPcThatStopsAnsweringGivesTheErrorToast() throws Exception {
		pc();
		start();
		pull();
		// The PcServer answered the search but is stopped before the login, so connecting ends in
		// the generic error toast.
		pc.stop();
		shadowOf((AlertDialog) dialog()).clickOnItem(0);
		fill(pc.login, pc.password);
		toast(activity.getString(R.string.error));
	}

	@Test
	public void touchpadMovesClicksDragsScrollsAndPressesButtons() throws Exception {
		pc();
		logIn();
		moveClickScroll();
		View ptr = activity.findViewById(R.id.ptr_layout);
		// a step of 10 px left and 10 px down is a move too
		touch(ptr, MotionEvent.ACTION_DOWN, 100, 100);
		touch(ptr, MotionEvent.ACTION_MOVE, 90, 110);
		// The pointer is left at 510, 500 by the first drag; this step of -10 and +10 takes it to
		// 500, 510.
		event("pointer 500.00 510.00");
		touch(ptr, MotionEvent.ACTION_UP, 90, 110);
		twoFingers(70);
		// Both fingers moved up 30 px, from 100 to 70, report scroll up 0, while the 30 px down in
		// moveClickScroll reported scroll down -1.
		event("scroll up 0");
		touch(ptr, MotionEvent.ACTION_UP, 100, 70);

		touch(ptr, MotionEvent.ACTION_DOWN, 100, 100);
		// Here the finger down alone already sends the left button down.
		event("button left down");
		// the drag holds the button after the finger lifts, until the next tap
		touch(ptr, MotionEvent.ACTION_MOVE, 110, 100);
		touch(ptr, MotionEvent.ACTION_UP, 110, 100);
		tap(ptr);
		event("button left up");

		tap(activity.findViewById(R.id.left));
		tap(activity.findViewById(R.id.right));
		event("button left up");
		event("button right up");
	}

	@Test
	public void keyboardItemOpensTheKeyboardAndKeysReachThePc() throws Exception {
		pc();
		logIn();
		select(R.id.keyboard);
		// The shadow InputMethodManager records that the soft keyboard was shown.
		assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		// Down and up for H, then for I; the PC reports both keys as one typed hi event.
		for (int code : new int[] { KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I }) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		event("typed hi");
	}

	@Test
	public void rightMenuControlsVolumeMuteMediaLockAndShutdown() throws Exception {
		pc();
		logIn();
		assertFalse(activity.findViewById(R.id.menu_frame_two).isShown());
		select(R.id.shortcut);
		assertTrue(activity.findViewById(R.id.menu_frame_two).isShown());

		View knob = activity.findViewById(R.id.jogView);
		// Touches are placed relative to the knob's centre: starting 100 px right and turning to
		// 100 px below gives volume 58, turning back gives 50, and a tap at the centre gives mute
		// on.
		float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f;
		touch(knob, MotionEvent.ACTION_DOWN, cx + 100, cy);
		touch(knob, MotionEvent.ACTION_MOVE, cx, cy + 100);
		event("volume 58");
		touch(knob, MotionEvent.ACTION_MOVE, cx + 100, cy);
		touch(knob, MotionEvent.ACTION_UP, cx + 100, cy);
		event("volume 50");
		touch(knob, MotionEvent.ACTION_DOWN, cx, cy);
		touch(knob, MotionEvent.ACTION_UP, cx, cy);
		event("mute on");
		// The jog view's mute field is private, so it is read by reflection while until runs the
		// looper.
		until(() -> ReflectionHelpers.getField(SecondMenuFragment.jogView, "mute"));

		// All five clicks come first; the events are then awaited in the same order.
		for (int id : new int[] { R.id.ibNext, R.id.ibPrev, R.id.ibPlay, R.id.ibStop, R.id.ibLock }) {
			activity.findViewById(id).performClick();
		}
		for (String event : new String[] { "media next", "media prev", "media playpause", "media stop", "locked" }) {
			event(event);
		}

		activity.findViewById(R.id.ibShutdown).performClick();
		dialog().findViewById(R.id.btNo).performClick();
		// A null after 300 ms shows that No sent no halt.
		assertNull(pc.await("halt", 300));
		activity.findViewById(R.id.ibShutdown).performClick();
		dialog().findViewById(R.id.btYes).performClick();
		event("halt");
		toast(activity.getString(R.string.self_disconnect));
		// After halt the app disconnects itself, and Computer's server state is back to 1,
		// offline.
		assertEquals(1, Computer.getInstance().getServerState());
	}

	@Test
	public void pingsAreAnswered() throws Exception {
		// With --ping=1 the PcServer pings the app and records the pong it gets back.
		pc("--ping=1");
		logIn();
		event("pong");
		// a PC that closes the line ends the client's read loop
		pc.stop();
		// FINISHED shows the client task's read loop returned once the line closed.
		until(() -> ClassyMoveFragmentActivity.clientTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void noPingMarksTheLineLostAndRefreshReconnects() throws Exception {
		// With --ping=0 no ping comes, and the app marks the line lost, state 2, within the 40 s
		// wait.
		pc("--ping=0");
		logIn();
		until(() -> Computer.getInstance().getServerState() == 2, 40000);
		toast(activity.getString(R.string.server_offline));
		// Line lost puts the refresh item first; clicking its action view as a user would opens
		// the search dialog, and picking the PC reconnects to state 0, online.
		assertEquals(R.id.refresh, menu().getItem(0).getItemId());
		menu().getItem(0).getActionView().performClick();
		shadowOf((AlertDialog) dialog()).clickOnItem(0);
		connected();
		assertEquals(0, Computer.getInstance().getServerState());
	}

	@Test
	public void handshakeAnswerKeepsTheLeadingZerosOfTheMd5() {
		// The expected 32-character hex string starts with two zeros, which the result must keep.
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Const.SECURITY.md5("363"));
	}

	@Test
	public void foundPcsMergeIntoTheStoredList() {
		storeServers("A:AAAAAAAAAAAAAAAA:la:pa;B:BBBBBBBBBBBBBBBB:lb:pb;");
		start();
		ArrayList<Server> found = new ArrayList<Server>();
		// Server takes name, code, login, password, address and online flag.
		found.add(new Server("C", "CCCCCCCCCCCCCCCC", "l", "p", "10.77.0.3", true));
		found.add(new Server("B", "BBBBBBBBBBBBBBBB", "l", "p", "10.77.0.2", true));
		// After the merge A, not found, is offline; B, found again, takes the new address but
		// keeps its stored login lb and turns online; C, new, is appended last.
		activity.scanServerList(found);
		ArrayList<Server> stored = ClassyMoveFragmentActivity.storedServers;
		assertEquals(3, stored.size());
		assertFalse(stored.get(0).isOnline());
		assertEquals("10.77.0.2", stored.get(1).getIpAdress());
		assertEquals("lb", stored.get(1).getLogin());
		assertTrue(stored.get(1).isOnline());
		assertEquals("C", stored.get(2).getName());
	}

	@Test
	public void storedPcsSurviveARestartEncrypted() throws Exception {
		pc("--login=alice", "--password=1234");
		logIn();
		controller.pause().stop().destroy();
		String stored = settings().getString("servers", "");
		// The plain login must not appear in settings, as the list is stored encrypted.
		assertFalse(stored.contains("alice"));
		start();
		Server server = ClassyMoveFragmentActivity.storedServers.get(0);
		// The PcServer's default name here is Office, and its code, login and password all come
		// back after the restart.
		assertEquals(Arrays.asList("Office", pc.code, "alice", "1234"),
				Arrays.asList(server.getName(), server.getCode(), server.getLogin(), server.getPassword()));
	}
}

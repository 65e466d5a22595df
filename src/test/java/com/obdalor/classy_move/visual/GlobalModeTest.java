/*
 * Runs the app in global mode against a PcServer that serves HTTP on a fixed port, reached through
 * JVM proxy properties that are set before each test and cleared after it. A pull on the touchpad
 * queries the directory. The tests cover an empty stored list, adding and storing a PC, stored
 * credentials including a refused password, switching mode and editing in the server list, an
 * unreachable directory, and touchpad input. pullGlobal is the sync point for most steps: it waits
 * for the directory request and for the app's visible reaction to it.
 */
package com.obdalor.classy_move.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalor.classy_move.R;
import com.obdalor.classy_move.service.DESCryptoProvider;
import com.obdalor.classy_move.service.Server;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Global mode: the directory and the relay are the PC-server stand-in, reached through the JVM's proxy. */
public class GlobalModeTest extends AppTestBase {

	/**
	 * The same value goes to the PcServer through --http-port and to http.proxyPort, so the app's
	 * HTTP requests land on that server.
	 */
	static final String HTTP_PORT = "36680";

	@Before
	public void globalMode() {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", HTTP_PORT);
		// The value 1 under this key selects global mode before start(), so the first pull goes to
		// the directory; the checkbox test shows 0 turns it off.
		settings().edit().putInt("GLOBAl", 1).commit();
	}

	@After
	public void noProxy() {
		// Clearing both properties keeps the proxy from reaching tests of other classes that run
		// later in the same JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Pulls and waits for the app's answer to the directory's: a new dialog or a toast. */
	void pullGlobal() throws Exception {
		// Counts and the latest dialog are taken before the pull, so the wait ends only on a new
		// directory event plus a different dialog or one more toast; a dialog left from an earlier
		// pull cannot end it early.
		final int answers = count("directory"), toasts = ShadowToast.shownToastCount();
		final Dialog shown = ShadowDialog.getLatestDialog();
		pull();
		until(() -> count("directory") > answers
				&& (ShadowDialog.getLatestDialog() != shown || ShadowToast.shownToastCount() > toasts));
	}

	ListView globalList() {
		return (ListView) ((android.view.ViewGroup) shadowOf((AlertDialog) dialog()).getView()).getChildAt(0);
	}

	@Test
	public void onlineDirectoryOffersNoStoredPcsWithAddAndCancel() throws Exception {
		pc("--http-port=" + HTTP_PORT);
		start();
		pullGlobal();
		AlertDialog dialog = (AlertDialog) dialog();
		View message = ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		// With no stored global PCs the dialog's first child is a TextView carrying this message
		// in place of a list.
		assertEquals(activity.getString(R.string.no_stored_global_servers), ((TextView) message).getText().toString());
		assertEquals(activity.getString(R.string.add), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(activity.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void addedPcConnectsThroughTheRelayAndIsStored() throws Exception {
		pc("--http-port=" + HTTP_PORT, "--login=relayuser", "--password=7777");
		start();
		pullGlobal();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// An empty password is refused with a toast before any connection; the following
		// pullGlobal starts the add over.
		fill("Laptop", "relayuser", "");
		toast(activity.getString(R.string.empty_login_password));
		pullGlobal();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// the login keeps 9 characters, the password 4
		fill("Laptop", "relayuserXYZ", "77779");
		// relayuserXYZ cut to 9 characters is relayuser and 77779 cut to 4 is 7777, the --login
		// and --password given to the PcServer, so this login succeeds.
		connected();
		event("auth ok relayuser");

		// The settings are read after destroy; the decrypted entry must begin with name, 777,
		// login and password, joined by colons, with the cut credentials.
		controller.pause().stop().destroy();
		String stored = settings().getString("globalservers", "");
		assertTrue(DESCryptoProvider.decrypt(stored).startsWith("Laptop:777:relayuser:7777;"));
		// Disconnecting before the restart means the new activity starts with no live connection.
		activity.disconnect(true);
		start();
		// Left-menu entry 1 is the server list, whose global list must show the PC added above.
		open(1);
		Adapter list = ((ListView) activity.findViewById(R.id.listGlobalServers)).getAdapter();
		assertEquals(1, list.getCount());
		assertEquals("Laptop", ((Server) list.getItem(0)).getName());
	}

	@Test
	public void storedPcConnectsWithItsCredentialsAndAWrongPasswordBringsThePullBack() throws Exception {
		pc("--http-port=" + HTTP_PORT, "--login=relayuser", "--password=7777");
		storeGlobal("Laptop:777:relayuser:0000;Desk:777:relayuser:7777;");
		start();
		pullGlobal();
		// Row 0 is Laptop with password 0000, which the PcServer refuses; row 1 is Desk with 7777,
		// which it accepts.
		globalList().performItemClick(null, 0, 0);
		toast(activity.getString(R.string.fail_authorization_message));
		event("auth refused");
		pullGlobal();
		globalList().performItemClick(null, 1, 1);
		connected();
		event("auth ok relayuser");
	}

	@Test
	public void serverListSwitchesModeAndEditsAndDeletesGlobalPcs() throws Exception {
		pc("--http-port=" + HTTP_PORT);
		storeGlobal("Laptop:777:relayuser:0000;Old:777:someone:1111;");
		start();
		open(1);
		CheckBox box = (CheckBox) activity.findViewById(R.id.cbGlobal);
		assertTrue(box.isChecked());
		box.performClick();
		// The click alone stores 0; no save or restart is needed.
		assertEquals(0, settings().getInt("GLOBAl", -1));
		open(0);
		assertTrue(shadowOf(activity.findViewById(R.id.touchpad)).getOnTouchListener() instanceof TouchPadFragment.TouchHandlerUDP);
		open(1);
		((CheckBox) activity.findViewById(R.id.cbGlobal)).performClick();
		assertEquals(1, settings().getInt("GLOBAl", -1));

		ListView global = (ListView) activity.findViewById(R.id.listGlobalServers);
		// Context item 1 on row 1 deletes Old; item 0 on row 0 edits Laptop, and fill gives it a
		// name, login and password.
		contextMenu(global, 1, 1);
		assertEquals(Arrays.asList("Laptop"), names(ClassyMoveFragmentActivity.globalServers));
		contextMenu(global, 0, 0);
		fill("Desk", pc.login, pc.password);
		open(0);
		assertTrue(shadowOf(activity.findViewById(R.id.touchpad)).getOnTouchListener() instanceof TouchPadFragment.TouchHandlerTCP);
		pullGlobal();
		globalList().performItemClick(null, 0, 0);
		connected();
		event("auth ok " + pc.login);

		activity.disconnect(true);
		controller.pause().stop().destroy();
		start();
		// After the restart the list comes from settings, so these values prove the edit was
		// saved.
		Server stored = ClassyMoveFragmentActivity.globalServers.get(0);
		assertEquals(Arrays.asList("Desk", pc.login, pc.password),
				Arrays.asList(stored.getName(), stored.getLogin(), stored.getPassword()));
	}

	@Test
	public void offlineDirectoryToastsAndThePullComesBack() throws Exception {
		// With --directory=offline the directory answers but reports offline, which the app shows
		// as global_server_offline.
		pc("--http-port=" + HTTP_PORT, "--directory=offline");
		start();
		pullGlobal();
		toast(activity.getString(R.string.global_server_offline));
		pullGlobal();
		// One toast per pull, so the pull came back after the first failure.
		assertEquals(2, ShadowToast.shownToastCount());
		// a directory out of reach is offline too
		pc.stop();
		// A stopped PcServer records no directory event, so pullGlobal would never finish; a plain
		// pull and a wait on the toast count are used.
		pull();
		until(() -> ShadowToast.shownToastCount() == 3);
	}

	@Test
	public void touchpadMovesClicksAndScrollsOverTcp() throws Exception {
		pc("--http-port=" + HTTP_PORT);
		storeGlobal("Desk:777:" + pc.login + ":" + pc.password + ";");
		start();
		pullGlobal();
		globalList().performItemClick(null, 0, 0);
		connected();
		// The UDP sender is set even in global mode; moveClickScroll then checks that the events
		// reach the PC.
		assertNotNull(ClassyMoveFragmentActivity.udpSender);
		moveClickScroll();
	}
}

/*
 * Drives the secondary screens as a user does, through left-menu entries opened with open(n): 1
 * the server list, 4 settings, 3 the wheel, 2 shake and 0 the touchpad, plus the Help activity and
 * the exit dialog. Sensor tests add shadow sensors to the SensorManager before the app starts and
 * feed readings with sense. Results are checked through PcServer events, the stored settings and
 * the activity's static lists.
 */
package com.obdalor.classy_move.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdalor.classy_move.R;
import com.obdalor.classy_move.service.Computer;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The server list, settings, wheel, shake, help and exit screens, reached as a user reaches them. */
public class ScreensTest extends AppTestBase {

	@Test
	public void serverListEditsAndDeletesLocalPcsAndKeepsThemAcrossRestarts() throws Exception {
		pc();
		// Office carries the PcServer's code with old credentials; Spare and Attic have codes no
		// running PC answers for.
		storeServers("Office:" + pc.code + ":old:0000;Spare:BBBBBBBBBBBBBBBB:l:p;Attic:CCCCCCCCCCCCCCCC:l:p;");
		storeGlobal("Laptop:777:relayuser:7777;");
		start();
		open(1);
		ListView local = (ListView) activity.findViewById(R.id.listServers);
		ListView global = (ListView) activity.findViewById(R.id.listGlobalServers);
		assertEquals(3, local.getAdapter().getCount());
		// Local rows show the name in text1; global rows show the login in text2, which
		// GlobalServerListAdapter supplies.
		assertEquals("Spare", ((TextView) local.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("relayuser", ((TextView) global.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

		// Item 1 on row 1 deletes Spare; item 0 on row 0 edits Office, whose form here has just
		// login and password.
		contextMenu(local, 1, 1);
		assertEquals(Arrays.asList("Office", "Attic"), names(ClassyMoveFragmentActivity.storedServers));
		assertEquals(2, local.getAdapter().getCount());
		contextMenu(local, 0, 0);
		// The PcServer's credentials replace old and 0000, so the later pick connects without a
		// login dialog.
		fill(pc.login, pc.password);

		open(0);
		pull();
		shadowOf((AlertDialog) dialog()).clickOnItem(0);
		connected();
		event("auth ok " + pc.login);

		activity.disconnect(true);
		controller.pause().stop().destroy();
		start();
		// After the restart both the order and the edited password come back from settings.
		assertEquals(Arrays.asList("Office", "Attic"), names(ClassyMoveFragmentActivity.storedServers));
		assertEquals(pc.password, ClassyMoveFragmentActivity.storedServers.get(0).getPassword());
	}

	@Test
	public void settingsShowSaveAndSteerTouchSpeedIntervalAndHelp() throws Exception {
		// HELP 0 makes the app start Help at launch and shows as a checked box; the click later
		// stores 1, and the restart at the end starts no Help.
		settings().edit().putInt("TOUCH_SPEED", 2).putInt("INTERVAL", 20).putInt("HELP", 0).commit();
		pc();
		start();
		assertEquals(Help.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		open(4);
		Spinner speed = (Spinner) activity.findViewById(R.id.spTouchSpeed);
		Spinner interval = (Spinner) activity.findViewById(R.id.spInterval);
		CheckBox help = (CheckBox) activity.findViewById(R.id.cbHelp);
		assertEquals(2, speed.getSelectedItemPosition());
		// Stored INTERVAL 20 selects the item shown as 20 ms, and selecting item 0 stores 0.
		assertEquals("20 ms", interval.getSelectedItem());
		assertTrue(help.isChecked());

		speed.setSelection(1);
		interval.setSelection(0);
		help.performClick();
		idle();
		assertEquals(1, settings().getInt("TOUCH_SPEED", -1));
		assertEquals(0, settings().getInt("INTERVAL", -1));
		assertEquals(1, settings().getInt("HELP", -1));
		activity.findViewById(R.id.btHelp).performClick();
		assertEquals(Help.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// touch speed index 1 doubles a 10 px drag; interval 0 is real time (no move timer)
		open(0);
		connect();
		assertNull(ClassyMoveFragmentActivity.timer);
		drag();
		// A 10 px drag doubled at speed index 1 is 20 px, so the pointer goes from 500 to 520.
		event("pointer 520.00 500.00");

		activity.disconnect(true);
		controller.pause().stop().destroy();
		start();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	Sensor sensor(int type) {
		// The sensor is added before the fragment registers, so getDefaultSensor finds it.
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		return sensor;
	}

	static void sense(Sensor sensor, float... values) {
		// The event goes to each listener registered for this sensor, as the framework would
		// deliver it.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
	}

	@Test
	public void wheelModeSendsTiltPedalsAndJoystickAndPowerStopsIt() throws Exception {
		Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnet = sensor(Sensor.TYPE_MAGNETIC_FIELD);
		pc("--wheel=wheel_enabled");
		logIn();
		open(3);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertFalse(activity.getSupportActionBar().isShowing());
		event("wheel_status wheel_enabled");
		toast(activity.getString(R.string.wheel_enable));

		// gravity 30 degrees off the screen's normal, towards its top: a pitch of -30
		sense(magnet, 0, 30, -30);
		// 4.9 over 8.487 is about 0.577, the tangent of 30 degrees, with a total near 9.8, so the
		// reading is gravity tilted 30 degrees.
		sense(accelerometer, 0, 4.9f, 8.487f);
		event("wheel angle -30");
		tap(activity.findViewById(R.id.btUp));
		tap(activity.findViewById(R.id.btDown));
		event("wheel key u up");
		event("wheel key d up");

		// Switching to the joystick sends wheel angle 0 and shows the joystick buttons; the second
		// click switches back.
		activity.findViewById(R.id.ibSwitch).performClick();
		event("wheel angle 0");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llJoystickLeft).getVisibility());
		tap(activity.findViewById(R.id.ibAU));
		tap(activity.findViewById(R.id.ibFA));
		event("joystick u up");
		event("joystick a up");
		activity.findViewById(R.id.ibSwitch).performClick();

		activity.findViewById(R.id.ibStart).performClick();
		controller.pause().resume(); // stopped stays stopped across a pause
		sense(accelerometer, 0, -4.9f, 8.487f);
		// The sleep gives a send time to happen; awaiting with 0 then shows none was made while
		// stopped.
		Thread.sleep(300);
		assertNull(pc.await("wheel angle 30", 0));
		activity.findViewById(R.id.ibStart).performClick();
		// Mirroring y to -4.9 gives the opposite pitch, 30.
		sense(accelerometer, 0, -4.9f, 8.487f);
		event("wheel angle 30");

		// The first Back leaves wheel mode; the second opens the exit dialog.
		activity.onBackPressed();
		until(() -> activity.getSupportActionBar().isShowing());
		activity.onBackPressed();
		TextView message = (TextView) ((android.view.ViewGroup) shadowOf((AlertDialog) dialog()).getView()).getChildAt(0);
		assertEquals(activity.getString(R.string.exit_message), message.getText().toString());
	}

	@Test
	public void wheelModeToastsARefusal() throws Exception {
		pc("--wheel=wheel_disabled");
		logIn();
		// the answer may come while the touchpad shows
		ClassyMoveFragmentActivity.mTcpClient.sendMessage("wheel_status");
		// The reply updates Computer's wheel value while the touchpad still shows; opening the
		// wheel screen then toasts the refusal.
		until(() -> Computer.getInstance().getWheel().equals("wheel_disabled"));
		open(3);
		event("wheel_status wheel_disabled");
		toast(activity.getString(R.string.wheel_disable));
	}

	@Test
	public void shakeModeMovesThePointerOnlyWhileConnected() throws Exception {
		Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
		pc();
		start();
		open(2);
		// x is -5, past the 1.5 dead zone, giving dx = round(5 × 3) = 15; y 0 gives 0. Not
		// connected yet, so onSensorChanged returns before sending.
		sense(accelerometer, -5, 0, 8);
		Thread.sleep(300);
		assertNull(pc.await("pointer", 0));
		open(0);
		connect();
		open(2);
		sense(accelerometer, -5, 0, 8);
		// The same reading now sends m;15;0, which moves the pointer from 500 to 515.
		event("pointer 515.00 500.00");
	}

	@Test
	public void helpShowsItsTextAndBackClosesIt() {
		// setup() runs create through visible in one call.
		ActivityController<Help> help = Robolectric.buildActivity(Help.class).setup();
		View text = ((android.view.ViewGroup) help.get().findViewById(android.R.id.content)).getChildAt(0);
		// The content's first child is a container whose first child holds the help text.
		String shown = ((TextView) ((android.view.ViewGroup) text).getChildAt(0)).getText().toString();
		assertEquals(help.get().getString(R.string.help_text), shown);
		help.get().onBackPressed();
		assertTrue(help.get().isFinishing());
	}

	@Test
	public void backAsksToExitAndExitSavesBothListsAndEnds() throws Exception {
		storeServers("Office:AAAAAAAAAAAAAAAA:a:1;");
		storeGlobal("Laptop:777:relayuser:7777;");
		start();
		// Both keys are removed after start, so finding them at the end proves the exit wrote them
		// anew.
		settings().edit().remove("servers").remove("globalservers").commit();
		activity.onBackPressed();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		SecurityManager none = System.getSecurityManager();
		// The exit path calls System.exit; this manager turns that into a SecurityException so the
		// test JVM survives, and allows every other permission.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		} catch (SecurityException exit) {
			// When the exception escapes the click, its message shows exit status 0.
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restoring the earlier manager keeps later tests free to exit normally.
			System.setSecurityManager(none);
		}
		assertTrue(activity.isFinishing());
		// Both lists are back in settings, so exit saved them before ending.
		assertTrue(settings().contains("servers"));
		assertTrue(settings().contains("globalservers"));
	}
}

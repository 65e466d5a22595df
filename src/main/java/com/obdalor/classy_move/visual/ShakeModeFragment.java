package com.obdalor.classy_move.visual;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdalor.classy_move.R;

/**
 * Tilting or shaking the phone moves the PC's pointer: accelerometer readings past a dead zone
 * go as m;dx;dy over UDP while connected.
 */
public class ShakeModeFragment extends Fragment implements SensorEventListener {

	// m/s² under which a reading moves nothing
	private static final float DEAD_ZONE = 1.5f;
	// pixels a reading moves per m/s²
	private static final float FACTOR = 3f;

	private SensorManager sensorManager;
	ClassyMoveFragmentActivity activityCommunicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activityCommunicator = (ClassyMoveFragmentActivity) getActivity();
		sensorManager = (SensorManager) activityCommunicator.getSystemService(Context.SENSOR_SERVICE);
		return inflater.inflate(R.layout.shake_mode, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!ClassyMoveFragmentActivity.computer.isConnected() || ClassyMoveFragmentActivity.udpSender == null) {
			return;
		}
		// tilted right gives a negative x, tilted towards the user a negative y
		int dx = Math.abs(event.values[0]) > DEAD_ZONE ? Math.round(-event.values[0] * FACTOR) : 0;
		int dy = Math.abs(event.values[1]) > DEAD_ZONE ? Math.round(event.values[1] * FACTOR) : 0;
		if (dx != 0 || dy != 0) {
			activityCommunicator.send("m;" + dx + ";" + dy);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

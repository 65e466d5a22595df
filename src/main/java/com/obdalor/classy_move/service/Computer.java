package com.obdalor.classy_move.service;

/**
 * The state of the PC the app controls.
 */
public class Computer {

	private static Computer instance;

	// 0 online, 1 offline, 2 line lost
	private int serverState;
	private boolean connected;
	// the PC's answer to wheel_status: unknown, wheel_enabled, wheel_denied or wheel_disabled
	private String wheel;
	// 1 muted, 0 not
	private int mute;

	public static synchronized Computer getInstance() {
		if (instance == null) {
			instance = new Computer();
		}
		return instance;
	}

	public void init() {
		serverState = 1;
		connected = false;
		wheel = "unknown";
		mute = 0;
	}

	public int getServerState() {
		return serverState;
	}

	public void setServerState(int serverState) {
		this.serverState = serverState;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getWheel() {
		return wheel;
	}

	public void setWheel(String wheel) {
		this.wheel = wheel;
	}

	public void setMute(int mute) {
		this.mute = mute;
	}
}

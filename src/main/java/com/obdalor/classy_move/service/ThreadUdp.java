package com.obdalor.classy_move.service;

/**
 * Sends the sender's pending message, then waits for myresume(); stop ends it.
 */
public class ThreadUdp extends Thread {

	private final UDPSender sender;
	public volatile boolean stop = false;
	// a myresume() that came while sending
	private boolean resumed = false;

	public ThreadUdp(UDPSender sender) {
		this.sender = sender;
	}

	@Override
	public void run() {
		while (!stop) {
			sender.send();
			synchronized (this) {
				while (!resumed && !stop) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				resumed = false;
			}
		}
	}

	public synchronized void myresume() {
		resumed = true;
		notify();
	}
}

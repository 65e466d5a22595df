/*
 * Sends UDP datagrams over a socket created in the constructor, always to port 36675 on one host
 * given as a name or address string. Two modes share the socket: setMessage() stores a payload and
 * arms canSend so that the next send() transmits it once, while send(String) transmits at once.
 * Both sends and setMessage() are synchronized, so payload changes and sends from different
 * threads do not overlap.
 */
package com.obdalor.classy_move.service;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPSender {
		
		static final String LOG_TAG = "UDPSender";

		private volatile DatagramSocket socketUDP = null;
		private InetAddress ipAddress;
		volatile DatagramPacket sendPacket;
		public volatile boolean canSend = true; 
		boolean receiveFlag = true;
		byte[] sendData;


	
	public UDPSender(String ip) {
			
			try {
				ipAddress = InetAddress.getByName(ip);
			} catch (UnknownHostException e1) {			
				e1.printStackTrace();
			}
			
		    try {
				socketUDP = new DatagramSocket(); 
				
				//Set Udp flag low delay
				socketUDP.setTrafficClass(0x10);
				
			} catch (SocketException e) {		
				e.printStackTrace();
			}
					   
	    }
	
		
	public synchronized void setMessage(String message) {
		
		// This replaces any pending payload. If several calls come before send(), only the latest
		// one goes out.
		sendData = message.getBytes();
		canSend = true;
	}
	
	// sends the pending message once; setMessage re-arms it
	public synchronized void send(){
		
		if( canSend ){
			
			try {
				
				socketUDP.setSendBufferSize(sendData.length);
				sendPacket = new DatagramPacket(sendData, sendData.length, ipAddress, 36675);
				socketUDP.send(sendPacket);
				
			} catch (Exception e) {
				Log.d("DATAGRAM_ERROR", "ERROR " + e);
			}
			
			// The flag is cleared even when the send failed, so a lost packet is not retried until
			// setMessage() arms it again.
			canSend = false ;
		}
		
	}
	
	public synchronized void send(String message){
		
		// This overwrites sendData. A later send() that runs while canSend is still true transmits
		// this message in place of the one armed by setMessage().
		sendData = message.getBytes();
		

    	try {
			
			DatagramPacket sendPacketLocal = new DatagramPacket(sendData, sendData.length, ipAddress, 36675);			
			socketUDP.send(sendPacketLocal);
			
		
		} catch (Exception e) {
			Log.d("DATAGRAM_ERROR", "ERROR " + e);
		}
		
		
	}
	
	public void destroy() {

		
		socketUDP.disconnect();
		socketUDP.close();
	}


}

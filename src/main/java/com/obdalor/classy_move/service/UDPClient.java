/*
 * Finds servers on the local network by broadcast. sendBroadcast() sends "udpping" to the
 * broadcast address of every interface that is up and not loopback, then calls
 * serverAnswearListener(), which collects "udppong" replies into serverList until a timer ends the
 * listening window. Both steps share one broadcast-enabled socket created in the constructor, and
 * the call blocks for that window, so it belongs off the UI thread. getServerList() reads the
 * collected results, and destroy() cancels the timer and closes the socket.
 */
package com.obdalor.classy_move.service;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

public class UDPClient {
		
		static final String LOG_TAG = "UDP";
		public static Timer timerReceive;
		private DatagramSocket socketUDP = null;
		/**
		 * Each reply is appended, so a server that answers twice appears twice.
		 */
		ArrayList<Server>  serverList = null;
		boolean receiveFlag = true;
		byte[] sendData;
		 

	public UDPClient() {
			
			serverList = new ArrayList<Server>();
			
			sendData = "udpping".getBytes();
			
		    try {
				socketUDP = new DatagramSocket();
				socketUDP.setBroadcast(true);
				
			} catch (SocketException e) {		
				e.printStackTrace();
			}
					   
	    }
	
		
		 public void sendBroadcast() throws SocketException {
			 
		    // Broadcast the message over all the network interfaces
		    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
		    while (interfaces.hasMoreElements()) {
		        NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
		 
		        if (networkInterface.isLoopback() || !networkInterface.isUp()) {
		            continue; // Don't want to broadcast to the loopback interface
		        }
		 
		        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
		            // Addresses with no broadcast address, such as IPv6 ones, return null here and
		            // are skipped.
		            InetAddress broadcast = interfaceAddress.getBroadcast();
		            if (broadcast == null) {
		                continue;
		            }
		 
		            // Send the broadcast package!
		            try {
		                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcast, 36675);
		                // A failed send on one address is only logged, and the loop goes on to the
		                // remaining addresses.
		                socketUDP.send(sendPacket);
		            } catch (Exception e) {
		            	Log.d("DATAGRAM_ERROR", "ERROR " + e);
		            }
		        }
		    }
		    
		    serverAnswearListener();
		  
		}
		 
		public void serverAnswearListener() {
			try {
				// The 250 ms timeout stops receive() from blocking past the end of the window, so
				// receiveFlag is checked at least four times a second.
				socketUDP.setSoTimeout(250);
			} catch (SocketException e1) {
				e1.printStackTrace();
				return;
			}
		
			// the timer clears receiveFlag to end the listening window
			timerReceive = new Timer();        	            
			// The first run, 900 ms after scheduling, clears receiveFlag. Later repeats only clear
			// it again.
			timerReceive.schedule(new StopReceiveTask(), 900 , 900);
			
			// Replies longer than 256 bytes are cut to the buffer size by receive().
			byte[] recvBuf = new byte[256];	
					
			while(true) {
								
				if( !receiveFlag) {
					System.out.println("After Loop");
					if (timerReceive != null) { timerReceive.cancel(); timerReceive = null;}
					return; 
				}
				
				DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
				
				try {
					socketUDP.receive(receivePacket);
				} catch (SocketTimeoutException e) {				
					e.printStackTrace();
					// A timeout loops back to recheck receiveFlag. Any other I/O error, such as a
					// closed socket, leaves the loop.
					continue;
				
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				
	            String message = new String(receivePacket.getData(), 0, receivePacket.getLength()).trim();          
	            
	            
	            // reply layout: "udppong" + 16-char code + server name
	            if( message.substring(0, 7).equals("udppong") ) {
	            	
	            	// For example, "udppong" + "ABCDEFGHIJKLMNOP" + "Office" gives the code
	            	// "ABCDEFGHIJKLMNOP" (indices 7 to 22) and the name "Office" (from index 23
	            	// on).
	            	String name = message.substring(23, message.length());
	            	String code = message.substring(7, 23);
	            	
	            	// The packet's source address prints as "/" followed by the address, and
	            	// substring(1) drops the slash.
	            	Server serverLocal = new Server(name, code, "l", "p", receivePacket.getAddress().toString().substring( 1, receivePacket.getAddress().toString().length() ), true  );
	            	
	            	serverList.add( serverLocal);
	            }
	                               
			}	
					    
	 
		}

		
		public ArrayList<Server> getServerList(){
			
			// When nothing answered, this returns null rather than an empty list, so callers must
			// check for null.
			return ( serverList.size() != 0 ) ? serverList :  null ;			
			
		}
	

	public void destroy() {

		if (timerReceive != null) { timerReceive.cancel(); timerReceive = null;}
		
		socketUDP.disconnect();
		socketUDP.close();
	}
	

	
	class StopReceiveTask extends TimerTask {

        @Override
        public void run() {
            // Clearing this flag is the only way the listening loop in serverAnswearListener()
            // returns normally.
            receiveFlag = false;
        }
    }	
}

/*
 * Keeps a line-based TCP connection to one server and hands every received line to an
 * OnMessageReceived listener. run() blocks, so it needs its own thread: it makes up to five
 * connection attempts, answers the server's "pitux?" challenge, then reads lines until
 * stopClient() clears mRun or the stream ends. sendMessage() writes through the PrintWriter that
 * run() creates, so it can only work after a connection is open. The socket is static, so
 * stopClient() closes the socket most recently opened by any instance. The connection and login
 * states are flags that callers set and read.
 */
package com.obdalor.classy_move.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TCPClient {
	
	
    static Socket socket;

    public String SERVERIP = "192.168.0.1";
    public int SERVERPORT = 1123;
    String answear;
    private String serverMessage;

    PrintWriter out;

	BufferedReader in;
	String msgSplit[];


    private OnMessageReceived mMessageListener = null;


    private boolean mRun = false;
    private boolean isConnected = false;

    private boolean loginSend = false;
    private boolean loginSucces = false;


    /**
     * Volatile and written under the instance lock, so another thread reading isOnline() sees the
     * latest setOnline() value.
     */
    private volatile boolean isPing = true;


    public TCPClient(OnMessageReceived listener, String SERVERIP, int SERVERPORT) {
        mMessageListener = listener;
        this.SERVERIP = SERVERIP;
        this.SERVERPORT = SERVERPORT;

    }


    public interface OnMessageReceived {
        public void messageReceived(String message);

    }

    public synchronized void setOnline(boolean bool){
    	
    	isPing = bool;
    }
    public boolean isOnline(){
    	
    	return isPing ;
    }


    /**
     * Synchronized so that lines from UI handlers and the handshake reply inside run() are written
     * whole and never interleaved.
     */
    public synchronized void sendMessage(String message) {
    	System.out.println("Tcp: " + message);
        out.println(message);
    }

    /**
     * Clearing mRun alone would not stop run(), which sits blocked in readLine(). Shutting down
     * and closing the socket makes that read return or throw, so the read loop ends.
     */
    public void stopClient() {
    	
        mRun = false;
        

        try {
            if (socket != null) {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }        
       
    }

    public void run() {    	
    	
        mRun = true;

        // up to 5 connection attempts; a successful handshake ends the retries
        for (int i = 0; i < 5; i++) {
            try {

                InetAddress serverAddr = InetAddress.getByName(SERVERIP);

                // A new unconnected socket on each attempt lets connect() use a one-second timeout
                // instead of blocking indefinitely.
                socket = new Socket();
                socket.setTcpNoDelay(true);
                socket.connect(new InetSocketAddress(serverAddr, SERVERPORT), 1000);

                
                try {
                    // The autoflush flag makes each println() send its line at once.
                    out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()) ), true);
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    while (mRun) { 
                        serverMessage = in.readLine();
                        if (serverMessage == null) {
                            break; // the PC closed the line
                        }

                        if (mMessageListener != null) {
                            msgSplit = serverMessage.split(";");
                            // A line whose first ';'-separated field is "pitux?" is the challenge,
                            // and its second field is fed into the reply.
                            if (msgSplit[0].equals("pitux?")) {

                                // Forcing i to 5 ends the retry loop once this session closes, so
                                // a connection that passed the handshake is not reopened.
                                i = 5;
                                setConnected(true);

                                answear = "lalka;" + Const.SECURITY.md5(msgSplit[1] + "YOUR_SHARED_SECRET");
                                sendMessage(answear);
                            }

                            // Every line reaches the listener, including the challenge.
                            mMessageListener.messageReceived(serverMessage);
                        }
                        serverMessage = null;
                    }

                } catch (Exception e) {

                    // Any read or handshake failure reaches the listener as the line "line_fault".
                    // The socket is then closed and the next attempt begins.
                    mMessageListener.messageReceived("line_fault");

                }
                finally {

                    socket.close();
                }
            }
            catch (Exception e) {

                // A failed connect waits one second before retrying, so five failures take about
                // ten seconds when each connect times out.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {

                    e1.printStackTrace();
                }

            }
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }


    /**
     * Fields are joined with ';', the same separator run() splits on, so a ';' inside either value
     * shifts the fields the server sees.
     */
    public void login(String login, String password) {

        sendMessage("mauth;" + login + ";" + password);

        setLoginSend(true);

    }


    public boolean isLoginSend() {
        return loginSend;
    }

    public void setLoginSend(boolean loginSend) {
        this.loginSend = loginSend;
    }

    public boolean isLoginSucces() {
        return loginSucces;
    }

    public void setLoginSucces(boolean loginSucces) {
        this.loginSucces = loginSucces;
    }
}

/*
 * Stand-in for the Classy Move PC server (the companion program on the PC, not part of this
 * repo), and for the directory web service and internet relay of global mode. It speaks the
 * app's protocol, keeps the PC's state (pointer, buttons, scroll, typed text, volume, mute,
 * media, lock, wheel and joystick) and prints each change on a line of its own.
 *
 * Run: java stubs/pc/pcserver/PcServer.java [--name=Office] [--code=<16 chars>] [--login=desktop01]
 *      [--password=4321] [--port=36675] [--ping=5] [--wheel=wheel_enabled|wheel_denied|wheel_disabled]
 *      [--http-port=0] [--directory=online|offline]
 * --port is both the UDP and the TCP port; --ping is in seconds (0 = never); --http-port > 0
 * serves the directory (GET /move/base.php?cmd=get_svlist) there, naming this server as relay.
 * Tests start it in-process with the same options.
 */
package pcserver;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PcServer {

	static final String SHARED_SECRET = "YOUR_SHARED_SECRET";

	public final String name, code, login, password, wheel, directory;
	public final int port, ping, httpPort;

	private DatagramSocket udp;
	private ServerSocket tcp;
	private HttpServer http;
	private final Timer timer = new Timer(true);
	private final List<Socket> clients = new ArrayList<Socket>();
	private final List<String> events = new ArrayList<String>();

	// the PC's state
	public double x = 500, y = 500;
	public int scroll = 0, volume = 50, wheelAngle = Integer.MIN_VALUE;
	public boolean mute = false, locked = false;
	final StringBuilder typed = new StringBuilder();

	public PcServer(String... args) {
		Map<String, String> o = new HashMap<String, String>();
		for (String arg : args) {
			String[] kv = arg.replaceFirst("^--", "").split("=", 2);
			o.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		name = option(o, "name", "Office");
		code = option(o, "code", "A1B2C3D4E5F6G7H8");
		login = option(o, "login", "desktop01");
		password = option(o, "password", "4321");
		port = Integer.parseInt(option(o, "port", "36675"));
		ping = Integer.parseInt(option(o, "ping", "5"));
		wheel = option(o, "wheel", "wheel_enabled");
		httpPort = Integer.parseInt(option(o, "http-port", "0"));
		directory = option(o, "directory", "online");
		if (code.length() != 16) {
			throw new IllegalArgumentException("--code takes 16 characters");
		}
	}

	private static String option(Map<String, String> o, String key, String def) {
		return o.containsKey(key) ? o.get(key) : def;
	}

	public static void main(String[] args) throws Exception {
		PcServer pc = new PcServer(args).start();
		// until a halt shuts the PC down
		while (!pc.tcp.isClosed()) {
			Thread.sleep(500);
		}
	}

	public PcServer start() throws IOException {
		udp = new DatagramSocket(port);
		tcp = new ServerSocket(port);
		thread(new Runnable() {
			public void run() {
				udpLoop();
			}
		});
		thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		});
		if (httpPort > 0) {
			http = HttpServer.create(new InetSocketAddress(httpPort), 0);
			http.createContext("/move/base.php", exchange -> {
				String host = exchange.getLocalAddress().getAddress().getHostAddress();
				boolean list = "cmd=get_svlist".equals(exchange.getRequestURI().getQuery());
				byte[] body = (directory + "\n" + host + "\n" + port + "\n").getBytes(StandardCharsets.UTF_8);
				event("directory " + (list ? directory : "unknown request"));
				exchange.sendResponseHeaders(list ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			});
			http.start();
		}
		event("listening " + name + " on " + port);
		return this;
	}

	public void stop() {
		shutDown();
		try {
			synchronized (clients) {
				for (Socket client : clients) {
					client.close();
				}
			}
		} catch (IOException e) {
			event("stop " + e);
		}
	}

	/** Stops listening; the sessions end by themselves. */
	private void shutDown() {
		timer.cancel();
		udp.close();
		try {
			tcp.close();
		} catch (IOException e) {
			event("stop " + e);
		}
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** Records and prints one change of the PC's state. */
	synchronized void event(String line) {
		System.out.println("[pc] " + line);
		events.add(line);
		notifyAll();
	}

	/** Waits for an event that starts with prefix and returns the newest such one, or null. */
	public synchronized String await(String prefix, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		for (;;) {
			for (int i = events.size() - 1; i >= 0; i--) {
				if (events.get(i).startsWith(prefix)) {
					return events.get(i);
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	public synchronized List<String> events() {
		return new ArrayList<String>(events);
	}

	private void udpLoop() {
		byte[] buf = new byte[256];
		while (!udp.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(packet);
				String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
				if (msg.equals("udpping")) {
					byte[] pong = ("udppong" + code + name).getBytes(StandardCharsets.UTF_8);
					udp.send(new DatagramPacket(pong, pong.length, packet.getSocketAddress()));
					event("found by " + packet.getAddress().getHostAddress());
				} else {
					command(msg, null);
				}
			} catch (IOException e) {
				if (!udp.isClosed()) {
					event("udp " + e);
				}
			}
		}
	}

	private void acceptLoop() {
		while (!tcp.isClosed()) {
			try {
				final Socket client = tcp.accept();
				synchronized (clients) {
					clients.add(client);
				}
				thread(new Runnable() {
					public void run() {
						session(client);
					}
				});
			} catch (IOException e) {
				if (!tcp.isClosed()) {
					event("tcp " + e);
				}
			}
		}
	}

	private void session(Socket client) {
		TimerTask pinger = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			final PrintWriter out = new PrintWriter(client.getOutputStream(), true);
			String nonce = new BigInteger(64, new SecureRandom()).toString(16);
			out.println("pitux?;" + nonce);
			String answer = in.readLine();
			if (answer == null || !answer.equals("lalka;" + md5(nonce + SHARED_SECRET))) {
				event("handshake refused");
				return;
			}
			String[] auth = String.valueOf(in.readLine()).split(";", -1);
			if (auth.length != 3 || !auth[0].equals("mauth") || !auth[1].equals(login) || !auth[2].equals(password)) {
				event("auth refused");
				out.println("AUTH_ABORTED");
				return;
			}
			event("auth ok " + login);
			out.println("AUTH_SUCCESSFUL");
			if (ping > 0) {
				pinger = new TimerTask() {
					public void run() {
						out.println("ping");
					}
				};
				timer.schedule(pinger, ping * 1000L, ping * 1000L);
			}
			for (String line; (line = in.readLine()) != null;) {
				if (!command(line, out)) {
					break;
				}
			}
			event("disconnected");
		} catch (IOException e) {
			event("line closed");
		} finally {
			if (pinger != null) {
				pinger.cancel();
			}
			try {
				client.close();
			} catch (IOException e) {
				event("close " + e);
			}
		}
	}

	static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Applies one command; out is null for UDP. Returns false when the line is to close. */
	synchronized boolean command(String line, PrintWriter out) {
		String[] p = line.split(";", -1);
		switch (p[0]) {
		case "m":
			x += Double.parseDouble(p[1]);
			y += Double.parseDouble(p[2]);
			event(String.format(Locale.ROOT, "pointer %.2f %.2f", x, y));
			break;
		case "ms":
			if (p[1].equals("s")) {
				scroll += p[2].equals("u") ? 1 : -1;
				event("scroll " + (p[2].equals("u") ? "up" : "down") + " " + scroll);
			} else {
				String button = p[1].equals("l") ? "left" : "right";
				event(p[2].equals("c") ? "click " + button : "button " + button + (p[2].equals("d") ? " down" : " up"));
			}
			break;
		case "k":
			typed.append(line.substring(2));
			event("typed " + typed);
			break;
		case "vol":
			volume = Math.max(0, Math.min(100, volume + (p[1].equals("u") ? 2 : -2)));
			event("volume " + volume);
			break;
		case "mute":
			mute = !mute;
			event("mute " + (mute ? "on" : "off"));
			out.println(mute ? "mute_on" : "mute_off");
			break;
		case "is_mute":
			out.println(mute ? "mute_on" : "mute_off");
			break;
		case "next":
		case "prev":
		case "playpause":
		case "stop":
			event("media " + p[0]);
			break;
		case "lock":
			locked = true;
			event("locked");
			break;
		case "halt":
			event("halt");
			out.println("PC_DISCONNECTED");
			shutDown();
			return false;
		case "wheel_status":
			event("wheel_status " + wheel);
			out.println(wheel);
			break;
		case "w":
			if (p[1].equals("s")) {
				int angle = Integer.parseInt(p[2]);
				if (angle != wheelAngle) {
					wheelAngle = angle;
					event("wheel angle " + angle);
				}
			} else {
				event("wheel key " + p[1] + (p[2].equals("d") ? " down" : " up"));
			}
			break;
		case "j":
			event("joystick " + p[1] + (p[2].equals("d") ? " down" : " up"));
			break;
		case "pong":
			event("pong");
			break;
		default:
			event("unknown " + line);
		}
		return true;
	}
}

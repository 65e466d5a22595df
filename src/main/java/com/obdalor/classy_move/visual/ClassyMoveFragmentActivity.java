/*
 * Runs the main screen of an Android client: a sliding-menu activity that swaps content fragments,
 * finds servers by a UDP broadcast scan of the local network or by downloading a list over HTTP,
 * and connects to the chosen one through a TCP client. The server lists live in static fields;
 * they are loaded from SharedPreferences in onResume and written back through DESCryptoProvider in
 * onPause. A connection attempt first sets serverIP and serverPORT and then calls
 * connectSecondStep. ConnectTask logs in, passes each server message to onProgressUpdate on the UI
 * thread, and updates the shared Computer state, the action bar menu and a ping watchdog. Three
 * timers gate movement through allowMove, drop attempts that fail to connect or log in, and detect
 * a lost line; disconnect tears all of them down.
 */
package com.obdalor.classy_move.visual;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obdalor.classy_move.R;
import com.obdalor.classy_move.service.BaseActivity;
import com.obdalor.classy_move.service.Computer;
import com.obdalor.classy_move.service.CustomTextWatcher;
import com.obdalor.classy_move.service.DESCryptoProvider;
import com.obdalor.classy_move.service.GlobalServerListAdapter;
import com.obdalor.classy_move.service.Server;
import com.obdalor.classy_move.service.TCPClient;
import com.obdalor.classy_move.service.ThreadUdp;
import com.obdalor.classy_move.service.UDPClient;
import com.obdalor.classy_move.service.UDPSender;
import com.obdalor.classy_move.service.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.AbsDefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

public class ClassyMoveFragmentActivity extends BaseActivity {
	/**
	 * Fragment shown in content_frame; it is saved under the key "mContent" in onSaveInstanceState
	 * and restored in onCreate, and its type decides the screen orientation.
	 */
	private Fragment mContent;
	/**
	 * Static, so it keeps its value while the process lives; onCreate sets it once when the HELP
	 * preference is neither missing nor 0.
	 */
	public static boolean adAlreadyShow=false;
	/**
	 * Set by openKeyboard and cleared by closeKeyboard or a back key; while it is true,
	 * dispatchKeyEvent forwards key releases to the server instead of the activity.
	 */
	public static boolean boolKeyboard = false;
	/**
	 * Target of the next TCP connection and UDP sender; overwritten by the downloaded list for
	 * global mode, or by the selected stored server, before connectSecondStep runs.
	 */
	static String serverIP = "192.168.0.1";
	// server port
	static int serverPORT = 1123;
	/**
	 * Current ConnectTask; disconnect cancels and unlinks it, and connectSecondStep replaces it
	 * with a new instance.
	 */
	public static ConnectTask clientTask=null;
	public static TCPClient mTcpClient;
	/**
	 * Process-wide Computer, created and initialised once in onCreate; its server state (0, 1 or
	 * 2) selects which action bar menu onCreateOptionsMenu inflates.
	 */
	public static Computer computer;
	SharedPreferences mSettings;
	private SharedPreferences.Editor editor;
	/**
	 * Period in milliseconds handed to Timer.schedule by startInterval; a value of 0 or less means
	 * moves are always allowed.
	 */
	public int moveInterval;
	private static MenuItem refreshItem;
	private static Menu menuAbs;
	private SecondMenuFragment menuRight;
	private static Animation animationFadeIn;
	private static Animation animationFadeOut;
	private static ImageView iv;
	/**
	 * Gate read through isAllowMove and reopened by AllowMoveTask on every timer period; it is
	 * volatile and accessed in synchronized static methods because timer threads write it.
	 */
	private static volatile boolean allowMove = true;
	/**
	 * timer that periodically allows the next move
	 */
	public static Timer timer;
	/**
	 * timer that checks the pending connection
	 */
	public static Timer timerDisconnect;

	/**
	 * Started only after a successful login; PingDisconnect runs on it every 15 seconds.
	 */
	public static Timer timerPing;
	/**
	 * Result of the latest UDP scan; onCreateDialog copies its addresses and online flags into
	 * storedServers by server code.
	 */
	static ArrayList<Server> serverList=null;
	/**
	 * Servers found on the local network, persisted under the preference key "servers";
	 * defaultServer indexes into this list.
	 */
	static ArrayList<Server> storedServers = null;
	/**
	 * Server chosen from, or typed into, the global dialogs; ConnectTask reads its credentials
	 * when global is 1.
	 */
	private Server globalServer = null;
	/**
	 * Saved global servers, persisted under "globalservers"; ConnectTask appends the current
	 * globalServer after a successful login.
	 */
	static ArrayList<Server> globalServers = null;
	/**
	 * Copy of the "GLOBAl" preference: 1 selects the downloaded server list and global
	 * credentials, and any other value selects local stored servers.
	 */
	public int global=0;
	/**
	 * Starting values "l" and "p" count as not yet entered: onCreateDialog opens the credentials
	 * dialog when a stored server still carries both.
	 */
	String login="l";
	String password="p";
	static PullToRefreshAttacher mPullToRefreshAttacher;
	static AbsDefaultHeaderTransformer ht = null;
	private static ProgressDialog progressDialog;
	/**
	 * Index into storedServers of the server being connected to; -1 means none is chosen yet, and
	 * conectToServer and setDialog then do nothing.
	 */
	public int defaultServer = -1;
	private GlobalServerListAdapter adapter;
	/**
	 * Kept as a field so that ConnectTask can cancel the global server dialog once authentication
	 * succeeds.
	 */
	AlertDialog editalert ;
	public static UDPClient  mUdpClient = null;
	/**
	 * Written by the ConnectTaskWiFi background thread and polled by serverSearch; volatile so the
	 * UI thread sees the change.
	 */
	volatile boolean scanComplete=false;
	InputMethodManager imm;
	/**
	 * Created lazily by send; disconnect sets it to null so that the next send starts a fresh
	 * thread.
	 */
	private ThreadUdp threadUDP;
	public static UDPSender udpSender ;
	private volatile DatagramSocket socketUDP;
	/**
	 * Records that one back press in WheelModeFragment already revealed the action bar; the next
	 * back press then opens the exit dialog.
	 */
	public boolean wheelFragmentBack = false;
	boolean flagFirst = false;

	// fade out and fade in alternate on the refresh icon
	Animation.AnimationListener animationFadeOutListener = new Animation.AnimationListener() {
		// The fade-out listener starts the fade-in and the fade-in listener starts the fade-out,
		// so the refresh icon blinks until completeRefresh clears its animation and drops iv.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (iv != null) {
				iv.startAnimation(animationFadeIn);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
	Animation.AnimationListener animationFadeInListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (iv != null) {
				iv.startAnimation(animationFadeOut);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	public ClassyMoveFragmentActivity(){
		super(R.string.abs_header);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// State 0 and state 1 clear any blinking refresh icon and show the online or plain menu.
		// State 2 shows the alert menu, whose first item becomes the blinking refresh button. Any
		// other state inflates nothing.
		switch(computer.getServerState()){
			case 0:
				completeRefresh();
				getSupportMenuInflater().inflate(R.menu.actionbar_online,menu);
				break;
			case 1:
				completeRefresh();
				getSupportMenuInflater().inflate(R.menu.actionbar,menu);
				break;
			case 2:
				getSupportMenuInflater().inflate(R.menu.actionbar_alert,menu);
				// refresh calls setActionView on refreshItem, so refreshItem has to be set before
				// refresh runs.
				setRefreshItem(menu.getItem(0));
				refresh();
				break;
		}

		// Stored so that later connection events can rebuild this same menu by calling
		// onCreateOptionsMenu(menuAbs) directly.
		menuAbs = menu;
		return super.onCreateOptionsMenu(menu);
	}
	public void setRefreshItem(MenuItem item) {
		refreshItem = item;
    }

	public void refresh() {
		// Inflates a new ImageView on each call, starts the fade loop, and makes a tap run
		// connectToServerABS, which retries the search.
		iv = (ImageView)((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.refresh_action_view,null);
		animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		animationFadeIn.setAnimationListener(animationFadeInListener);
		animationFadeOut.setAnimationListener(animationFadeOutListener);
		iv.startAnimation(animationFadeOut);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				connectToServerABS();
			}
		});
		refreshItem.setActionView(iv);
	}

	public void completeRefresh(){
			// Does nothing when no refresh icon is active, so it is harmless in menu states 0 and
			// 1 even without a preceding refresh.
			if(refreshItem!=null){
				refreshItem.getActionView().clearAnimation();
				refreshItem.setActionView(null);
				refreshItem = null;
				if(iv!=null){
					iv.setImageDrawable(null);
					iv.setVisibility(View.GONE);
					iv = null;
				}
			}
		}
	@Override
	public void onPause() {
		// Both lists are saved on every pause, not only on exit, so credentials edited in the
		// dialogs reach the preferences.
		writeStoredServers(storedServers);
		writeGLobalServers(globalServers);
		// Sockets, the UDP thread and the sender are closed only when the activity is actually
		// finishing; an ordinary pause keeps the connection open.
		if (isFinishing()) {
			disconnect(true);
			if(socketUDP != null)
			{
				socketUDP.close();
			}
			if(threadUDP != null)
			{
				threadUDP.stop = true;
				threadUDP.myresume();
			}
			if(udpSender != null){
				udpSender.destroy();
			}
		}
		super.onPause();
	}
	private void writeGLobalServers(ArrayList<Server> servers) {
		if(servers != null)
		{
			String list = "";
			for(Server server : servers){
				// Each server becomes "name:code:login:password;", so two servers give for example
				// "A:1:l:p;B:2:u:k;". Address and online state are not saved.
				list = list +server.getName()+":"+server.getCode()+":"+server.getLogin()+":"+server.getPassword()+";";
			}
			mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
			editor = mSettings.edit();
			editor.putString("globalservers", DESCryptoProvider.encrypt(list));
			editor.commit();
		}
	}
	@Override
	public void onResume() {
		getSupportActionBar().hide();
		getSupportActionBar().setTitle(R.string.abs_header);
		getSupportActionBar().show();
		storedServers = readStoredServers();
		globalServers = readGlobalServers();
		super.onResume();
	}
	private ArrayList<Server> readGlobalServers() {
		ArrayList<Server> list = null;
		mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		if (mSettings.contains("globalservers")) {
			String serverContainer = mSettings.getString("globalservers", "");
			if(!serverContainer.equals("")){

				// Reverses writeGLobalServers: decrypts, splits on ';', skips empty pieces and
				// splits each entry on ':'. The list stays null when the key is missing, empty or
				// holds no entries.
				String[] servers = DESCryptoProvider.decrypt(serverContainer).split(";");
				for (int i = 0; i < servers.length; i++) {
					if(!servers[i].equals("")){
						if(list == null){
							list = new ArrayList<Server>();
						}
						String[] serverString = servers[i].split(":");
						// The restored entry gets "0" and false for the fifth and sixth
						// constructor arguments, which addGlobalServer fills with the address and
						// online flag.
						Server server = new Server(serverString[0], serverString[1], serverString[2], serverString[3], "0",
								false);
						list.add(server);
					}
				}
			}
		}
		return list;
	}
	@Override
	public void onBackPressed(){
		// Outside WheelModeFragment a back press opens the exit dialog at once. Inside it, the
		// first press only shows the action bar again and the second press opens the dialog.
		if(!(mContent instanceof WheelModeFragment)){
			openBackDialog();
		}
		else{
			if(wheelFragmentBack){
			openBackDialog();
			}
			else{
				getSupportActionBar().show();
				wheelFragmentBack = true;
			}
		}
	}
	public void openBackDialog()
	{
		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
		LinearLayout lnr = new LinearLayout(this);
		TextView tvLogin = new TextView(this);
		tvLogin.setText(getResources().getString(R.string.exit_message));
		tvLogin.setTextSize(20);
		tvLogin.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 20, 0, 20);
		lnr.setLayoutParams(lp);
		lnr.setOrientation(LinearLayout.VERTICAL);
		lnr.addView(tvLogin, lp);
		editalert.setView(lnr);

		editalert.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int whichButton) {
				// onPause is called directly so that both server lists are written before finish
				// and System.exit end the process; because finish has not run yet, isFinishing is
				// still false in this call.
				onPause();
				finish();
				System.exit(0);
			}
		});

		editalert.setNegativeButton(getString(R.string.exit_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		editalert.show();
	}
	/**
	 * Handles a dropped link: it tears down the connection with a notice, moves the server state
	 * to 2 and rebuilds the menu so that the blinking refresh icon appears.
	 */
	public void lineLost(ClassyMoveFragmentActivity activity) {
		closeConnection(getString(R.string.server_offline));
		computer.setServerState(2);
		onCreateOptionsMenu(menuAbs);
		// invalidateOptionsMenu exists on the platform from Honeycomb on; older devices use the
		// support variant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
		else{
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// computer is static, so it is created and initialised only on the first onCreate in the
		// process and survives rotation.
		if(computer == null){
			computer = Computer.getInstance();
			computer.init();
		}
		Utils.onActivityCreateSetTheme(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(68, 0, 0, 0)));
		getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#BB000000")));
		// After a restart the orientation follows the restored fragment: touchpad unlocked, wheel
		// in landscape, every other fragment in portrait.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			if (mContent instanceof TouchPadFragment) {
				unlockScreenOrientation();
			} else if (!(mContent instanceof WheelModeFragment)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		// On a fresh start, or when nothing was restored, the touchpad is shown with the
		// orientation left free.
		if (mContent == null) {
			mContent = new TouchPadFragment();
			unlockScreenOrientation();
		}

		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
		ht = (AbsDefaultHeaderTransformer) mPullToRefreshAttacher.getHeaderTransformer();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
		// menus on both sides, no touch gesture above the content
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		menuRight = new SecondMenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, menuRight).commit();
		mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		// HELP set to 0 shows the help screen on every launch. A missing HELP counts as a first
		// launch: the value 1 is written and the help screen is shown once.
		if (mSettings.contains("HELP")) {
			int help = mSettings.getInt("HELP", 1);
			if (help==0){
				startHelp();
			}
			else  if(!adAlreadyShow){
				adAlreadyShow = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}
		else{
			editor = mSettings.edit();
			editor.putInt("HELP", 1);
			editor.commit();
			startHelp();
		}

	}
	
	void startHelp(){
		Intent myIntent = new Intent(ClassyMoveFragmentActivity.this,
				Help.class);
		startActivity(myIntent);
	}

	/**
	 * Applies the same orientation rules as onCreate; portrait is requested only when it is not
	 * already the requested value. It then replaces the content and closes the sliding menu.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		if (mContent instanceof WheelModeFragment) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}
		else if (mContent instanceof TouchPadFragment) {
			unlockScreenOrientation();
		}
		else if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	/**
	 * Fixes the orientation to whatever the device currently shows; any non-portrait configuration
	 * is treated as landscape.
	 */
	public void lockScreenOrientation() {
		int currentOrientation = getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Codes 0, 1 and 2 map to portrait, landscape and sensor; any other value leaves the
	 * orientation as it is.
	 */
	public void setScreenOrientation(int orientation) {
		switch (orientation) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}
	}

	public void unlockScreenOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}
	/**
	 * Ends any running pull animation, resets both header texts and then enables or disables
	 * pulling; it is passed false after a successful login and true after every failure.
	 */
	public void enablePull(boolean bool){
		mPullToRefreshAttacher.setRefreshComplete();
		ht.setPullText(getString(R.string.pre_connect_message));
		ht.setRefreshingText(getString(R.string.server_search_message));
		mPullToRefreshAttacher.setEnabled(bool);
	}

	AbsDefaultHeaderTransformer getHeaderTransformer() {
		return ht;
	}
	
	
	/**
	 * Same format as readGlobalServers, except that only entries that split into exactly four
	 * fields are kept, so a name containing ':' drops that server.
	 */
	public ArrayList<Server> readStoredServers(){
		ArrayList<Server> list = null;
		mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		if (mSettings.contains("servers")) {
			String serverContainer = mSettings.getString("servers", "");
			if(!serverContainer.equals("")){

				String[] servers = DESCryptoProvider.decrypt(serverContainer).split(";");
				for (int i = 0; i < servers.length; i++) {
					if(!servers[i].equals("")){
						if(list == null){
							list = new ArrayList<Server>();
						}
						String[] serverString = servers[i].split(":");
						if(serverString.length == 4){
							Server server = new Server(serverString[0], serverString[1], serverString[2], serverString[3], "0",
									false);
							list.add(server);
						}
					}
				}
			}
		}
		return list;
	}
	
	public void writeStoredServers(ArrayList<Server> servers){
		if(servers != null)
		{
			String list = "";
			for(Server server : servers){
				list = list +server.getName()+":"+server.getCode()+":"+server.getLogin()+":"+server.getPassword()+";";
			}
			mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
			editor = mSettings.edit();
			editor.putString("servers", DESCryptoProvider.encrypt(list));
			editor.commit();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}
	/**
	 * The first call writes the default 3 to INTERVAL; with that value AllowMoveTask reopens the
	 * move gate every 3 ms.
	 */
	public void setMoveInterval() {
		mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);// get
																						// saved
																						// settings
		if (mSettings.contains("INTERVAL")) {// settings saved
			moveInterval = mSettings.getInt("INTERVAL", 3);
		} else { // write preset settings
			editor = mSettings.edit();
			editor.putInt("INTERVAL", 3);
			editor.commit();
			moveInterval = mSettings.getInt("INTERVAL", 3);
		}
	}
	/**
	 * The download starts only when an active connected network exists; otherwise it is only
	 * logged and the pull header is not reset.
	 */
	public void downloadWebpage(String url) {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			new DownloadWebpageTask().execute(url);
		} else {
			Log.d("remote", "No network connection available.");
		}
	}

	private class DownloadWebpageTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... urls) {

			// params comes from the execute() call: params[0] is the url.
			try {
				return downloadUrl(urls[0]);
			} catch (IOException e) {
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The reply is expected as lines: status, host, port. For example "online\nhost\n1123"
			// sets serverIP to "host" and serverPORT to 1123 and then opens the global server
			// list.
			String[] strAdress = result.split("\n");
			if (strAdress.length > 2) { // a failed download gives one line of error text
				serverIP=strAdress[1];
				// trim also strips the '\0' characters that fill the rest of readIt's fixed
				// 500-char buffer, without which parseInt would fail.
				serverPORT = Integer.parseInt(strAdress[2].trim());
			}
			// A reply with too few lines, or a status other than "online", closes any progress
			// dialog and re-enables pulling.
			if (strAdress.length > 2 && strAdress[0].trim().equals("online")){

				showGlobalServers();
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.global_server_offline),
						Toast.LENGTH_LONG).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				enablePull(true);
			}
		}
	}

	/**
	 * Waits up to 15 s to connect and 10 s per read; the stream is closed in finally even when
	 * reading throws, and the IOException reaches doInBackground.
	 */
	private String downloadUrl(String myurl) throws IOException {
		InputStream is = null;
		// Only the first 500 characters of the retrieved
		// web page content are read.
		int len = 500;

		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			is = conn.getInputStream();
			// Convert the InputStream into a string
			return readIt(is, len);
			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Makes a single read call into a buffer of len chars and returns the whole buffer, so the
	 * string is always len characters long, padded with '\0' where nothing was read.
	 */
	public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
		Reader reader = new InputStreamReader(stream, "UTF-8");
		char[] buffer = new char[len];
		reader.read(buffer);
		return new String(buffer);
	}
	/**
	 * In global mode the server list is downloaded and the connection continues in
	 * DownloadWebpageTask. Locally, the chosen stored server's address is used with fixed port
	 * 36675.
	 */
	public void conectToServer() {
		
		mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		// The key is spelled "GLOBAl" everywhere in this class, and it has to match exactly.
		if (mSettings.contains("GLOBAl")) {// settings saved
			global = mSettings.getInt("GLOBAl", 0);
		}
        if (global==1){
            downloadWebpage("http://base.example/move/base.php?cmd=get_svlist");
        }else{
			if(defaultServer != -1){
				serverIP = storedServers.get(defaultServer).getIpAdress();
				serverPORT = 36675;
				connectSecondStep();
			}
        }
	}
	/**
	 * Final shared step for every connection path: it requires serverIP and serverPORT to be set,
	 * starts ConnectTask and builds the UDPSender for that address.
	 */
	void connectSecondStep(){
		ht.setRefreshingText(getResources().getString(R.string.app_name));
		clientTask = new ConnectTask();
		clientTask.execute("");
		// The activity is linked after execute, so ConnectTask's message handling checks activity
		// for null before showing toasts.
		clientTask.link(this);
		udpSender = new UDPSender(serverIP);
	}

	/**
	 * Lists saved global servers, or shows a notice when there are none. A tap connects to that
	 * server, the positive button opens addGlobalServer, and any dismissal resets the pull header.
	 */
	public void showGlobalServers(){
		editalert = new  AlertDialog.Builder(this).create();
		LinearLayout lnr = new LinearLayout(this);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
if (globalServers != null){
		adapter = new GlobalServerListAdapter(this, globalServers);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				globalServer = globalServers.get(position);
				connectSecondStep();
			}

		});
		lnr.addView(list, lp);
}else{
	TextView tvMessage = new TextView(this);
	tvMessage.setText(getResources().getString(R.string.no_stored_global_servers));
	tvMessage.setTextSize(20f);
	tvMessage.setPadding(10, 20, 10, 20);
	lnr.addView(tvMessage, lp);
}
		lnr.setLayoutParams(lp);
		lnr.setOrientation(LinearLayout.VERTICAL);
		editalert.setView(lnr);
		CharSequence chOk = getResources().getString(R.string.add);
		editalert.setButton(DialogInterface.BUTTON_POSITIVE, chOk,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addGlobalServer();
					}
				});
		CharSequence chNo = getResources().getString(R.string.cancel);
		editalert.setButton(DialogInterface.BUTTON_NEGATIVE, chNo,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editalert.cancel();
					}
				});
	    // Runs however the dialog closes, including the cancel that ConnectTask issues after a
	    // successful login.
	    editalert.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        public void onDismiss(DialogInterface arg0) {
	        	  mPullToRefreshAttacher.setRefreshComplete();
	        	  ht.setPullText(getString(R.string.pre_connect_message));
	      		 ht.setRefreshingText(getString(R.string.server_search_message));
	        }
	    });
		editalert.show();
	}

	/**
	 * Collects a name, a login and a password for a new global server. On OK it builds a Server
	 * with a fixed code and address and connects right away; it is saved only after login
	 * succeeds.
	 */
	public void addGlobalServer() {
		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
		LinearLayout lnr = new LinearLayout(this);
		TextView tvName = new TextView(this);
		TextView tvLogin = new TextView(this);
		TextView tvPassword = new TextView(this);
		final EditText etName = new EditText(this);
		final EditText etLogin = new EditText(this);
		final EditText etPassword = new EditText(this);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tvName.setText(getResources().getString(R.string.name));
		tvLogin.setText(getResources().getString(R.string.login));
		tvPassword.setText(getResources().getString(R.string.password));
		CustomTextWatcher inputTextWatcher = new CustomTextWatcher(etLogin,9, true);
		CustomTextWatcher inputTextWatcher2 = new CustomTextWatcher(etPassword,4, false);
		etLogin.addTextChangedListener(inputTextWatcher);
		etPassword.addTextChangedListener(inputTextWatcher2);

		lnr.setLayoutParams(lp);
		lnr.setOrientation(LinearLayout.VERTICAL);
		lnr.addView(tvName);
		lnr.addView(etName);
		lnr.addView(tvLogin);
		lnr.addView(etLogin);
		lnr.addView(tvPassword);
		lnr.addView(etPassword);
		editalert.setView(lnr);

		editalert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int whichButton) {
				
				// Only login and password are required; the check ignores surrounding spaces, but
				// the untrimmed text is what gets used.
				if (etLogin.getText().toString().trim().equals("") || etPassword.getText().toString().trim().equals(""))
				{
					Toast.makeText(getApplicationContext(), ClassyMoveFragmentActivity.this.getResources().getString(R.string.empty_login_password),
							Toast.LENGTH_SHORT).show();
				}
				 
				else{
					String name;
					String code;
					String login;
					String password;
					String ipAdress;
					boolean online;
					
					// An empty name falls back to the login, so the list always shows some label.
					if(etName.getText().toString().equals("")){
						name = etLogin.getText().toString();
					}
					else{
						name = etName.getText().toString();
					}
					code = "777";
					login = etLogin.getText().toString();
					password = etPassword.getText().toString();
					ipAdress = "192.168.0.1";
					online = true;
					
					globalServer = new Server(name, code, login,password,ipAdress,online);
					connectSecondStep();
				}
			}
		});

		editalert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				enablePull(true);
			}
		});
		editalert.show();
	}

	/**
	 * killTimer false keeps the move-gate timer running; the connection watchdog uses that.
	 * Everything else is stopped: the progress dialog, the ping timer, the connect task, the TCP
	 * client, the UDP sender and the UDP thread.
	 */
	public void disconnect(boolean killTimer) {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (killTimer){
			if (timer != null) {
				timer.cancel();
			}
		} 
		if (timerPing != null) {
			timerPing.cancel();

		}
		if (clientTask!=null){
			clientTask.cancel(true);
			clientTask.unLink();
		}
		if (mTcpClient != null) {
			mTcpClient.stopClient();
			mTcpClient=null;
		}
		if (udpSender !=null){
			udpSender.destroy();
		}

		if(threadUDP != null)
		{
			threadUDP.stop = true;
			threadUDP.myresume();
			// Dropping the reference makes the next send create and start a new ThreadUdp.
			threadUDP = null;
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		case R.id.keyboard:
			openKeyboard();
			break;
		case R.id.shortcut:
			showSecondaryMenu();
		// Asks the server for its mute state while the shortcut menu opens; the reply mute_on or
		// mute_off updates the jog view in ConnectTask.
		if(mTcpClient != null)
		{
			mTcpClient.sendMessage("is_mute");
		}
			break;
		case R.id.disconnect:
			// Disconnects first, then sets state 1 so that the rebuilt menu is the plain one, then
			// tells the user.
			disconnect(true);
			computer.setServerState(1);
			onCreateOptionsMenu(menuAbs);
			closeConnection(getString(R.string.self_disconnect));

			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}

	public void openKeyboard() {
		// toggleSoftInput flips the keyboard, so the flag only tracks the intent of the last call.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		boolKeyboard = true;
	}

	public void closeKeyboard() {
		imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
		boolKeyboard = false;
	}

	public void closeConnection(String reason){
		// Re-enables pulling before disconnecting so that the user can start a new search, then
		// shows the reason as a long toast.
		enablePull(true);
		disconnect(true);
		Toast.makeText(getApplicationContext(), reason+ " ",Toast.LENGTH_LONG).show();
	}
	
	public void connectToServerABS() {
		// Relies on mSettings having been assigned, which onCreate does before any menu can be
		// tapped.
		if (mSettings.contains("GLOBAl")) {// settings saved
			global = mSettings.getInt("GLOBAl", 0);
		}
		else{
			global = 0;
		}
		if (global==1){
			conectToServer();
		}
		else{

			// Every stored server is marked offline before the scan, so only servers that answer
			// this scan count as online afterwards.
			if(storedServers != null)
			{
				for(Server server: storedServers)
				{
					server.setOnline(false);
				}
			}
			ht.setRefreshingText(getString(R.string.app_name));
			// Blocks the calling thread until the UDP scan finishes, so the online check below
			// sees the merged results.
			serverSearch();
			boolean tempOnline = false;
			if(storedServers != null)
			{
				for(Server server : storedServers)
				{
					if(server.isOnline()){
						tempOnline = true;
					}
				}
			}
			if(tempOnline){
				viewServerList();
			}
			else{
				enablePull(true);
				Toast.makeText(getApplicationContext(), getString(R.string.fail_search_message), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void  viewServerList() {
		onCreateDialog().show();
	}
	
	/**
	 * Builds a picker from the names of online stored servers. The picked position counts only
	 * online entries and has to be mapped back to an index in storedServers.
	 */
	public Dialog onCreateDialog() {
	    // Создаем пустой список
	    List<String> listItems = new ArrayList<String>();
	    for(Server server : storedServers){
	    	if(server.isOnline()){
	    		listItems.add(server.getName());
	    	}
	    }
	  
	    final CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getResources().getString(R.string.select_server));
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
				// Copies address and online flag from the latest scan onto the stored servers with
				// the same code before the index is resolved.
				for ( Server server : serverList){
					for(Server serverS : storedServers){
						if(serverS.getCode().equals(server.getCode())){
							serverS.setOnline(server.isOnline());
							serverS.setIpAdress(server.getIpAdress());
						}
					}
				}
				// For example, with stored servers [A offline, B online, C online] and which 1,
				// counter reaches 1 at C while iterator is 2, so defaultServer becomes 2.
				int counter = 0;
				int iterator = 0;
				for(Server server : storedServers){
					if(server.isOnline()){
						if(counter == which){
							defaultServer = iterator;
							break;
						}
						counter++;
					}
					iterator++;
				}
				// default credentials mean none were entered yet
				if(storedServers.get(iterator).getLogin().equals("l"))
				{
					if(storedServers.get(iterator).getPassword().equals("p") ){
						setDialog();
						return;
					}
				}
					// Credentials are already set, so the connection starts without a dialog.
					connectToLocalServer();
	        }
	    });
	    // Cancelling the picker re-enables pulling, so the user can search again.
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface dialog) {
				enablePull(true);
			}
		});
	    return builder.create();
	}
	
	/**
	 * Polls scanComplete every 200 ms while ConnectTaskWiFi runs, then clears the flag so that the
	 * next search waits again.
	 */
	public void serverSearch(){
		ConnectTaskWiFi clientTaskWiFi = new ConnectTaskWiFi();
		clientTaskWiFi.execute("");
		while(!scanComplete){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		scanComplete = false;
		this.ht.setRefreshingText(getString(R.string.pre_connect_message));
	}

	/**
	 * Merges a scan into storedServers by server code. A null or empty stored list takes all found
	 * servers. Otherwise a match gets the new address and online flag, and an unmatched server is
	 * appended.
	 */
	public void scanServerList(ArrayList<Server> findServers){

		if(findServers != null)
		{
			if(storedServers == null){
				storedServers = new ArrayList<Server>();
				for(Server newServer : findServers){
					storedServers.add(newServer);
				}
			}
			else if(storedServers.size() == 0){
				for(Server newServer : findServers) {
					storedServers.add(newServer);
				}
			}
			else{
				// For example, stored [code 1] and found [code 1 at a new address, code 2] updates
				// the first entry and appends code 2.
				Server temporaryServer = null;
				for(Server newServer : findServers)
				{
					boolean add = false;
					for(Server storedServer : storedServers)
					{
						if(newServer.getCode().equals(storedServer.getCode())){
							storedServer.setIpAdress(newServer.getIpAdress());
							storedServer.setOnline(newServer.isOnline());
							add = false;
							break;
						}
						else{
							temporaryServer = newServer;
							add = true;
						}
					}
					if(add && temporaryServer != null){
						storedServers.add(temporaryServer);
					}
				}
			}
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// close keyboard
			boolKeyboard = false;
			return super.dispatchKeyEvent(event);
			
		} else {
			boolean handled = false;
		if (boolKeyboard) {// send key code
System.out.println("KEY EVENT");
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					return super.dispatchKeyEvent(event);
				}
				else{// send key
					if (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT){
						// getCharacters is null for ordinary events, and concatenation turns that
						// into "null". In that case the Unicode character is sent, so releasing
						// 'a' sends "k;a".
						String str = ""+event.getCharacters();
						if (str.equals("null")){
							if (mTcpClient != null) {
								mTcpClient.sendMessage("k;" + (char) event.getUnicodeChar());
							}
						}else{
							if (mTcpClient != null) {
								mTcpClient.sendMessage("k;" + str);
							}
						}
					}
					handled = true;
				}
			} else {// standart key event return
				return super.dispatchKeyEvent(event);
			}
			return handled;
		}

	}

	/**
	 * A positive interval starts a timer that reopens the move gate at once and then every
	 * moveInterval ms. Zero or less cancels the timer and leaves moves permanently allowed.
	 */
	public void startInterval() {
		setMoveInterval();
		if (moveInterval > 0) {
			timer = new Timer();
			timer.schedule(new AllowMoveTask(), 0, moveInterval);
		} else { // real-time
			if (timer != null) {
				timer.cancel();
				timer = null;

			}
			setAllowMove(true);
		}
	}

	class AllowMoveTask extends TimerTask {// allows the next move
		public void run() {
			setAllowMove(true);
		}
	}

	/**
	 * Shown after AUTH_ABORTED in local mode. It is pre-filled with the credentials just rejected
	 * and retries through conectToServer with whatever is entered.
	 */
	public void failedAutorizationDialog() {
		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
		final EditText etLogin = new EditText(this);
		final EditText etPassword = new EditText(this);
		LinearLayout lnr = new LinearLayout(this);
		TextView tvLogin = new TextView(this);
		TextView tvPassword = new TextView(this);
		tvLogin.setText(getResources().getString(R.string.login));
		tvPassword.setText(getResources().getString(R.string.password));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		etLogin.setLayoutParams(lp);
		etPassword.setLayoutParams(lp);
		mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		etLogin.setText(login);
		etPassword.setText(password);

		lnr.setLayoutParams(lp);
		lnr.setOrientation(LinearLayout.VERTICAL);
		lnr.addView(tvLogin);
		lnr.addView(etLogin);
		lnr.addView(tvPassword);
		lnr.addView(etPassword);
		editalert.setView(lnr);

		editalert.setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int whichButton) {
				login = etLogin.getText().toString();
				password = etPassword.getText().toString();
				editor = mSettings.edit();
				// Global credentials go straight to preferences. Local ones go into the selected
				// Server object and reach the preferences when onPause writes storedServers.
				if(global == 1){
					editor.putString("GL_LOGIN", login);
					editor.putString("GL_PASSWORD", password);
				}else{
					storedServers.get(defaultServer).setLogin(login);
					storedServers.get(defaultServer).setPassword(password);
				}
				editor.commit();
				// The old connection is torn down and the watchdog restarted before the new
				// attempt, so a stale watchdog cannot act on the new client.
				disconnect(true);
				if (timerDisconnect != null) {
					timerDisconnect.cancel();
					timerDisconnect = null;
				}
				timerDisconnect = new Timer();
				// The first check runs 10 s after the attempt starts and repeats every 10 s.
				timerDisconnect.schedule(new disconnectTask(), 10000, 10000);
				progressDialog = ProgressDialog.show(ClassyMoveFragmentActivity.this, "",
						ClassyMoveFragmentActivity.this.getResources().getString(R.string.connect_message) + "...", true);
				startInterval();
				conectToServer();

			}
		});

		editalert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				enablePull(true);
			}
		});
		editalert.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface arg0) {
				enablePull(true);
			}
		});
		editalert.show();
	}
	
	/**
	 * Like failedAutorizationDialog, but it pre-fills from preferences in global mode or from the
	 * selected stored server. Without a selected local server it returns before anything is shown.
	 */
	public void setDialog() {
		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
		final EditText etLogin = new EditText(this);
		final EditText etPassword = new EditText(this);
		LinearLayout lnr = new LinearLayout(this);
		TextView tvLogin = new TextView(this);
		TextView tvPassword = new TextView(this);
		tvLogin.setText(getResources().getString(R.string.login));
		tvPassword.setText(getResources().getString(R.string.password));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		etLogin.setLayoutParams(lp);
		etPassword.setLayoutParams(lp);
		mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		
		if(global == 1){
			if (mSettings.contains("GL_LOGIN")) {
				login = mSettings.getString("GL_LOGIN", "");
			}
			if (mSettings.contains("GL_PASSWORD")) {
				password = mSettings.getString("GL_PASSWORD", "");
			}
		}
		else{
			if(defaultServer != -1){
				login= storedServers.get(defaultServer).getLogin();
				password = storedServers.get(defaultServer).getPassword();
			}else{
				return;
			}
		}
		
		etLogin.setText(login);
		etPassword.setText(password);

		lnr.setLayoutParams(lp);
		lnr.setOrientation(LinearLayout.VERTICAL);
		lnr.addView(tvLogin);
		lnr.addView(etLogin);
		lnr.addView(tvPassword);
		lnr.addView(etPassword);
		editalert.setView(lnr);

		editalert.setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int whichButton) {
				login = etLogin.getText().toString();
				password = etPassword.getText().toString();
				editor = mSettings.edit();
				if(global == 1){
					editor.putString("GL_LOGIN", login);
					editor.putString("GL_PASSWORD", password);
				}else{
					storedServers.get(defaultServer).setLogin(login);
					storedServers.get(defaultServer).setPassword(password);
				}
				editor.commit();
				disconnect(true);
				if (timerDisconnect != null) {
					timerDisconnect.cancel();
					timerDisconnect = null;
				}
				timerDisconnect = new Timer();
				timerDisconnect.schedule(new disconnectTask(), 10000, 10000);
				progressDialog = ProgressDialog.show(ClassyMoveFragmentActivity.this, "",
						ClassyMoveFragmentActivity.this.getResources().getString(R.string.connect_message) + "...", true);
				startInterval();
				conectToServer();

			}
		});

		editalert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				enablePull(true);
			}
		});
		editalert.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface arg0) {
				enablePull(true);
			}
		});
		editalert.show();
	}
	
	/**
	 * Takes credentials and address from the selected stored server and follows the same teardown,
	 * watchdog, progress and interval steps as the credential dialogs before connecting.
	 */
	public void connectToLocalServer(){
		login= storedServers.get(defaultServer).getLogin();
		password = storedServers.get(defaultServer).getPassword();
		serverIP = storedServers.get(defaultServer).getIpAdress();
		serverPORT = 36675;
		disconnect(true);
		if (timerDisconnect != null) {
			timerDisconnect.cancel();
			timerDisconnect = null;
		}
		timerDisconnect = new Timer();
		timerDisconnect.schedule(new disconnectTask(), 10000, 10000);
		progressDialog = ProgressDialog.show(ClassyMoveFragmentActivity.this, "",
				ClassyMoveFragmentActivity.this.getResources().getString(R.string.connect_message) + "...", true);
		startInterval();
		connectSecondStep();
	}

	class disconnectTask extends TimerTask {// drops a connection attempt that did not connect or log in
		public void run() {
			// Acts only while the progress dialog is still up; a successful login dismisses the
			// dialog and sets it to null, so later runs fall through.
			if (mTcpClient != null && progressDialog != null) {
				if (!mTcpClient.isConnected()) {
					// false keeps the move timer; the failure toast has to be posted to the UI
					// thread because this runs on the Timer thread.
					disconnect(false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ClassyMoveFragmentActivity.this,getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
						}
					});
					return;
				} else {
					if (!mTcpClient.isLoginSucces()) {
						disconnect(false);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
						return;
					}
				}
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

		}
	}

	/**
	 * For example, a ping at 5 s sets the online flag, the check at 15 s clears it, and if no ping
	 * arrives before 30 s the next check reports the line as lost.
	 */
	class PingDisconnect extends TimerTask {// reports a lost line when no ping came since the last check
		public void run() {
			if(mTcpClient.isOnline()){
				mTcpClient.setOnline(false);
			}
			else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lineLost(ClassyMoveFragmentActivity.this);
					}
				});
			}
		}
	}

	/**
	 * Both accessors are synchronized on the class, so timer threads and the UI thread read and
	 * write the gate one at a time.
	 */
	public static synchronized boolean isAllowMove() {
		return allowMove;
	}

	public static synchronized void setAllowMove(boolean allowMove) {
		ClassyMoveFragmentActivity.allowMove = allowMove;
	}

	/**
	 * CONNECT TASK
	 */
	public class ConnectTask extends AsyncTask<String, String, TCPClient> {
		/**
		 * Set by link just after execute and cleared by unLink in disconnect; toasts and the ping
		 * timer are skipped while it is null.
		 */
		ClassyMoveFragmentActivity activity;
		void link(ClassyMoveFragmentActivity act){
			activity=act;
		}
		void unLink(){
			activity=null;
		}
		/**
		 * Runs on a background thread. In global mode it first takes the credentials from
		 * globalServer, then creates the client, whose received messages go through
		 * publishProgress to onProgressUpdate on the UI thread.
		 */
		@Override
		protected TCPClient doInBackground(String... message) {
			if(global == 1){
				login = globalServer.getLogin();
				password =  globalServer.getPassword();
			}
			// we create a TCPClient object
			mTcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
				@Override
				// here the messageReceived method is implemented
				public void messageReceived(String message) {
					// this method calls the onProgressUpdate
					publishProgress(message);
				}
			}, serverIP, serverPORT);
			mTcpClient.run();
			if (mTcpClient.isConnected()){
				// Login is attempted here when the connection is up; onProgressUpdate retries it
				// on the first message if it has not been sent.
				mTcpClient.login(login, password);
			}else{
				Log.d("remote", "Do inBackground NOT CONNECTED");
			}

				return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (mTcpClient.isConnected()){
 				if(!mTcpClient.isLoginSend()){
 					mTcpClient.login(login, password);
 				}else{
				// The AUTH replies are handled only after login was sent; the other messages below
				// are handled in every case while connected.
				if (values[0].equals("AUTH_SUCCESSFUL")) {
					
					if(global == 1){
					editalert.cancel();
					if(globalServers != null){
						// A match ends the loop with in false. A non-empty list with no match ends
						// with in true, and globalServer is appended.
						boolean in=false;
						for(Server srv: globalServers){
							if(srv.getLogin().trim().equals(globalServer.getLogin().trim())
									&srv.getPassword().trim().equals(globalServer.getPassword().trim())
									){
								in=false;
								break;
							}else{
								in=true;
							}
						}
						if(in){
							globalServers.add(globalServer);
						}
					}
					else{
						globalServers = new ArrayList<Server>();
						globalServers.add(globalServer);
					}
					}
					// The state is set before the menu is rebuilt so that case 0 inflates the
					// online menu and clears the refresh icon.
					computer.setServerState(0);
					onCreateOptionsMenu(menuAbs);
					supportInvalidateOptionsMenu();

					mTcpClient.setLoginSucces(true);
					
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (activity != null) {
						Toast.makeText(activity.getApplicationContext(),
								ClassyMoveFragmentActivity.this.getString(R.string.success_connect_message), Toast.LENGTH_LONG).show();
						enablePull(false);
						computer.setConnected(true);
						timerPing = new Timer();
						// The first ping check runs 15 s after login and repeats every 15 s,
						// matching the server's ping and pong cycle.
						timerPing.schedule(new PingDisconnect(), 15000, 15000);// ping /pong 15seconds
					}
				} else if (values[0].equals("AUTH_ABORTED")) {
					mTcpClient.setLoginSucces(false);
					if (activity != null) {
						Toast.makeText(activity.getApplicationContext(),
								ClassyMoveFragmentActivity.this.getString(R.string.fail_authorization_message), Toast.LENGTH_LONG).show();
					}
						// After a rejected login the connection is dropped; local mode asks for
						// new credentials, and global mode only re-enables pulling.
						disconnect(true);
						if (global != 1) {
							failedAutorizationDialog();
						}
						else{
							enablePull(true);
						}
				}
				}
				// The server ended the session: state 1 shows the plain menu after the connection
				// is closed with a notice.
				if (values[0].equals("PC_DISCONNECTED")) {
					computer.setServerState(1);
					closeConnection(activity.getApplicationContext().getString(R.string.self_disconnect));
					onCreateOptionsMenu(menuAbs);
					supportInvalidateOptionsMenu();
				}
				// Answers each ping and sets the online flag that PingDisconnect checks and
				// clears.
				if (values[0].equals("ping")) {
					mTcpClient.sendMessage("pong");
					mTcpClient.setOnline(true);
				}
				// Each of the three wheel replies is stored on computer and, if the wheel fragment
				// is showing, passed on by restarting it with the linked activity.
				if (values[0].equals("wheel_denied")) {
					computer.setWheel("wheel_denied");
					if (mContent instanceof WheelModeFragment) {

						((WheelModeFragment) mContent).startWheeling(this.activity);
					}
				}
				if (values[0].equals("wheel_disabled")) {
					computer.setWheel("wheel_disabled");
					if (mContent instanceof WheelModeFragment) {

						((WheelModeFragment) mContent).startWheeling(this.activity);
					}
				}
				if (values[0].equals("wheel_enabled")) {
					computer.setWheel("wheel_enabled");
					if (mContent instanceof WheelModeFragment) {

						((WheelModeFragment) mContent).startWheeling(this.activity);
					}
				}
				// Mute replies update both the shared state and the jog view in the right-hand
				// menu.
				if (values[0].equals("mute_on")) {
					computer.setMute(1);
					menuRight.jogView.setMute(true);
				}
				if (values[0].equals("mute_off")) {
					computer.setMute(0);
					menuRight.jogView.setMute(false);
				}
				if (values[0].equals("line_fault")){
					lineLost(ClassyMoveFragmentActivity.this);
				}
				}else{
					Log.d("remote", "onProgressUpdate NOT CONNECTED");
				}
		}

		@Override
		protected void onPostExecute(TCPClient result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Hands the message to the shared UDPSender. The first call starts a ThreadUdp for it, and
	 * later calls wake the existing thread with myresume. It requires udpSender, which
	 * connectSecondStep creates.
	 */
	public void send(String message)
	{
				if(threadUDP != null)
				{
					udpSender.setMessage(message);
			    	threadUDP.myresume();
				}
				else{
					udpSender.setMessage(message);
					threadUDP = new ThreadUdp(udpSender);
			    	threadUDP.start();
				}
	}
	/**
	 * ConnectTaskWiFi  для асинхронной задачи поиска серверов в Wi-Fi сети
	 *
	 */
	public class ConnectTaskWiFi extends AsyncTask<String, String, UDPClient> {
		ClassyMoveFragmentActivity activity;

		void link(ClassyMoveFragmentActivity act) {
			activity = act;
		}

		void unLink() {
			activity = null;
		}

		/**
		 * Broadcasts a discovery request, reads the replies into serverList, merges them into
		 * storedServers and then sets scanComplete so that serverSearch stops waiting.
		 */
		@Override
		protected UDPClient doInBackground(String... message) {

			mUdpClient = new UDPClient();
			
				try {
					mUdpClient.sendBroadcast();
					serverList = mUdpClient.getServerList();
					mUdpClient.destroy();
					if(serverList != null){
						scanServerList(serverList);
						
					}
					// On a SocketException the flag is also set, after an error toast posted to
					// the UI thread, so the waiting loop in serverSearch always ends.
					scanComplete = true;
				} catch (SocketException e) {
					
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_searching_server), Toast.LENGTH_LONG).show();
						}
					});
					// lets serverSearch stop waiting
					scanComplete = true;
				}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		
		}

		@Override
		protected void onPostExecute(UDPClient result) {
			super.onPostExecute(result);
		}
	}
	//------------------------------------xml onClick action-----------------------------------------------------//

	public void showHelp(View v) {
		// Takes a View so that a layout's onClick attribute can name it; it opens the same help
		// screen as the first launch.
		startHelp();
	}



}

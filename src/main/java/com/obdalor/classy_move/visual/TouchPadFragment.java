/*
 * Turns the screen into a remote touchpad. It inflates the layout, shows a cached image as the
 * background and turns touches on the pad and on two button views into short semicolon-separated
 * text commands for a remote computer. One-finger gestures go to TouchHandlerUDP or
 * TouchHandlerTCP, chosen by the saved GLOBAl setting; each turns motion deltas into move commands
 * and short taps into clicks, while a Timer task turns a still long press into a held left button.
 * Two-finger events go to slidingFingers, which sums vertical travel into scroll commands and sets
 * isScrolling so that single-finger moves and the long-press task stand aside. The touch handlers,
 * the pad's click listener and the timer share flags such as boolClick, boolTapDoubleClick,
 * boolTime and clickAfterScroll, which decide which of them reports a tap.
 */
package com.obdalor.classy_move.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdalor.classy_move.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.AbsDefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Implements the pull-to-refresh listener so that a pull on the layout's refresh view starts a
 * connection attempt; one instance holds all gesture state for the pad.
 */
public class TouchPadFragment extends Fragment implements PullToRefreshAttacher.OnRefreshListener
{
	Context context;

	/**
	 * Header transformer taken from the activity; kept static and given the pull and refreshing
	 * texts in onCreateView.
	 */
	public static AbsDefaultHeaderTransformer ht;
	/**
	 * Most recent long-press task; each single-finger ACTION_DOWN replaces it with a new one
	 * scheduled on myTimer.
	 */
	private static TimerTask timerTask;
	private static uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher mPullToRefreshAttacher;

	float density;

	ClassyMoveFragmentActivity activityCommunicator;

	/**
	 * Reused builder for outgoing command text on the UI thread; every use clears it with delete
	 * before appending, or old text would prefix the next command.
	 */
	private static StringBuilder staticSb = new StringBuilder();

	/**
	 * Scroll threshold in dp; slidingFingers converts it with convPi(int), so on a density of 2
	 * the summed finger travel must pass 40 px.
	 */
	int scrollDistance = 20;
	/**
	 * True from the second finger's ACTION_POINTER_DOWN until the next single-pointer ACTION_UP;
	 * while set, one-finger moves are ignored and the long-press task neither fires nor cancels
	 * itself.
	 */
	boolean isScrolling = false;
	/**
	 * Set on the ACTION_UP that ends a scroll, so the pad's onClick, which the view fires after
	 * that UP, swallows the stray click once and clears the flag.
	 */
	boolean clickAfterScroll = false;

	/**
	 * Current and previous positions of the two fingers in slidingFingers; only the Y values feed
	 * the scroll sum.
	 */
	float posY1;
	float posX1;
	float posY2;
	float posX2;
	float posPrevY2 = 0;
	float posPrevX2 = 0;
	float posPrevY1;
	float posPrevX1;

	int counterDown = 0;
	int counterUp;

	int factorSlide = 30;
	int gradeX = 30;
	/**
	 * Gates slide detection in slidingFingers' ACTION_MOVE; set true on each second-finger down.
	 */
	boolean factorX;

	/**
	 * Pointer indexes of the first and second finger, passed to getX and getY in slidingFingers.
	 */
	int actionIndex;
	int actionIndex2;

	/**
	 * Running sum of both fingers' vertical travel since the last scroll command; reset to 0 on
	 * each send and on each second-finger down.
	 */
	private float summ = 0;

	/**
	 * Lets the pad's onClick send a click; a move, or a click already sent from ACTION_UP, clears
	 * it, and onClick sets it back to true for the next tap.
	 */
	boolean boolClick = true;

	private LinearLayout touchPad;

	private Timer myTimer;

	/**
	 * Time of the last processed move (0 after each ACTION_UP) and of the last single-finger
	 * ACTION_DOWN, both from System.currentTimeMillis.
	 */
	long move = 0;
	long downTime = 0;

	/**
	 * True while the left button is held down remotely after a long press; the next quick tap, the
	 * pad click or the left button's release sends the left-up command and clears it.
	 */
	boolean boolTapDoubleClick = false;

	/**
	 * sumXYChange is the minimum |dx|+|dy| for a move to be sent, so 0 means any nonzero delta
	 * counts; the click distances are multiplied by factor or density where used, and the
	 * intervals are in milliseconds.
	 */
	int sumXYChange = 0;
	int moveEventInterval = 3;
	int moveClickDistance = 10;
	int moveLongClickDistance = 6;
	int clickTimeInterval = 200;
	int longClickTimeInterval = 1200;

	/**
	 * Move-event counts: a tap must have fewer than moveCounterClick times factor moves, and a
	 * long press fewer than moveCounterDblClick times density.
	 */
	int moveCounterDblClick = 60;
	int moveCounterClick = 8;

	/**
	 * Cleared on ACTION_UP, so a long-press task that runs after the finger lifts does not press
	 * the button.
	 */
	boolean boolTime = true;

	private int vibroTime = 40;

	private double factor = 1; // multiplication factor
	private double factorValue = 240; // to correct increase resolution factor
										// (dpi)
	private int fastMove = 20; // value time for fast move
	private float fastMoveFactor = 2.0f; // factor to increase speed

	/**
	 * Scratch fields reused by convPi(float) and round instead of locals; they carry no state
	 * between calls.
	 */
	private float pixelTemp;

	private int pow;
	private double tmp;
	
	/**
	 * Multiplier for UDP moves in convPi(float): the saved TOUCH_SPEED plus one, or 1 when none is
	 * saved.
	 */
	int touchSpeed = 1;
	
	private Button left, right;
	
	View view;

	//apply cached image as background
	private void setBackgroundView(View view)
	{
		
		// Reads the file named pic from the app cache directory and decodes it into a bitmap; a
		// missing file is only logged.
		File cacheDir = getActivity().getBaseContext().getCacheDir();
		File f = new File(cacheDir, "pic");
		FileInputStream	fis = null;
		try
		{
			fis = new FileInputStream(f);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(fis);
	    	 BitmapDrawable background = new BitmapDrawable(bitmap);
	        view.setBackgroundDrawable(background);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflates without attaching to container, because the fragment manager attaches the
		// returned view itself.
		view = inflater.inflate(R.layout.classy_move,
				container, false);
		
		setBackgroundView(view);

		context = getActivity();
		// The host must be a ClassyMoveFragmentActivity or this cast fails; its settings, TCP
		// client, UDP sender and computer state are used throughout.
		activityCommunicator = (ClassyMoveFragmentActivity) context;
		
		// A saved TOUCH_SPEED of 0 gives touchSpeed 1, a saved 1 gives 2, and so on.
		if(activityCommunicator.mSettings.contains("TOUCH_SPEED"))
			touchSpeed = activityCommunicator.mSettings.getInt("TOUCH_SPEED", 0)+1;
		
		mPullToRefreshAttacher = activityCommunicator.getPullToRefreshAttacher();

		PullToRefreshLayout ptrLayout = (PullToRefreshLayout) view
				.findViewById(R.id.ptr_layout);

		// Registers this fragment as the refresh listener, so onRefreshStarted runs when the user
		// pulls far enough.
		ptrLayout.setPullToRefreshAttacher(mPullToRefreshAttacher, this);

		density = context.getResources().getDisplayMetrics().density;

		ht = activityCommunicator.getHeaderTransformer();

		ht.setPullText(getActivity().getString(
				R.string.pre_connect_message)); // before reach porch
		ht
				.setRefreshingText(getActivity().getString(R.string.app_name)); // when reach porch

		if (ClassyMoveFragmentActivity.computer.getServerState() == 0)
			activityCommunicator.enablePull(false); // if server turned off

		// dynamically calculate factor to correct increase resolution
		DisplayMetrics metrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		// densityDpi is an int divided by a double, so the division keeps its fraction: 480 dpi
		// gives 480/240+2 = 4, and 320 dpi gives about 3.33. factor scales the tap thresholds in
		// the touch handlers.
		factor = metrics.densityDpi / factorValue + 2;

		// wraps all the widgets of the layout
		touchPad = (LinearLayout) view.findViewById(R.id.touchpad);

		// One timer thread runs every long-press task for this fragment.
		myTimer = new Timer(); // Create Main Timer

		// Runs when the view recognizes a tap after a touch whose listener returned false; it
		// sends a click only when neither the touch handler nor a scroll has already handled the
		// gesture.
		touchPad.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// if connected
				if (ClassyMoveFragmentActivity.computer.isConnected())
				{
					if (clickAfterScroll)
						clickAfterScroll = false;
					else
					{
						if (boolClick)
						{
							// A left button held from a long press is released instead of
							// clicking.
							if (boolTapDoubleClick)
							{
								if (ClassyMoveFragmentActivity.mTcpClient != null)
								{
									staticSb.delete(0, staticSb.length());
									ClassyMoveFragmentActivity.mTcpClient
											.sendMessage(staticSb
													.append("ms")
													.append(";")
													.append("l")
													.append(";")
													.append("u")
													.toString());
								}
								
								boolTapDoubleClick = false;
							}
							else
							{
								if (ClassyMoveFragmentActivity.mTcpClient != null)
								{
									staticSb.delete(0, staticSb.length());
									ClassyMoveFragmentActivity.mTcpClient
											.sendMessage(staticSb
													.append("ms")
													.append(";")
													.append("l")
													.append(";")
													.append("c")
													.toString());
								}
							}
						}

						// Re-arms the pad click for the next gesture.
						boolClick = true;
						
					}
				}
			}
		});

		// Reloads the preferences before reading the protocol choice; a saved GLOBAl of 0 picks
		// the UDP touch handler, and any other value picks the TCP one.
		activityCommunicator.mSettings = activityCommunicator.getSharedPreferences(
				"mysettings", Context.MODE_PRIVATE);

		if (activityCommunicator.mSettings.contains("GLOBAl"))
			activityCommunicator.global = activityCommunicator.mSettings.getInt("GLOBAl", 0);

		if (activityCommunicator.global == 0) // udp protocol
			touchPad.setOnTouchListener(new TouchHandlerUDP());
		else
			// tcp protocol
			touchPad.setOnTouchListener(new TouchHandlerTCP());
		
		
		//left and right mouse buttons
		left = (Button) view.findViewById(R.id.left);
        right = (Button) view.findViewById(R.id.right);
        
        // The left button view mirrors its press and release as left down and up commands;
        // returning false leaves the button's own touch handling in place.
        left.setOnTouchListener(new View.OnTouchListener()
		{					
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{

				case MotionEvent.ACTION_DOWN:
					if (ClassyMoveFragmentActivity.mTcpClient != null)
					{
						staticSb.delete(0, staticSb.length());
						ClassyMoveFragmentActivity.mTcpClient
								.sendMessage(staticSb
										.append("ms")
										.append(";")
										.append("l")
										.append(";")
										.append("d")
										.toString());
					}
					break;
				case MotionEvent.ACTION_UP:
					if (ClassyMoveFragmentActivity.mTcpClient != null)
					{
						staticSb.delete(0, staticSb.length());
						ClassyMoveFragmentActivity.mTcpClient
								.sendMessage(staticSb
										.append("ms")
										.append(";")
										.append("l")
										.append(";")
										.append("u")
										.toString());
					}
					// Releasing the left button also ends a long-press hold, so the next tap
					// clicks rather than sending another up.
					boolTapDoubleClick = false;
					break;
				}
				return false;
			}
		});
        
        // Same pattern for the right button, without touching boolTapDoubleClick.
        right.setOnTouchListener(new View.OnTouchListener()
		{					
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{

				case MotionEvent.ACTION_DOWN:
					if (ClassyMoveFragmentActivity.mTcpClient != null)
					{
						staticSb.delete(0, staticSb.length());
						ClassyMoveFragmentActivity.mTcpClient
								.sendMessage(staticSb
										.append("ms")
										.append(";")
										.append("r")
										.append(";")
										.append("d")
										.toString());
					}
					break;
				case MotionEvent.ACTION_UP:
					if (ClassyMoveFragmentActivity.mTcpClient != null)
					{
						staticSb.delete(0, staticSb.length());
						ClassyMoveFragmentActivity.mTcpClient
								.sendMessage(staticSb
										.append("ms")
										.append(";")
										.append("r")
										.append(";")
										.append("u")
										.toString());
					}
					break;
				}
				return false;
			}
		});

		return view; // this is a fragment
	}

	// apply pixel density to pixels
	private int convPi(int pixel)
	{
		// Truncates toward zero: 20 dp at density 1.5 gives 30, and 6 at density 2.75 gives 16.
		return (int) (pixel * density);
	}

	// scale a movement delta by its size and the touch speed setting
	private float convPi(float pixel)
	{

		// Bands use the absolute delta, so negative moves scale like positive ones. With
		// touchSpeed 1 a delta of 3 becomes 0.9, 12 stays 12 and -50 becomes -87.5; touchSpeed 2
		// doubles each.
		pixelTemp = Math.abs(pixel);

		if (pixelTemp < 5)
			pixel = (float) (pixel * 0.3 * touchSpeed);
		else if (pixelTemp < 10)
			pixel = (float) (pixel * 0.5 * touchSpeed);
		else if (pixelTemp < 20)
			pixel = (float) (pixel * 1 * touchSpeed);
		else if (pixelTemp < 30)
			pixel = (float) (pixel * 1.3 * touchSpeed);
		else if (pixelTemp < 45)
			pixel = (float) (pixel * 1.55 * touchSpeed);
		else if (pixelTemp < 60)
			pixel = (float) (pixel * 1.75 * touchSpeed);
		else 
			pixel = (float) (pixel * 2 * touchSpeed);

		return pixel;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRefreshStarted(View view)
	{
		// Pulling the layout down asks the activity to connect to the server.
		activityCommunicator.connectToServerABS();
	}

	/**
	 * Rounds half away from zero with integer truncation: round(1.237, 2) gives pow 100 and tmp
	 * 123.7, the fraction 0.7 adds 1, so 124.7 truncates to 124 and the result is 1.24;
	 * round(-1.237, 2) likewise gives -1.24.
	 */
	private float round(double number, int scale)
	{
		// rounds to "scale" digits after the decimal point (at least one)
		pow = 10;
		for (int i = 1; i < scale; i++)
			pow *= 10;
		tmp = pow * number;
		return (float) (int) (Math.abs(tmp - (int) tmp) >= 0.5 ? tmp + Math.signum(tmp) : tmp) / pow;
	}

	/**
	 * One-finger handler for the TCP setting: every command, moves included, goes through
	 * mTcpClient, and pixel deltas are sent as rounded integers without density scaling.
	 */
	public class TouchHandlerTCP implements View.OnTouchListener
	{
		/**
		 * Last finger position, last delta, and travel accumulated since ACTION_DOWN; moveCounter
		 * counts move events in the current touch.
		 */
		private float moveX = 0, moveY = 0, sendX = 0, sendY = 0, moveClickX =0, moveClickY = 0;
		private int moveCounter = 0;

		@Override
		public boolean onTouch(View v, final MotionEvent event)
		{
			// if connected
			if (ClassyMoveFragmentActivity.computer.isConnected())
			{
				// Any event while two pointers are down goes to slidingFingers instead of the
				// single-finger switch.
				if (event.getPointerCount() == 2)
					slidingFingers(event);
				else
				{
					switch (event.getAction())
					{
					case (MotionEvent.ACTION_DOWN):

						///flag clickAfterScroll used to eliminate extra clicks when user stopped scrolling
						clickAfterScroll = false;
						
						// Starts a fresh gesture: travel and move count restart, and downTime
						// anchors both the tap timing and the long-press timing.
						moveCounter = 0;
						moveX = event.getX();
						moveY = event.getY();
						moveClickX = 0;
						moveClickY = 0;
						downTime = System.currentTimeMillis();

						boolTime = true;
						
						// Long-press check, first run 1200 ms after the down. It presses the left
						// button, vibrates and sets boolTapDoubleClick when the finger is still
						// down (boolTime), no hold is active, fewer than 60 times density moves
						// happened and total travel is under 6 times density px; at density 2 that
						// is 120 moves and 12 px. Unless a scroll is in progress, it cancels
						// itself after one check.
						timerTask = new TimerTask()
						{
							@Override
							public void run()
							{
								if (!isScrolling)///if user does not scroll
								{
									if (!boolTapDoubleClick && moveCounter < convPi(moveCounterDblClick) && 
											boolTime &&	 (System.currentTimeMillis() - downTime) 
											>= longClickTimeInterval &&
											((Math.abs(moveClickX) + Math.abs(moveClickY)) < 
											convPi(moveLongClickDistance)))
									{
										if (ClassyMoveFragmentActivity.mTcpClient != null)
										{
											
											ClassyMoveFragmentActivity.mTcpClient
													.sendMessage(new StringBuilder() // the timer's thread: not the shared builder
															.append("ms")
															.append(";")
															.append("l")
															.append(";")
															.append("d")
															.toString());
										}

										Vibrator v = (Vibrator) context
												.getSystemService(
														Context.VIBRATOR_SERVICE);
										v.vibrate(vibroTime);
										
										boolTapDoubleClick = true;
									}
									cancel();
								}
							}

						};

						myTimer.schedule(timerTask, longClickTimeInterval, // first check after the long click interval
								longClickTimeInterval); // then repeat at the same interval

						break;
					case (MotionEvent.ACTION_UP):
						
						//set clickAfterScroll flag
						//needed because when user drops two fingers after scrolling
						//the system fires an event for the dropped finger
						if(isScrolling)
							clickAfterScroll = true;
						
						//reset scrolling flag
						isScrolling = false;
						
						// cancel LONG CLICK for QUICKLY CLICK and TAP DBL CLICK
						boolTime = false;
						
						// reset move because it disturb drag and drop
						move = 0;

						// Tap path: with factor 4, the touch must have had fewer than 32 move
						// events.
						if (moveCounter < moveCounterClick * factor) // QUICK CLICK OPTION
																		
						{
							moveCounter = 0;

							// A very short touch (under 90 ms) that still travelled more than 3
							// times factor px is treated as a flick and sends nothing; moveCounter
							// is already reset at this point.
							if ((System.currentTimeMillis() - downTime) < 90
									&& ((Math.abs(moveClickX) + Math.abs(moveClickY)) > (3 * factor)))
								return false;

							// A tap lasts under 200 ms with travel under 10 times factor px, for
							// example under 40 px at factor 4. It releases an active hold or else
							// sends a left click, then clears boolClick so the pad's onClick does
							// not send a second one.
							if ((System.currentTimeMillis() - downTime) < 
									clickTimeInterval && 
									((Math.abs(moveClickX) + Math.abs(moveClickY)) < (moveClickDistance * factor)))
							{
								
								// double click while drag
								if (boolTapDoubleClick) // DBL CLICK
								{

									if (ClassyMoveFragmentActivity.mTcpClient != null)
									{
										staticSb.delete(0,staticSb.length());
										ClassyMoveFragmentActivity.mTcpClient
												.sendMessage(
												staticSb.append(
														"ms")
														.append(";")
														.append("l")
														.append(";")
														.append("u")
														.toString());
									}
									
									boolTapDoubleClick = false;
								}
								else
								{
									if (ClassyMoveFragmentActivity.mTcpClient != null)
									{
										staticSb.delete(0,
												staticSb.length());
										ClassyMoveFragmentActivity.mTcpClient
												.sendMessage(
												staticSb.append(
														"ms")
														.append(";")
														.append("l")
														.append(";")
														.append("c")
														.toString());
									}

								}

								boolClick = false;
								
							}
						}

						moveCounter = 0;
						break;
					case (MotionEvent.ACTION_MOVE):

						// Moves during a scroll are dropped, so a second finger never moves the
						// cursor.
						if(!isScrolling)
						{
							moveCounter++;

							// don't perform click
							boolClick = false;
	
							// Deltas are relative to the previous event, not to the down position;
							// moveClickX and moveClickY keep the running total for the tap and
							// long-press checks.
							sendX = event.getX() - moveX;
							sendY = event.getY() - moveY;
	
							moveX = event.getX();
							moveY = event.getY();
	
							moveClickX = moveClickX + sendX;
							moveClickY = moveClickY + sendY;
	
							// local prototype fast move
							if ((System.currentTimeMillis() - move) > fastMove
									&& (Math.abs(sendX) + Math.abs(sendY)) > sumXYChange)
							{
								
								ClassyMoveFragmentActivity.boolKeyboard = true;
								
								if (ClassyMoveFragmentActivity.mTcpClient != null)
								{
									staticSb.delete(0, staticSb.length());
									ClassyMoveFragmentActivity.mTcpClient
											.sendMessage(staticSb
													.append("m")
													.append(";")
													.append(Math.round(sendX))
													.append(";")
													.append(Math.round(sendY))
													.toString());
									
									if (ClassyMoveFragmentActivity.timer != null)
									{
										ClassyMoveFragmentActivity.setAllowMove(false);
									}
								}
							}
							else if (Math.abs(sendX) + Math.abs(sendY) > sumXYChange
									&& (Math.abs(sendX) + Math.abs(sendY)) < 50)
							{
								
								if (ClassyMoveFragmentActivity.mTcpClient != null)
								{
									staticSb.delete(0, staticSb.length());
									ClassyMoveFragmentActivity.mTcpClient
											.sendMessage(staticSb
													.append("m")
													.append(";")
													.append(Math.round(sendX
															* fastMoveFactor))
													.append(";")
													.append(Math.round(sendY
															* fastMoveFactor))
													.toString());
									
									if (ClassyMoveFragmentActivity.timer != null)
									{
										ClassyMoveFragmentActivity.setAllowMove(false);
									}
								}
							}
							// local prototype move
							else if (Math.abs(sendX) + Math.abs(sendY) > sumXYChange)
							{
								
								if (ClassyMoveFragmentActivity.mTcpClient != null)
								{
									staticSb.delete(0, staticSb.length());
									ClassyMoveFragmentActivity.mTcpClient
											.sendMessage(staticSb
													.append("m")
													.append(";")
													.append(Math.round(sendX))
													.append(";")
													.append(Math.round(sendY))
													.toString());
									
									if (ClassyMoveFragmentActivity.timer != null)
									{
										ClassyMoveFragmentActivity.setAllowMove(false);
									}
								}
								
							}
	
							// Stamps every processed move, sent or not, for the 20 ms comparison
							// above.
							move = System.currentTimeMillis();
						}
						

						break;
					}
				}
			}

			return false;
		}

	}

	/**
	 * One-finger handler for the UDP setting: moves are scaled by convPi(float), rounded to two
	 * decimals and sent through the activity's send method, while clicks and long presses still go
	 * through mTcpClient.
	 */
	public class TouchHandlerUDP implements View.OnTouchListener
	{

		private float moveX = 0, moveY = 0, sendX = 0, sendY = 0, moveClickX =0, moveClickY = 0;
		private int moveCounter = 0;

		@Override
		public boolean onTouch(View v, final MotionEvent event)
		{
			// if connected
			if (ClassyMoveFragmentActivity.computer.isConnected())
			{
				if (event.getPointerCount() == 2)
					slidingFingers(event);
				else
				{
					switch (event.getAction())
					{
					case (MotionEvent.ACTION_DOWN):
						
						///flag clickAfterScroll used to eliminate extra clicks when user stopped scrolling
						clickAfterScroll = false;

						// reset finding of drag click
						moveCounter = 0;

						moveX = event.getX();
						moveY = event.getY();

						moveClickX = 0;
						moveClickY = 0;

						downTime = System.currentTimeMillis();

						boolTime = true;
						
						// Same long-press check and schedule as in the TCP handler.
						timerTask = new TimerTask()
						{
							@Override
							public void run()
							{
								if (!isScrolling)
								{
									if (!boolTapDoubleClick && moveCounter < convPi(moveCounterDblClick) && 
											boolTime &&	 (System.currentTimeMillis() - downTime) 
											>= longClickTimeInterval &&
											((Math.abs(moveClickX) + Math.abs(moveClickY)) < 
											convPi(moveLongClickDistance)))
									{
										if (ClassyMoveFragmentActivity.mTcpClient != null)
										{
											ClassyMoveFragmentActivity.mTcpClient
													.sendMessage(new StringBuilder() // the timer's thread: not the shared builder
															.append("ms")
															.append(";")
															.append("l")
															.append(";")
															.append("d")
															.toString());

										}

										Vibrator v = (Vibrator) context
												.getSystemService(
														Context.VIBRATOR_SERVICE);
										v.vibrate(vibroTime);

										boolTapDoubleClick = true;
									}
									cancel();
								}
							}
						};

						myTimer.schedule(timerTask, longClickTimeInterval, // first check after the long click interval
								longClickTimeInterval); // then repeat at the same interval

						break;
					case (MotionEvent.ACTION_UP):
						
						//set clickAfterScroll flag
						//needed because when user drops two fingers after scrolling
						//the system fires an event for the dropped finger
						if(isScrolling)
							clickAfterScroll = true;

						//reset scrolling flag
						isScrolling = false;
						
						// QUICKLY CLICK ||| TAP DBL CLICK
						boolTime = false;
						
						// reset move because it disturb drag and drop
						move = 0;

						// Tap thresholds match the TCP handler: fewer than 8 times factor moves,
						// then under 200 ms with travel under 10 times factor px.
						if (moveCounter < moveCounterClick * factor) // QUICKLY CLICK

						{
							moveCounter = 0;

							if ((System.currentTimeMillis() - downTime) < 90
									&& ((Math.abs(moveClickX) + Math.abs(moveClickY)) > (3 * factor)))
								return false;

							if ((System.currentTimeMillis() - downTime) < clickTimeInterval
									&& ((Math.abs(moveClickX) + Math.abs(moveClickY)) < (moveClickDistance * factor)))
							{
								// double click while drag
								if (boolTapDoubleClick) // DBL CLICK
								{

									if (ClassyMoveFragmentActivity.mTcpClient != null)
									{
										staticSb.delete(0, staticSb.length());
										ClassyMoveFragmentActivity.mTcpClient
												.sendMessage(staticSb
														.append("ms")
														.append(";")
														.append("l")
														.append(";")
														.append("u")
														.toString());
									}
									
									boolTapDoubleClick = false;

								}
								else // QUICKLY CLICK
								{
									if (ClassyMoveFragmentActivity.mTcpClient != null)
									{
										staticSb.delete(0, staticSb.length());
										ClassyMoveFragmentActivity.mTcpClient
												.sendMessage(staticSb
														.append("ms")
														.append(";")
														.append("l")
														.append(";")
														.append("c")
														.toString());
									}
								
								}

								boolClick = false;
								
							}
						}

						moveCounter = 0;
						break;
					case (MotionEvent.ACTION_MOVE):
						
						if(!isScrolling)
						{
							moveCounter++;

							// don't provide quickly click
							boolClick = false;
	
							sendX = event.getX() - moveX;
							sendY = event.getY() - moveY;
	
							moveX = event.getX();
							moveY = event.getY();
	
							moveClickX = moveClickX + sendX;
							moveClickY = moveClickY + sendY;
	
							// Any nonzero delta is sent. With touchSpeed 1, dx 12.34 stays 12.34
							// and dx 3.3 becomes 0.99 after scaling and rounding; the floats are
							// appended in decimal form, giving m;12.34;0.99.
							if (Math.abs(sendX) + Math.abs(sendY) > sumXYChange)
							{
								sendX = round(convPi(sendX), 2);
								sendY = round(convPi(sendY), 2);
	
								ClassyMoveFragmentActivity.boolKeyboard = true;
	
								if (ClassyMoveFragmentActivity.udpSender != null) // if
																			// connected
								{
									staticSb.delete(0, staticSb.length());
									activityCommunicator.send(staticSb
											.append("m")
											.append(";")
											.append(sendX)
											.append(";")
											.append(sendY)
											.toString()); ////UDP
								if (ClassyMoveFragmentActivity.timer != null)
								{
									ClassyMoveFragmentActivity.setAllowMove(false);
								}
								}
								
								
							}
	
							
							move = System.currentTimeMillis();
						}
						
						break;
					}
				}
			}

			return false;
		}
	}

	/**
	 * Two-finger scroll detection. The second finger's down sets scrolling and records both
	 * fingers' positions; each later move adds both fingers' vertical change to summ, and when
	 * |summ| passes scrollDistance times density, one scroll command goes out (d when the summed
	 * travel is positive, meaning downward on screen, u otherwise) and summ restarts. At density
	 * 2, two fingers each moving 12 px down per event give 24, then 48, which passes 40 and sends
	 * one command.
	 */
	public void slidingFingers(MotionEvent m)
	{
		switch (m.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:

			actionIndex = m.getActionIndex();
			posY1 = m.getY(actionIndex);
			posX1 = m.getX(actionIndex);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			
			isScrolling = true;

			// summ restarts for each new two-finger gesture.
			summ = 0;
			factorX = true;
			actionIndex2 = m.getActionIndex();
			posY2 = m.getY(actionIndex2);
			posX2 = m.getX(actionIndex2);

			// save previous positions of both pointers
			posPrevX1 = m.getX(actionIndex);
			posPrevX2 = m.getX(actionIndex2);

			posPrevY2 = m.getY(actionIndex2);
			posPrevY1 = m.getY(actionIndex);

			break;

		case MotionEvent.ACTION_UP:
			break;

		// Lifting a finger changes nothing here; isScrolling is cleared by the single-pointer
		// ACTION_UP in the touch handlers.
		case MotionEvent.ACTION_POINTER_UP:

			break;

		case MotionEvent.ACTION_MOVE:

			posY1 = m.getY(actionIndex);
			posX1 = m.getX(actionIndex);

			posY2 = m.getY(actionIndex2);
			posX2 = m.getX(actionIndex2);

			// main slide detection, summed over both fingers
			if (factorX)
			{
				summ = summ + (posY1 - posPrevY1) + (posY2 - posPrevY2);

				// scroll once the summed distance exceeds the threshold
				if (Math.abs(summ) > convPi(scrollDistance))
				{
					if (summ > 0)
					{
						if (ClassyMoveFragmentActivity.mTcpClient != null) // if connected
						{
							staticSb.delete(0, staticSb.length());
							ClassyMoveFragmentActivity.mTcpClient
									.sendMessage(staticSb
											.append("ms")
											.append(";")
											.append("s")
											.append(";")
											.append("d")
											.toString()); // TCP
						}
					}
					else
					{
						if (ClassyMoveFragmentActivity.mTcpClient != null) // if connected
						{
							staticSb.delete(0, staticSb.length());
							ClassyMoveFragmentActivity.mTcpClient
									.sendMessage(staticSb
											.append("ms")
											.append(";")
											.append("s")
											.append(";")
											.append("u").toString()); // TCP
						}
					}

					summ = 0;
				}
			}

			// Previous Y values advance on every move, so summ adds per-event changes and no
			// change is counted twice.
			posPrevY1 = posY1;
			posPrevY2 = posY2;

			break;
		}
	}

}

/*
 * Turns the device into a controller: the pitch of the phone, computed from the accelerometer and
 * magnetometer, is stored in whole degrees and pushed out by a background timer every 50 ms, while
 * on-screen buttons send press and release messages over TCP as they are touched. onSensorChanged
 * writes the angle into xz, and the timer task reads it through send(), which sends nothing unless
 * the wheel layout is shown, sensors are enabled and a TCP client exists. Listeners and the timer
 * are started in onResume or by the power button and stopped in onPause or by the power button,
 * with sensorEnable recording which of the two states holds. onCreate must run before
 * onCreateView, because onCreateView relies on the activity reference that onCreate stores.
 */
package com.obdalor.classy_move.visual;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obdalor.classy_move.R;
import com.obdalor.classy_move.service.Computer;
import com.obdalor.classy_move.service.TCPClient;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class WheelModeFragment extends Fragment implements SensorEventListener, View.OnTouchListener, View.OnClickListener {
    /**
     * Obtained in onCreateView, so onResume, onPause and onClick depend on that method having run
     * first.
     */
    private SensorManager msensorManager;
    float xy = 0;
    /**
     * xz holds the pitch in whole degrees; it is written on each sensor event and read by the
     * timer task on the Timer's own thread.
     */
    int xz = 0, type;
    float zy = 0;
    /**
     * Scratch arrays sized in onCreateView: a 3x3 rotation matrix as 9 floats, and three-value
     * vectors for the accelerometer, the magnetometer and the orientation angles.
     */
    private float[] rotationMatrix, accelData, magnetData, OrientationData;
    /**
     * Static, so these flags are shared by every instance of the fragment. btn_down records
     * whether a down message was last sent in simple mode, and sensorEnable is true exactly while
     * the listeners are registered and the timer runs.
     */
    private static boolean btn_down = false, sensorEnable = false, simpleMode = false;
    /**
     * Flipped by the power button and set back to true by startWheeling when the wheel reports as
     * enabled.
     */
    private static boolean send = true;
    private static Timer myTimer;
    private static TimerTask tTsk;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Copied from the activity's static client in onCreateView; every touch message and every
     * send() call checks it for null.
     */
    public static TCPClient mTcpClient;
    /**
     * Power state of the start button; false makes onResume skip restarting the sensors and the
     * timer.
     */
    boolean start = true;
    /**
     * Vibration length in milliseconds for button feedback.
     */
    int vibroTime = 40;
    /**
     * True while the joystick layout is shown; send() sends nothing in that state.
     */
    private boolean joystick = false;
    RelativeLayout llJoystickLeft, llJoystickRight, llWheelLeft, llWheelRight;
    ImageButton ibSwitch, ibStart;

    ImageButton btUp, btDown, ibFA, ibFB, ibFX, ibFY, ibAL, ibAR, ibAD, ibAU, ibBB, ibBA, ibBX, ibBY;
    View view;

    ClassyMoveFragmentActivity activity;
    ToggleButton tbStart;

    @Override
    public void onResume() {
        // Sensors and the timer start only when the power button is on and nothing is already
        // running, so a second resume cannot register the listeners twice.
        super.onResume();
        if (start && !sensorEnable) { // unless the power button stopped sending
            msensorManager.registerListener(this, msensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            msensorManager.registerListener(this, msensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
            sensorEnable = true;
            // The task runs every 50 ms with no initial delay. In simple mode, the sign of xz
            // picks the left (5) or right (6) case; otherwise case 7 sends the raw angle.
            tTsk = new TimerTask() {
                @Override
                public void run() {
                    if (simpleMode) {
                        if (xz > 0)
                            send(5);
                        else
                            send(6);
                    } else {
                        send(7);
                    }
                }
            };
            // A fresh Timer is created each time, because a cancelled java.util.Timer cannot
            // schedule new tasks.
            myTimer = new Timer();
            myTimer.schedule(tTsk, 0, 50);
        }
        // Keeps the screen on, dimmed, while the fragment is resumed; the matching release() is in
        // onPause, so each acquire is paired with exactly one release.
        mWakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, "My Tag");
        mWakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the task and the timer and unregisters both sensors in a single call. Clearing
        // sensorEnable then lets the next onResume start them again.
        if (sensorEnable) {
            this.tTsk.cancel();
            this.myTimer.cancel();
            msensorManager.unregisterListener(this);
            sensorEnable = false;
        }
        mWakeLock.release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast assumes the host is a ClassyMoveFragmentActivity. Landscape is requested only
        // if it is not already set, which avoids asking for the same orientation on every
        // creation.
        activity = ((ClassyMoveFragmentActivity) getActivity());
        if (activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows a toast for each known wheel status reported by Computer; an unrecognised status shows
     * nothing. Only "wheel_enabled" re-enables sending, and it does not touch the sensors or the
     * timer.
     */
    public void startWheeling(Context context) {
        activity = ((ClassyMoveFragmentActivity) context);

        if (Computer.getInstance().getWheel().equals("unknown"))
            Toast.makeText(activity, activity.getString(R.string.wheel_unknown), Toast.LENGTH_LONG).show();

        if (Computer.getInstance().getWheel().equals("wheel_denied"))
            Toast.makeText(activity, activity.getString(R.string.wheel_denied), Toast.LENGTH_LONG).show();

        if (Computer.getInstance().getWheel().equals("wheel_disabled"))
            Toast.makeText(activity, activity.getString(R.string.wheel_disable), Toast.LENGTH_LONG).show();

        if (Computer.getInstance().getWheel().equals("wheel_enabled")) {
            Toast.makeText(activity, activity.getString(R.string.wheel_enable), Toast.LENGTH_LONG).show();
            send = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.wheel_mode, container, false);

        // Uses the activity reference stored in onCreate; it is not re-read from getActivity()
        // here.
        activity.getSupportActionBar().hide();

        msensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        rotationMatrix = new float[9];
        accelData = new float[3];
        magnetData = new float[3];
        OrientationData = new float[3];

        // Asks the server for the wheel status as soon as a client exists, so the status is known
        // before the user starts steering.
        mTcpClient = ClassyMoveFragmentActivity.mTcpClient;
        if (mTcpClient != null)
            mTcpClient.sendMessage("wheel_status");

        // Touches on the background pass through onTouch. No case matches the root view, so the
        // only effect is to keep the action bar hidden and clear wheelFragmentBack.
        LinearLayout root = (LinearLayout) view.findViewById(R.id.rootView);
        root.setOnTouchListener(this);

        btUp = (ImageButton) view.findViewById(R.id.btUp);
        btDown = (ImageButton) view.findViewById(R.id.btDown);
        ibFA = (ImageButton) view.findViewById(R.id.ibFA);
        ibFB = (ImageButton) view.findViewById(R.id.ibFB);
        ibFX = (ImageButton) view.findViewById(R.id.ibFX);
        ibFY = (ImageButton) view.findViewById(R.id.ibFY);
        ibAL = (ImageButton) view.findViewById(R.id.ibAL);
        ibAR = (ImageButton) view.findViewById(R.id.ibAR);
        ibAD = (ImageButton) view.findViewById(R.id.ibAD);
        ibAU = (ImageButton) view.findViewById(R.id.ibAU);
        ibBB = (ImageButton) view.findViewById(R.id.ibBB);
        ibBA = (ImageButton) view.findViewById(R.id.ibBA);
        ibBX = (ImageButton) view.findViewById(R.id.ibBX);
        ibBY = (ImageButton) view.findViewById(R.id.ibBY);
        llWheelLeft = (RelativeLayout) view.findViewById(R.id.llWheelLeft);
        llWheelRight = (RelativeLayout) view.findViewById(R.id.llWheelRight);
        llJoystickLeft = (RelativeLayout) view.findViewById(R.id.llJoystickLeft);
        llJoystickRight = (RelativeLayout) view.findViewById(R.id.llJoystickRight);
        ibSwitch = (ImageButton) view.findViewById(R.id.ibSwitch);
        ibSwitch.setOnClickListener(this);
        ibStart = (ImageButton) view.findViewById(R.id.ibStart);
        ibStart.setOnClickListener(this);

        btUp.setOnTouchListener(this);
        btDown.setOnTouchListener(this);
        ibFA.setOnTouchListener(this);
        ibFB.setOnTouchListener(this);
        ibFX.setOnTouchListener(this);
        ibFY.setOnTouchListener(this);
        ibAU.setOnTouchListener(this);
        ibAD.setOnTouchListener(this);
        ibAL.setOnTouchListener(this);
        ibAR.setOnTouchListener(this);
        ibBA.setOnTouchListener(this);
        ibBB.setOnTouchListener(this);
        ibBX.setOnTouchListener(this);
        ibBY.setOnTouchListener(this);
        ibStart.setOnClickListener(this);

        return view;
    }

    /**
     * Builds one message per timer tick. Cases 5 and 6 are edge-triggered around a dead zone of 20
     * degrees. For example, with btn_down false, xz = 25 sends "w;l;d" and sets btn_down; xz = 30
     * then sends nothing; xz = 10 sends "w;l;u" and clears btn_down. Case 7 sends the angle on
     * every tick, for example xz = -15 gives "w;s;-15".
     */
    private void send(int msg) {
        if (!joystick && sensorEnable && mTcpClient != null) {
            switch (msg) {
                case 5:
                    if (mTcpClient != null) {
                        // Pitch inside -19..19 degrees counts as released; 20 or more in either
                        // direction counts as pressed.
                        if (Math.abs(xz) < 20) {
                            if (btn_down) {
                                mTcpClient.sendMessage("w;l;u");
                                btn_down = false;
                            }
                        } else {
                            if (!btn_down) {
                                mTcpClient.sendMessage("w;l;d");
                                btn_down = true;
                            }
                        }
                    }
                    break;
                case 6:
                    if (mTcpClient != null) {
                        if (Math.abs(xz) < 20) {
                            if (btn_down) {
                                mTcpClient.sendMessage("w;r;u");
                                btn_down = false;
                            }
                        } else {
                            if (!btn_down) {
                                mTcpClient.sendMessage("w;r;d");
                                btn_down = true;
                            }
                        }
                    }
                    break;
                // This case goes over the activity's UDP sender, yet it still needs mTcpClient to
                // be non-null because of the guard at the top of the method.
                case 7:
                    if (ClassyMoveFragmentActivity.udpSender != null)
                        ClassyMoveFragmentActivity.udpSender.send("w;s;" + xz);
                    break;
            }
        }
    }

    // When there is a new sensor event, we need to update the values of the accelData and magnetData
    // Our data is not in any special format.. it is simply the raw values from each sensor
    private void loadNewSensorData(SensorEvent event) {
        // Only the two registered sensor types are copied; any other type leaves both arrays
        // unchanged.
        type = event.sensor.getType(); // Determine the sensor type in integer format
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, accelData, 0, event.values.length);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, magnetData, 0, event.values.length);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        loadNewSensorData(event); // This is where the code handling incoming sensor data is called

        // The rotation matrix combines the latest accelerometer and magnetometer readings, so each
        // event from either sensor recomputes the pitch from the newest pair.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelData, magnetData);
        SensorManager.getOrientation(rotationMatrix, OrientationData);
        // Index 1 of getOrientation is the pitch in radians, within -pi/2..pi/2. Math.toDegrees
        // followed by the int cast truncates toward zero: 0.5 rad becomes 28.6 degrees and then
        // 28.
        xz = (int) Math.toDegrees(OrientationData[1]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch, on any registered view, marks the fragment as in use and hides the action
        // bar again.
        activity.wheelFragmentBack = false;
        activity.getSupportActionBar().hide();

        // Each button follows the same pattern: nothing happens unless sensors are enabled.
        // ACTION_DOWN vibrates and sends the button's message ending in ";d", and ACTION_UP sends
        // the same message ending in ";u". Other actions, such as ACTION_MOVE, send nothing.
        switch (v.getId()) {
            case R.id.btDown:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("w;d;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("w;d;u");
                            break;
                    }
                }
                break;
            case R.id.ibFA:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;a;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;a;u");
                            break;
                    }
                }
                break;
            case R.id.ibFB:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;b;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;b;u");
                            break;
                    }
                }
                break;
            case R.id.ibAL:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;l;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;l;u");
                            break;
                    }
                }
                break;
            case R.id.ibAD:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;d;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;d;u");
                            break;
                    }
                }
                break;
            case R.id.ibAU:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;u;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;u;u");
                            break;
                    }
                }
                break;
            case R.id.ibAR:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;r;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;r;u");
                            break;
                    }
                }
                break;
            case R.id.btUp:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("w;u;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("w;u;u");
                            break;
                    }
                }
                break;
            case R.id.ibFY:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;y;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;y;u");
                            break;
                    }
                }
                break;
            case R.id.ibFX:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;x;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;x;u");
                            break;
                    }
                }
                break;
            // The ibB* buttons send the same messages as their ibF* counterparts, so both button
            // sets map to the same keys.
            case R.id.ibBX:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;x;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;x;u");
                            break;
                    }
                }
                break;
            case R.id.ibBA:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;a;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;a;u");
                            break;
                    }
                }
                break;
            case R.id.ibBB:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;b;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;b;u");
                            break;
                    }
                }
                break;
            case R.id.ibBY:
                if (sensorEnable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;y;d");
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mTcpClient != null)
                                mTcpClient.sendMessage("j;y;u");
                            break;
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed, so each button's own touch handling still
        // runs, including its pressed state.
        return false;
    }

    @Override
    public void onClick(View view) {
        activity.wheelFragmentBack = false;
        activity.getSupportActionBar().hide();

        switch (view.getId()) {
            case R.id.ibSwitch:
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                // When entering joystick mode, a zero angle is sent in the same "w;s;" form that
                // case 7 uses. This is needed because send() stops once joystick is true, and the
                // last tilt value sent would otherwise stay in effect.
                joystick = !joystick;
                if (joystick) {
                    if (mTcpClient != null)
                        mTcpClient.sendMessage("w;s;0");

                    llWheelLeft.setVisibility(View.GONE);
                    llWheelRight.setVisibility(View.GONE);
                    llJoystickLeft.setVisibility(View.VISIBLE);
                    llJoystickRight.setVisibility(View.VISIBLE);
                } else {
                    llWheelLeft.setVisibility(View.VISIBLE);
                    llWheelRight.setVisibility(View.VISIBLE);
                    llJoystickLeft.setVisibility(View.GONE);
                    llJoystickRight.setVisibility(View.GONE);
                }
                break;
            case R.id.ibStart:
                // start and send both flip on each press. Turning the power off stops the sensors
                // and the timer; turning it on restarts them. Because start is now false, onResume
                // will not restart them after a pause.
                if (!start) {
                    start = !start;
                    ibStart.setImageResource(R.drawable.wheel_power);
                } else {
                    start = !start;
                    ibStart.setImageResource(R.drawable.wheel_power_off);
                }
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibroTime);
                if (send) {
                    send = !send;
                    if (sensorEnable) {
                        this.tTsk.cancel();
                        this.myTimer.cancel();
                        msensorManager.unregisterListener(this);
                        sensorEnable = !sensorEnable;
                    }
                } else {
                    send = !send;
                    if (!sensorEnable) {
                        msensorManager.registerListener(this, msensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
                        msensorManager.registerListener(this, msensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
                        // The task is rebuilt along with a new Timer, because a cancelled
                        // TimerTask cannot be scheduled again.
                        tTsk = new TimerTask() {
                            @Override
                            public void run() {
                                if (simpleMode) {
                                    if (xz > 0)
                                        send(5);
                                    else
                                        send(6);
                                } else {
                                    send(7);
                                }
                            }
                        };
                        myTimer = new Timer();
                        myTimer.schedule(tTsk, 0, 50);
                        sensorEnable = !sensorEnable;
                    }
                }
                break;
        }
    }
}

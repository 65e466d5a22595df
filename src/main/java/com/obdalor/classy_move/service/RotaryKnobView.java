/*
 * A custom View that tracks the finger's angle around its centre. Movement adds up into whole
 * steps sent to a listener and into a drawn pointer rotation. A touch that made no step asks for a
 * mute toggle when it is released.
 */
package com.obdalor.classy_move.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The volume knob: a finger turned around its centre gives one step per STEP degrees
 * (+1 clockwise, -1 counter-clockwise); a tap asks to toggle mute. The mute state it shows
 * changes only through setMute (the PC's answer).
 */
public class RotaryKnobView extends View {

	public interface RotaryKnobListener {
		public void onKnobChanged(int arg);
	}

	public interface RotaryClickListener {
		public void onClick(boolean mute);
	}

	private static final float STEP = 20f;

	private RotaryKnobListener knobListener;
	private RotaryClickListener clickListener;
	private boolean mute = false;
	private float lastAngle;
	private float turned;
	private float rotation = 0;
	private boolean stepped;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RotaryKnobView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKnobListener(RotaryKnobListener listener, Context context) {
		knobListener = listener;
	}

	public void setClickMuteListener(RotaryClickListener listener) {
		clickListener = listener;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
		invalidate();
	}

	private float angle(MotionEvent event) {
		// atan2 of the offset from the centre gives -180 to 180 degrees, with 0 pointing right.
		// Positive angles run clockwise on screen because y grows downward.
		return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastAngle = angle(event);
			turned = 0;
			stepped = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float delta = angle(event) - lastAngle;
			// Crossing the ±180 seam would look like a near-full turn: going from 170 to -170
			// gives a raw delta of -340, which becomes +20.
			if (delta > 180) {
				delta -= 360;
			} else if (delta < -180) {
				delta += 360;
			}
			lastAngle += delta;
			turned += delta;
			rotation += delta;
			// turned keeps only the leftover below one STEP. A 50-degree clockwise drag gives two
			// steps and carries 10 degrees into the next move.
			for (; turned >= STEP; turned -= STEP) {
				step(1);
			}
			for (; turned <= -STEP; turned += STEP) {
				step(-1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// stepped lasts for the whole gesture, so a drag that made any step is not a tap. The
			// listener gets the opposite of the shown state.
			if (!stepped && clickListener != null) {
				clickListener.onClick(!mute);
			}
			break;
		}
		return true;
	}

	private void step(int direction) {
		stepped = true;
		if (knobListener != null) {
			knobListener.onKnobChanged(direction);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) * 0.9f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mute ? Color.rgb(120, 30, 30) : Color.DKGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(radius / 10);
		// Subtracting 90 makes rotation 0 point straight up, since angle 0 on the canvas points
		// right.
		double r = Math.toRadians(rotation - 90);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(r) * radius, cy + (float) Math.sin(r) * radius, paint);
	}
}

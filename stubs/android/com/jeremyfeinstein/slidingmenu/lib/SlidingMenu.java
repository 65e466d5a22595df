/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no reachable registry
 * serves. It holds the content, the left menu and the right (secondary) menu in the window and
 * shows one of them at a time; menus open only through calls (there are no swipe gestures, as
 * with TOUCHMODE_NONE). Only the members Classy Move calls are here.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mContent;
	private final FrameLayout mMenu;
	private final LinearLayout mSecondary;
	private final View mSecondaryShadow;
	private final FrameLayout mSecondaryMenu;
	private int mMode = LEFT;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		mMenu = new FrameLayout(context);
		mSecondary = new LinearLayout(context);
		mSecondaryShadow = new View(context);
		mSecondaryMenu = new FrameLayout(context);
		mSecondary.addView(mSecondaryShadow, new LinearLayout.LayoutParams(
				(int) (8 * context.getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT));
		mSecondary.addView(mSecondaryMenu, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(mContent);
		addView(mMenu);
		addView(mSecondary);
		showContent();
	}

	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view);
	}

	public void setMenu(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view);
	}

	/** LEFT, RIGHT or LEFT_RIGHT: with LEFT_RIGHT the secondary menu can be shown. */
	public void setMode(int mode) {
		mMode = mode;
	}

	/** The stand-in has no swipe gestures, so every touch mode behaves as TOUCHMODE_NONE. */
	public void setTouchModeAbove(int mode) {
	}

	public void setSecondaryMenu(int res) {
		mSecondaryMenu.removeAllViews();
		mSecondaryMenu.addView(LayoutInflater.from(getContext()).inflate(res, mSecondaryMenu, false));
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow.setBackgroundResource(resId);
	}

	public void toggle() {
		if (mContent.getVisibility() == VISIBLE) {
			show(mMenu);
		} else {
			showContent();
		}
	}

	public void showSecondaryMenu() {
		if (mMode == LEFT_RIGHT) {
			show(mSecondary);
		}
	}

	public void showContent() {
		show(mContent);
	}

	/**
	 * Shows one pane and hides the others. The library instead slides the content aside with an
	 * animation and keeps its edge in view.
	 */
	private void show(View shown) {
		mContent.setVisibility(shown == mContent ? VISIBLE : GONE);
		mMenu.setVisibility(shown == mMenu ? VISIBLE : GONE);
		mSecondary.setVisibility(shown == mSecondary ? VISIBLE : GONE);
	}
}

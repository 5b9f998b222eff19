/*
 * Puts a full-screen overlay on the display as soon as it is constructed. It measures the screen,
 * builds window parameters that neither take focus nor catch touches, inflates the hide layout and
 * adds it with its image hidden. The image view is kept in a public static field, so it refers to
 * the one from the newest instance. removeHideView takes the overlay off again.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvanix.pd.util.ResourceHelper;

import java.util.ArrayList;

/**
 * 悬浮窗隐藏区域视图
 *
 */
public class HideFloatWindow {

	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams;

	private LayoutInflater layoutInflater = null;

	// 悬浮窗View
	private RelativeLayout hideLayout;

	private Display display = null;

	private Context appContext;
	private Activity activity;

	// 暂时 隐藏小窗View
	public static ImageView hideImageView = null;

	// 屏幕宽、高,状态栏高，视口高
	private int screenWidth, screenHeight, usableHeight;
	private int statusBarHeight = 0;
	private int orientation = 0;

	private RelativeLayout rootLayout = null;

	private ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();

	private boolean isVisible = false;
	private boolean isAttached = false;

	/**
	 * Construction adds a window, so each instance needs exactly one removeHideView call later.
	 */
	public HideFloatWindow(Activity activity) {
		appContext = activity.getApplicationContext();
		this.activity = activity;
		initLayoutParams();
	}

	private void initLayoutParams() {

		windowManager = (WindowManager) appContext.getSystemService(activity.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		android.graphics.Point p = new android.graphics.Point();
		display.getSize(p);
		screenWidth = p.x;// 屏幕宽度
		statusBarHeight = FloatWindowUtils.getStatusBarHeight(activity);
		screenHeight = p.y;// 屏幕高度
		// usableHeight is the display height minus the status bar height, e.g. 1920 - 72 = 1848.
		usableHeight = screenHeight - statusBarHeight;

		layoutParams = new WindowManager.LayoutParams();
		// 悬浮窗类型
		layoutParams.type = FloatWindowUtils.getWindowType();
		layoutParams.format = PixelFormat.TRANSLUCENT;// 半透明格式
		layoutParams.gravity = Gravity.START | Gravity.TOP;
		// FLAG_NOT_TOUCHABLE passes every touch to the windows underneath, so this full-screen
		// layer does not take input meant for them.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		// The overlay covers the whole screen.
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.y = screenHeight / 3;
		addHideView();
	}



	private void addHideView() {
		if (hideLayout == null) {
            hideLayout = (RelativeLayout) RelativeLayout.inflate(appContext, ResourceHelper.getLayoutId("pd_hideview_layout", appContext),null);
        }
		// Each new instance overwrites the shared static reference.
		hideImageView = (ImageView) hideLayout.findViewById(ResourceHelper.getId("pd_hide_imageView"));
		hideImageView.setVisibility(View.GONE);
		windowManager.addView(hideLayout, layoutParams);
	}

	/**
	 * Takes the overlay window that the constructor added off the screen again.
	 */
	public void removeHideView() {
		// WindowManager throws if the view is not attached, so a second call fails.
		windowManager.removeView(hideLayout);
	}



}

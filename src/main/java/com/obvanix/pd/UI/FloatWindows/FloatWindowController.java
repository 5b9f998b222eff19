/*
 * A ball view is added through the WindowManager above the game. The constructor reads the screen
 * size and touch slop, inflates the ball and places it. showWindow and hideWindow add and remove
 * it, guarded by isShowing. BallTouchListener tells a click from a drag: a click opens
 * PDFloatWebActivity, while a drag moves the ball by rewriting layoutParams and shows
 * HideFloatWindow's static hideImageView. Releasing over that image hides the ball. showPopTips
 * places TipsPopWindow beside the ball at its current coordinates.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * 悬浮球: 加在游戏之上,点击打开悬浮窗页面(PDFloatWebActivity),拖动时显示隐藏区域,
 * 拖到隐藏区域上松手即隐藏悬浮球。气泡(TipsPopWindow)在第一次显示时创建;隐藏区域(HideFloatWindow)随悬浮球显示时加上,隐藏时移除。
 */
public class FloatWindowController implements TipsCallback {

	/**
	 * 初始位置,编号与气泡位置一致: 0 左下, 1 左上, 2 右下, 3 右上
	 */
	private static final int DEFAULT_POSITION = 1;

	/**
	 * Replaced on every showWindow call. It is used to start the float web page and to reshow the
	 * ball from showPopTips.
	 */
	private Activity activity;
	/**
	 * The view is inflated and the WindowManager is obtained from the application context rather
	 * than the activity.
	 */
	private Context appContext;
	private WindowManager windowManager;
	/**
	 * Shared with the touch listener. x and y are the ball's pixel offset from the top-left
	 * corner, given gravity START|TOP.
	 */
	private WindowManager.LayoutParams layoutParams;

	// 悬浮球View
	private FrameLayout floatLayout;
	// 小红点
	private ImageView tipsPoint;

	private TipsPopWindow tipsPopWindow;
	private HideFloatWindow hideFloatWindow;

	/**
	 * Read once in the constructor.
	 */
	private int screenWidth, screenHeight;
	private int touchSlop;
	/**
	 * Guards against adding the view twice, or removing it when it is not attached.
	 */
	private boolean isShowing = false;

	public FloatWindowController(Activity activity) {
		this(activity, DEFAULT_POSITION);
	}

	public FloatWindowController(Activity activity, int position) {
		this.activity = activity;
		appContext = activity.getApplicationContext();
		windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Point p = new Point();
		windowManager.getDefaultDisplay().getSize(p);
		screenWidth = p.x;
		screenHeight = p.y;
		touchSlop = ViewConfiguration.get(appContext).getScaledTouchSlop();
		initView();
		initLayoutParams(position);
	}

	private void initView() {
		floatLayout = (FrameLayout) View.inflate(appContext, ResourceHelper.getLayoutId("pd_float_ball"), null);
		tipsPoint = (ImageView) floatLayout.findViewById(ResourceHelper.getId("pd_float_ball_point"));
		floatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFloatWeb();
			}
		});
		floatLayout.setOnTouchListener(new BallTouchListener());
	}

	private void initLayoutParams(int position) {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = FloatWindowUtils.getWindowType();
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.gravity = Gravity.START | Gravity.TOP;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 2、3 在右边, 0、2 在下半屏
		layoutParams.x = (position == 2 || position == 3) ? screenWidth - getBallWidth() : 0;
		layoutParams.y = (position == 0 || position == 2) ? screenHeight * 2 / 3 : screenHeight / 3;
	}

	/**
	 * Before the first layout the width is 0, so the view is measured without limits to get its
	 * natural width.
	 */
	private int getBallWidth() {
		if (floatLayout.getWidth() > 0) {
			return floatLayout.getWidth();
		}
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		floatLayout.measure(spec, spec);
		return floatLayout.getMeasuredWidth();
	}

	public void showWindow(Activity activity) {
		this.activity = activity;
		// A repeat call while showing only updates the activity.
		if (isShowing) {
			return;
		}
		if (tipsPopWindow == null) {
			// The bubble is created once, with the first activity; the hide area is created anew
			// on each show.
			tipsPopWindow = new TipsPopWindow(activity, this);
		}
		hideFloatWindow = new HideFloatWindow(activity);
		windowManager.addView(floatLayout, layoutParams);
		isShowing = true;
	}

	public void hideWindow(Activity activity) {
		if (!isShowing) {
			return;
		}
		// tipsPopWindow and hideFloatWindow both exist here, because isShowing is only true after
		// showWindow set them.
		tipsPopWindow.hide();
		hideFloatWindow.removeHideView();
		windowManager.removeView(floatLayout);
		isShowing = false;
	}

	/**
	 * 在悬浮球旁显示气泡;悬浮球未显示时只有isforceshow为true才先显示悬浮球
	 */
	public void showPopTips(String message, Boolean isforceshow) {
		if (!isShowing) {
			// A null isforceshow counts as false.
			if (!Boolean.TRUE.equals(isforceshow)) {
				PDLog.d("悬浮球未显示,不展示气泡");
				return;
			}
			showWindow(activity);
		}
		// The ball's current x, y and width are passed so the bubble can sit beside it after
		// drags.
		tipsPopWindow.showAt(layoutParams.x, layoutParams.y, getBallWidth(), message);
	}

	public void showTipsPoint() {
		tipsPoint.setVisibility(View.VISIBLE);
	}

	public void hideTipsPoint() {
		tipsPoint.setVisibility(View.GONE);
	}

	@Override
	public void onTipsHidden() {
		PDLog.d("气泡已隐藏");
	}

	private void openFloatWeb() {
		Intent intent = new Intent(activity, PDFloatWebActivity.class);
		activity.startActivity(intent);
	}

	// 松手位置是否在隐藏区域上
	private boolean isOverHideArea(float rawX, float rawY) {
		// The static hide image is compared in raw screen pixels. For example, with the image at
		// (800,900) and 100x100 in size, a release at (850,950) is inside.
		ImageView hideView = HideFloatWindow.hideImageView;
		int[] loc = new int[2];
		hideView.getLocationOnScreen(loc);
		return rawX >= loc[0] && rawX <= loc[0] + hideView.getWidth()
				&& rawY >= loc[1] && rawY <= loc[1] + hideView.getHeight();
	}

	/**
	 * 移动不超过touchSlop算点击,否则拖动悬浮球
	 */
	private class BallTouchListener implements View.OnTouchListener {
		private float downX, downY;
		private int startX, startY;
		private boolean dragging;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					downY = event.getRawY();
					startX = layoutParams.x;
					startY = layoutParams.y;
					dragging = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) (event.getRawX() - downX);
					int dy = (int) (event.getRawY() - downY);
					// Until movement reaches touchSlop on either axis, the gesture stays a click;
					// with a slop of 8, dx=5 and dy=3 is still a click. Once dragging starts, it
					// stays set until the next DOWN.
					if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
						return true;
					}
					dragging = true;
					// Position is the start plus the total offset, not a per-move step, so int
					// truncation does not build up.
					layoutParams.x = startX + dx;
					layoutParams.y = startY + dy;
					windowManager.updateViewLayout(floatLayout, layoutParams);
					HideFloatWindow.hideImageView.setVisibility(View.VISIBLE);
					return true;
				case MotionEvent.ACTION_UP:
					if (!dragging) {
						// Because onTouch consumes every event, the click listener, and so
						// openFloatWeb, only runs through this performClick.
						v.performClick();
						return true;
					}
					HideFloatWindow.hideImageView.setVisibility(View.GONE);
					if (isOverHideArea(event.getRawX(), event.getRawY())) {
						hideWindow(activity);
					}
					return true;
				case MotionEvent.ACTION_CANCEL:
					// The hide area is only shown during a drag, so it only needs hiding then.
					if (dragging) {
						HideFloatWindow.hideImageView.setVisibility(View.GONE);
					}
					return true;
				default:
					// Other actions are not consumed.
					return false;
			}
		}
	}
}

/*
 * Shows a modal loading spinner with a message from the "msg" argument and, when a TimeoutListener
 * was set before the view is created, closes itself and calls the listener after 12 seconds. A
 * Timer thread counts down and posts the timeout to the main looper, where the dismissed flag
 * keeps the timeout from firing once the dialog has closed another way.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment2;
import com.obvanix.pd.util.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialogFragment extends BaseDialogFragment2 {
	private Bundle args;
	private String message = "";
	private boolean dismissed = false;
	private Timer timer;
	/**
	 * Static and not final, so the value is shared by every instance.
	 */
	private static int defaultTimeout = 12;
	private TimeoutListener listener;
	private int remainingSeconds;
	private Activity activity;

	/**
	 * The listener is read once here, so setListener must be called before onCreateView for a
	 * timeout to be scheduled.
	 */
	private void startTimer() {
		try {
			if (listener != null) {
				remainingSeconds = defaultTimeout;
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Reads then decrements: the run at 0 ms sees 12 and the run at 12000 ms
						// sees 0 and posts the timeout. Later runs see negative values, so the
						// timeout is posted once while the timer keeps ticking until onDestroy
						// cancels it.
						int seconds = remainingSeconds--;

						if (seconds == 0) {
							new Handler(Looper.getMainLooper())
									.post(new Runnable() {
										@Override
										public void run() {

											if (!dismissed) {
												// dismissSafely only posts the dismiss, so onTimeout
												// runs before the dialog is actually removed.
												dismissSafely();
												listener.onTimeout();
												dismissed = true;
											}
										}
									});
						}
					}
				}, 0, 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ImageView imageView;

	private TextView messageView;

	private AnimationDrawable animation;

	public static LoadingDialogFragment newInstance(Bundle bundle) {
		LoadingDialogFragment dialog = new LoadingDialogFragment();
		dialog.setArguments(bundle);
		dialog.setStyle(STYLE_NORMAL,
				ResourceHelper.getStyleId("pd_sdk_dialog_loading"));
		return dialog;
	}

	private void startAnimation() {
		imageView.setBackgroundResource(ResourceHelper
				.getDrawableId("pd_sdk_dialog_loading_anim"));
		animation = (AnimationDrawable) imageView.getBackground();
		animation.start();
	}

	@Override
	protected void initData() {
		args = getArguments();
		message = args.getString("msg");
		messageView.setText(message);
		startAnimation();
		startTimer();
	}

	@Override
	protected void bindViews(View view) {
		imageView = (ImageView) view.findViewById(ResourceHelper
				.getId("pd_sdk_dialog_loading_ImageView"));
		messageView = (TextView) view.findViewById(ResourceHelper
				.getId("pd_sdk_dialog_loading_TextView"));
	}

	public void setListener(TimeoutListener listener) {
		this.listener = listener;
	}

	/**
	 * Only stores the field; the text shown comes from the "msg" argument in initData, which also
	 * overwrites this field.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void bindListeners() {
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}

	public interface TimeoutListener {
		void onTimeout();
	}

	/**
	 * Callable from any thread: the dismiss is posted to the main looper and uses
	 * dismissAllowingStateLoss, so it still runs after the activity has saved its state. The
	 * animation is stopped right away on the calling thread.
	 */
	public void dismissSafely() {
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismissAllowingStateLoss();
					dismissed = true;
				}
			});
			if (animation != null && animation.isRunning()) {
				animation.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Inside PDSDKMainActivity only the dialog closes; any other host is treated as a
		// FragmentActivity whose back stack is popped, or which finishes when the stack is empty.
		if (activity instanceof PDSDKMainActivity) {
			dismiss();
		} else {
			FragmentManager fm = ((FragmentActivity) activity)
					.getSupportFragmentManager();
			if (fm.getBackStackEntryCount() == 0) {
				activity.finish();
			} else {
				fm.popBackStack();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				ResourceHelper.getLayoutId("pd_sdk_dialog_loading"), container,
				false);

		bindViews(view);
		initData();
		bindListeners();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// However the dialog went (timeout, dismissSafely, cancel or plain dismiss), its timer
		// stops here and a timeout already posted is skipped.
		if (timer != null) {
			timer.cancel();
		}
		dismissed = true;

		imageView = null;
		messageView = null;
		animation = null;
		message = null;
	}
}

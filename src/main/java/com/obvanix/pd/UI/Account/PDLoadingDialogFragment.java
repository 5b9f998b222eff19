/*
 * Modal loading dialog that shows a message from its arguments above a frame animation, swallows
 * the Back key and can report a timeout after about 12 seconds. newInstance sets the arguments and
 * style. onCreateView then runs initView, initData and initEvent in that order, because initData
 * writes to the views that initView found. The timeout is armed only if a listener was set before
 * the view was created. The isDismiss flag, shared by the main-thread posts and onDestroy, makes
 * the timeout action run at most once and never after the dialog is destroyed.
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

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.util.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;

public class PDLoadingDialogFragment extends BaseDialogFragment {

	private ImageView 	  mLoadingImg;
	private TextView      mLoadingTv;
	private AnimationDrawable mAnim;

	private Bundle mBundle;

	private String mMessage = "";

	/**
	 * Countdown in seconds. Ticks start at 0 ms and repeat every 1000 ms, so the 13th tick, at
	 * about 12 s, sees 0. After that mRemainingSeconds stays below zero and the tick never matches again.
	 */
	private static int TIME_OUT = 12;
	/**
	 * Decremented on the Timer's background thread while the other fields are used on the main
	 * thread.
	 */
	private int mRemainingSeconds;
	private Timer mTimer;

	private Activity mActivity;

	/**
	 * 是否已经调用dismiss()
	 */
	private boolean isDismiss = false;
	/**
	 * 加载时间过长监听
	 */
	private TimeOutListener mTimeOutListener;

	public PDLoadingDialogFragment(){}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// However the dialog went, its timer stops here and a timeout already posted is skipped.
		if (mTimer != null) {
			mTimer.cancel();
		}
		isDismiss = true;
		mLoadingImg = null;
		mLoadingTv  = null;
		mAnim 	    = null;
		mMessage    = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_loading"), container, false);

		// initView must come first, because initData sets text on mLoadingTv and starts the
		// animation on mLoadingImg.
		initView(view);
		initData();
		initEvent();

		return view;
	}

	@Override
	protected void initView(View view) {

		mLoadingImg = (ImageView) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_loading_ImageView"));
		mLoadingTv  = (TextView) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_loading_TextView"));

	}

	@Override
	protected void initData() {

		// Arguments must be present and should hold "msg"; a missing key simply leaves the text
		// empty.
		mBundle = getArguments();

		mMessage = mBundle.getString("msg");
		mLoadingTv.setText(mMessage);
		
		startAnim();
		// setTimeOutListener must be called before the dialog's view is created, otherwise no
		// timer is started.
		startTimeOut();
	}

	@Override
	protected void initEvent() {

		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Returning true consumes Back, so that key cannot cancel the dialog; other keys
				// are passed on.
				return keyCode == KeyEvent.KEYCODE_BACK;				}
		});
		
	}
	
	public static PDLoadingDialogFragment newInstance(Bundle bundle){
		
		PDLoadingDialogFragment dialogFragment = new PDLoadingDialogFragment();
		
		dialogFragment.setArguments(bundle);
		dialogFragment.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_dialog_loading"));
		
		return dialogFragment;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {

		// Inside PDSDKMainActivity only the dialog closes. Any other host must be a
		// FragmentActivity: it pops one back-stack entry, or finishes when the stack is empty.
		if(mActivity instanceof PDSDKMainActivity){
			this.dismiss();
		}
		else{
			FragmentManager fm = ((FragmentActivity)mActivity).getSupportFragmentManager();
			if(fm.getBackStackEntryCount() == 0){
				mActivity.finish();
			}else{
				fm.popBackStack();
			}
		}
	}

	public void setMessage(String msg){
		mMessage = msg;
	}

	public void setTimeOutListener(TimeOutListener listener){
		mTimeOutListener = listener;
	}

	private void startAnim(){
		mLoadingImg.setBackgroundResource(ResourceHelper.getAnimId("pd_sdk_dialog_loading_anim"));
		// The animation resource must be an AnimationDrawable, otherwise this cast throws and the
		// catch-free path ends onCreateView with an exception.
		mAnim = (AnimationDrawable) mLoadingImg.getBackground();
		mAnim.start();
	}

	private void startTimeOut(){
		try {
			if(mTimeOutListener != null){

				mRemainingSeconds = TIME_OUT;

				mTimer = new Timer();
				// The first tick runs at once and then one every 1000 ms on the Timer thread. The
				// timer keeps ticking after the match until onDestroy cancels it.
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {

						if(mRemainingSeconds-- == 0 ){
							// Dismissing and calling the listener touch the UI, so that work is
							// posted to the main looper.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// Skipped when the dialog was already dismissed or destroyed,
									// so the listener never fires for a closed dialog.
									if(!isDismiss){
										dismissDialog();
										mTimeOutListener.onTimeout();
										isDismiss = true;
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

	public interface TimeOutListener{

		void onTimeout();
	}

	public void dismissDialog(){
		try {
			// The dismissal is posted so this method can be called from any thread. The animation
			// is stopped right away on the calling thread, while isDismiss turns true only when
			// the posted dismissal runs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					dismissAllowingStateLoss();
					isDismiss = true;
				}
			});
			if(mAnim != null && mAnim.isRunning()){
				mAnim.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

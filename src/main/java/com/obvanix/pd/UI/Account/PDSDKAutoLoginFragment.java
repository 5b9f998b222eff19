/*
 * Shows the remembered account in a small dialog with a loading animation, waits two seconds, then
 * signs in with either a stored name and password or a token and user id, chosen by the
 * content_type argument. A java.util.Timer posts message 1 to the handler, which calls startLogin.
 * The request callbacks either pass the reply data to DoLoginSuccess, which saves the session and
 * reports success, or open PDSDKMainFragment with content_type set to 1002. The switch button
 * cancels a login not yet posted and opens PDSDKLoginFragmentSpinner instead. Every fragment
 * change casts the host activity to PDSDKMainActivity, so the dialog only works inside that
 * activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.database.AccountDatabase;
import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKAutoLoginFragment extends BaseDialogFragment implements
		View.OnClickListener {
	
	/**
	 * These flags choose the request in startLogin. FLAG_LOGIN is 0, the int default, so a
	 * content_type that initData does not match leaves the password path selected with null
	 * credentials.
	 */
	private final int FLAG_LOGIN = 0;
	private final int FLAG_AUTO_LOGIN = 1;

	private View view;//引用布局控件
	private TextView mAccountTv;//账号
	private Button mSwitchBtn;		
	private Activity mActivity;
	/**
	 * The fragment's arguments, read in initData; content_type is overwritten with 1002 on this
	 * bundle before it is handed to the next fragment on a switch or a failure.
	 */
	private Bundle mBundle;
	/**
	 * For a token login mToken and mUserID come from the arguments; DoLoginSuccess replaces them
	 * with the values in the server reply.
	 */
	private String mAcc,mPassword,mToken,mUserID;
	private ImageView mLoadingImg;
	private AnimationDrawable mAnim;
	/**
	 * timer fires once, 2000 ms after initData, to start the login; mTimer repeats every second
	 * and is cancelled on each way out of the login.
	 */
	private Timer timer,mTimer;//用来切换Fragment切换的
	/**
	 * Set only by the switch button. Once it is true, a login that still succeeds saves the
	 * account but neither reports success nor finishes the activity.
	 */
	private boolean isSwitch = false;
	private int mLoginType;
	
	/**
	 * Message 1 (posted by scheduleLogin) starts the login on this handler's thread. Message 2
	 * finishes the activity. The same handler is passed to both login requests.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					PDSDKAutoLoginFragment.this.startLogin();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
				}
				break;
			case 2:
				mActivity.finish();
				break;
			default:
				break;
			}
		}
		
	};
	
	
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Both timers end with the dialog, and a login message already posted is dropped.
		if (timer != null) {
			timer.cancel();
			mTimer.cancel();
		}
		handler.removeMessages(1);
		mAccountTv = null;
		mSwitchBtn = null;
		mLoadingImg = null;
		mToken = null;
		mAcc = null;
		mPassword = null;
		mUserID = null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	public PDSDKAutoLoginFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(ResourceHelper.getLayoutId("pd_sdk_dialog_auto_login"), container, false);
		
		initView(view);
		
		initData();
		
		initEvent();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sizes the window from the small-layout dimensions on every resume, so the dialog must
		// already exist at this point.
		int width = getResources().getDimensionPixelSize(
				ResourceHelper.getDimenId("pd_sdk_dialog_small_layout_w"));
		int height = getResources().getDimensionPixelSize(
				ResourceHelper.getDimenId("pd_sdk_dialog_small_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	protected void initView(View view) {
		mAccountTv = (TextView) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_auto_login_acc_TextView"));
		mSwitchBtn = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_auto_login_switch_Button"));
		mLoadingImg = (ImageView) view.findViewById(ResourceHelper.getId("pd_sdk_dialog_auto_login_loading_ImageView"));
	}

	@Override
	protected void initData() {
		// Any exception here, including a null arguments bundle, is only logged and every later
		// step is skipped, so no login is scheduled.
		try {
			mBundle = getArguments();
			isSwitch = false;
			// content_type 1006 and 1008 both load name and password for a password login; 1000
			// loads name, token and userid for a token login. Any other value sets none of these
			// fields.
			if(1006 == mBundle.getInt("content_type")){
				mAcc = mBundle.getString("login_name");
				mPassword = mBundle.getString("login_password");
				mLoginType = FLAG_LOGIN;
			}
			if(1008 == mBundle.getInt("content_type")){
				mAcc = mBundle.getString("login_name");
				mPassword = mBundle.getString("login_password");
				mLoginType = FLAG_LOGIN;
			}
			if(1000 == mBundle.getInt("content_type")){
				mAcc = mBundle.getString("login_name");
				mToken = mBundle.getString("token");
				mUserID = mBundle.getString("userid");
				mLoginType = FLAG_AUTO_LOGIN;
			}
			mAccountTv.setText(mAcc);
			
			// The timers and the animation start as soon as the view is built; onDestroy cancels
			// both timers.
			startTimer();
			startAnim();//开始菊花动画	
			scheduleLogin();//开始切换计时
		} catch (Exception e) {
			PDLog.e(e);
		}
		
	}

	@Override
	protected void initEvent() {
		mSwitchBtn.setOnClickListener(this);
	}
	
	public static PDSDKAutoLoginFragment newInstance(Bundle bundle) {
		PDSDKAutoLoginFragment loadDialogFragment = new PDSDKAutoLoginFragment();
		loadDialogFragment.setArguments(bundle);
		loadDialogFragment.setStyle(STYLE_NORMAL,
				ResourceHelper.getStyleId("pd_sdk_main_dialog"));
		return loadDialogFragment;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// mAnim is assigned in startAnim during initData, so this stop depends on that step having
		// run.
		if (mAnim.isRunning()) {
			mAnim.stop();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog ends the whole activity, not just this fragment. The dialog is
		// dismissed and destroyed too, and onDestroy stops a login that has not started yet.
		mActivity.finish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceHelper.getId("pd_sdk_dialog_auto_login_switch_Button")){
			// isSwitch is set first so a login already in flight sees it when its success callback
			// arrives. Cancelling timer only stops a login whose message has not been posted yet.
			isSwitch = true;
			timer.cancel();
			// The same bundle, now marked 1002, goes to the spinner login fragment.
			mBundle.putInt("content_type", 1002);
			((PDSDKMainActivity) mActivity).showFragment("PDSDKLoginFragmentSpinner", mBundle);		
			mTimer.cancel();
			dismiss();
		}
	}
	
	//启动菊花动画。
		private void startAnim(){
			mLoadingImg.setBackgroundResource(ResourceHelper.getAnimId("pd_sdk_dialog_loading_anim"));
			mAnim = (AnimationDrawable) mLoadingImg.getBackground();
			mAnim.start();
		}
		
		public void startLogin(){
			// The password is checked before the account. If either fails, PDSDKMainFragment opens
			// with the bundle unchanged, and this dialog is not dismissed and mTimer is not
			// cancelled.
			if(mLoginType == FLAG_LOGIN){
				if(!InputValidator.isPassword(mPassword)){
					((PDSDKMainActivity) mActivity).showFragment("PDSDKMainFragment", mBundle);//创建对话框
					return;
				}
				else if(!InputValidator.isAccount(mAcc)){
					((PDSDKMainActivity) mActivity).showFragment("PDSDKMainFragment", mBundle);//创建对话框
					return;
				}
				// The handler goes with the request. On success mTimer is cancelled before the
				// reply data is parsed; on failure content_type becomes 1002, the main fragment
				// opens and this dialog is dismissed.
				PDLoginRequest.PDLogin(handler, mActivity, mAcc, mPassword, new HttpApi.Callback<ApiResponse>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, ApiResponse result) {
						PDLog.i("login success");

						mTimer.cancel();
						DoLoginSuccess(result.getData().toString());
					}

					@Override
					public void onFailed(int statusCode, String content) {
						PDLog.e("login failed  " + statusCode + " " + content);
						mBundle.putInt("content_type", 1002);
						((PDSDKMainActivity)mActivity).showFragment("PDSDKMainFragment", mBundle);
						mTimer.cancel();
						dismiss();
					}
				});
			}else if(mLoginType == FLAG_AUTO_LOGIN){
				// The token login sends only the token and user id from the arguments; mAcc is
				// used afterwards, when DoLoginSuccess saves the account.
				PDLoginRequest.PDAutoLogin(handler, mActivity,mToken, mUserID,
						new HttpApi.Callback<ApiResponse>() {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(int statusCode, ApiResponse result) {
								PDLog.i("auto login success");

								mTimer.cancel();
								DoLoginSuccess(result.getData().toString());
							}

							@Override
							public void onFailed(int statusCode, String content) {
								PDLog.e("auto login failed  " + statusCode + " " + content);
								mTimer.cancel();
								mBundle.putInt("content_type", 1002);
								((PDSDKMainActivity)mActivity).showFragment("PDSDKMainFragment", mBundle);
								dismiss();
							}
						});
				
				
			}
			
		}
		
		private void scheduleLogin(){
            TimerTask task = new TimerTask() {
                 @Override
                 public void run() {
                         Message message = new Message();
                         message.what = 1;
                         handler.sendMessage(message);
                 }
            };
            timer = new Timer();
            // Fires once after 1000*2 = 2000 ms. The task only posts message 1, so startLogin runs
            // on the handler's thread and not on the timer thread.
            timer.schedule(task,  1000*2);
		}
		
		private void startTimer(){
		    TimerTask task = new TimerTask() {
		         @Override
		         public void run() {

		         }
		    };
		    mTimer = new Timer();
		    // The first run comes after 100 ms and then one every 1000 ms, until one of the exit
		    // paths cancels mTimer.
		    mTimer.schedule(task,  100, 1000);

		}
		
		/**
		 * The reply must hold "token" and "userid". A missing key throws and falls back to the
		 * main fragment. The session is stored in AccountDatabase even after a switch; only the
		 * success callback and finish depend on isSwitch.
		 */
		private void DoLoginSuccess(String data){
			try {
				JSONObject jsonObject = new JSONObject(data);	
				Bundle bundle = new Bundle();
				
				// For a reply of {"token":"t1","userid":"42"} the fields become t1 and 42. These
				// replace any token from the arguments, and they are put in the result bundle and
				// saved with mAcc.
				mToken = jsonObject.getString("token");
				mUserID = jsonObject.getString("userid");
				
				bundle.putString("token", mToken);
				bundle.putString("userid", mUserID);
				// The last two values are always empty strings here.
				AccountDatabase.getInstance().saveAccount(mAcc, mToken, mUserID,
						"","");
				if(!isSwitch){
					PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
					mActivity.finish();
				}
			} catch (Exception e) {
				PDLog.e("登录失败，解析json异常");
				PDLog.e(e);
				// After a parse failure the main fragment opens marked 1002, but this dialog is
				// not dismissed here.
				mBundle.putInt("content_type", 1002);
				((PDSDKMainActivity)mActivity).showFragment("PDSDKMainFragment", mBundle);
			}
		}

}

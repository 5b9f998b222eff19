/*
 * Changes the password of a signed-in account inside a dialog opened with content_type 1003, whose
 * arguments carry the token, account_id and userid. The new password must pass
 * InputValidator.isPassword and match the confirmation field before anything is sent. A loading
 * message is then shown and PDUserCenterRequest.PDChangePassword is called with the old and new
 * passwords, the token and the user id. Success hides the loading message, shows a notice and
 * returns to PDSDKUserCenterFragment with the same arguments; failure only hides the loading
 * message. The system back key is consumed, so the on-screen back button, which dismisses the
 * dialog, is the way out.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvanix.pd.model.ApiResponse;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.request.HttpApi;
import com.obvanix.pd.httpResquest.PDUserCenterRequest;
import com.obvanix.pd.util.InputValidator;
import com.obvanix.pd.util.MessageUtils;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.LogUtils.PDLog;

public class PDSDKChangePasswordFragment extends BaseDialogFragment implements
		View.OnClickListener {

	private Activity mActivity;//Activity类
	private ImageButton mBackBtn;//返回键
	private TextView mTips;//提示
	private Button mChangePasswordBtn;//变更密码
	private Button mRetrieveBtn;//取回密码
	private EditText mEdtOldPassword;	//旧密码
	private EditText mEdtNewPassword;	//新密码
	private EditText mEdtConfirmPassword;	//确认密码
	private Bundle mBundle;//数据
	/**
	 * Token, account id and user id come from the arguments once; the three password strings are
	 * read from the fields again on each change attempt.
	 */
	private String mStrToken, mStrAccountId, mStrUserId, mStrOldPassword,
			mStrNewPassword, mStrConfirmPassword;//输出的参数信息	

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		mBackBtn = null;
		mTips = null;
		mChangePasswordBtn = null;
		mRetrieveBtn = null;
		mEdtOldPassword = null;
		mEdtConfirmPassword = null;
		mStrToken = null;
		mStrAccountId = null;
		mStrUserId = null;
		mStrOldPassword = null;
		mStrNewPassword = null;
		mStrConfirmPassword = null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	public PDSDKChangePasswordFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(	//the resource id of layout
						ResourceHelper.getLayoutId("pd_sdk_dialog_changepassword_password"), container,
						false);
		initView(view);
		
		initData();
		
		initEvent();
		return view;
	}
	
	@Override
	public void onResume() {
		// Uses the full-size dialog dimensions, not the small ones, and applies them on every
		// resume, once the dialog exists.
		super.onResume();
		int width = getResources().getDimensionPixelSize(
						ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(
						ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}

	//初始化界面
	@Override
	protected void initView(View view) {
		mBackBtn = (ImageButton) view.findViewById(ResourceHelper.getId("pd_sdk_back_Button"));
		mTips = (TextView) view.findViewById(ResourceHelper.getId("pd_sdk_tips_TextView"));
		mChangePasswordBtn = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_changepassword_Button"));
		mRetrieveBtn = (Button) view.findViewById(ResourceHelper.getId("pd_sdk_Retrieve_Password_Button"));
		mEdtOldPassword = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_now_password_EditText"));
		mEdtNewPassword = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_new_password_EditText"));
		mEdtConfirmPassword = (EditText) view.findViewById(ResourceHelper.getId("pd_sdk_confirm_password_EditText"));
	}

	//初始化数据
	@Override
	protected void initData() {
		// These arguments are kept as mBundle and passed on unchanged to the next fragment.
		mBundle = getArguments();
		//如果是跳转修改密码界面的，则读取该界面需要的参数从而跳转
		if (1003 == mBundle.getInt("content_type")) {
			// Only content_type 1003 fills the session fields. With any other value they stay null
			// and are passed as null to the change request.
			mStrToken = mBundle.getString("token");
			mStrAccountId = mBundle.getString("account_id");
			mTips.setText("账号：" + mStrAccountId);
			mStrUserId =  mBundle.getString("userid");
		}
	}

	//为界面各个按钮添加点击事件监听
	@Override
	protected void initEvent() {
		mBackBtn.setOnClickListener(this);
		mChangePasswordBtn.setOnClickListener(this);
		mRetrieveBtn.setOnClickListener(this);
		// The retrieve button gets a listener but is then hidden, so doRetrievePassword runs only
		// if the button becomes visible again.
		mRetrieveBtn.setVisibility(View.GONE);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
	
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back key events are consumed, so the system back key neither cancels nor
				// dismisses the dialog; all other keys go on to normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}
	
	//构建方法
	public static PDSDKChangePasswordFragment newInstance(Bundle bundle) {
		PDSDKChangePasswordFragment changepwdFragment = new PDSDKChangePasswordFragment();
		changepwdFragment.setArguments(bundle);
		changepwdFragment.setStyle(STYLE_NORMAL,
						ResourceHelper.getStyleId("pd_sdk_main_dialog"));
		return changepwdFragment;
	}


	//监听到点击事件后的处理方式
	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view's id with a resource id looked up by name at click
		// time.
		if (v.getId() == ResourceHelper.getId("pd_sdk_back_Button")) {
			doBack();
		}else if (v.getId() == ResourceHelper.getId("pd_sdk_close_Button")) {
			doClose();
		} else if (v.getId() == ResourceHelper.getId("pd_sdk_changepassword_Button")) {
			doChangePassword();
		} else if (v.getId() == ResourceHelper.getId("pd_sdk_Retrieve_Password_Button")) {
			doRetrievePassword();
		}

	}

	//手动关闭对话框
	private void doBack() {
		// Only this dialog closes; the activity keeps running.
		dismiss();
	}

	private void doClose(){
		mActivity.finish();
	}
	
	//修改密码，需要包含服务端服务器连接操作
	private void doChangePassword() {
		// The three fields are read fresh on each attempt, so a retry after a failure picks up any
		// edits.
		mStrOldPassword = mEdtOldPassword.getText().toString();
		mStrNewPassword = mEdtNewPassword.getText().toString();
		mStrConfirmPassword = mEdtConfirmPassword.getText().toString();
		// Only the new password is checked locally, first against the format rule and then against
		// the confirmation. Either failure shows a message and sends nothing. The old password is
		// sent as typed.
		if (!InputValidator.isPassword(mStrNewPassword)) {
			MessageUtils.showMessage(mActivity, "密码格式错误");
			return;
		}
		if (!mStrNewPassword.equals(mStrConfirmPassword)) {
			MessageUtils.showMessage(mActivity, "两次输入的密码不一致");
			return;
		}
		
		//弹出加载中
		((PDSDKMainActivity) mActivity).showMessageFragment(
				(String) mActivity.getText(ResourceHelper.getStringId("pd_sdk_msg_changepasswording")),
				new LoadingDialogFragment.TimeoutListener() {

					@Override
					public void onTimeout() {

					}
				});
		// The loading message shown just before this stays up until one of these callbacks
		// dismisses it, because its timeout listener does nothing.
		PDUserCenterRequest.PDChangePassword(mActivity, mStrOldPassword,
				mStrNewPassword, mStrToken, mStrUserId,
				new HttpApi.Callback<ApiResponse>() {
		
					@Override
					public void onStart() {
						
					}
		
					@Override
					public void onSuccess(int statusCode, ApiResponse result) {
						PDLog.i("change pass success");
						 
	                    ((PDSDKMainActivity) mActivity).dismissMessageFragment();
	                    
	                    // After the notice the user center opens with the bundle unchanged, so it
	                    // still holds the arguments this dialog received.
	                    MessageUtils.showMessage(mActivity,"修改密码成功");
	                    
						((PDSDKMainActivity) mActivity).showFragment("PDSDKUserCenterFragment", mBundle);
					}
		
					@Override
					public void onFailed(int statusCode, String content) {
						// On failure the dialog stays open and the typed passwords remain in their
						// fields for another try.
						PDLog.e("change pass failed  " + statusCode + " "
												+ content);
						((PDSDKMainActivity) mActivity).dismissMessageFragment();											
					}
				});
	}

	//页面跳转
	private void doRetrievePassword() {
		((PDSDKMainActivity) mActivity).showFragment("PDSDKRetrievePasswordFragment", mBundle);
	}

}

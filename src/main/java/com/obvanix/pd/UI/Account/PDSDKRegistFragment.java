/*
 * Shows a fixed-size registration dialog with account and password fields inside the activity it
 * is attached to. onAttach keeps that activity for toasts and for closing it, and onCreateView
 * inflates the layout by resource name and then runs initView, initData and initEvent in that
 * order, so listeners are only added once the views are found. A tap on the register button runs
 * checkET and calls RegistFromPDServer only when checkET returns true. The back button only
 * dismisses the dialog, while the close button finishes the whole activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.util.ResourceHelper;
import com.obvanix.utils.network.NetWorkUtils;

public class PDSDKRegistFragment extends BaseDialogFragment implements
		View.OnClickListener {

	private ImageButton mBackBtn;
	private ImageButton mCloseBtn;
	private EditText mAccountET;
	private EditText mPasswordET;
	private Button mRegistBtn;
	private Bundle mBundle;

	private Activity mActivity;

	private String mAccountStr;
	private String mPasswordStr;

	/**
	 * Minimum lengths in chars: the account is measured after checkET has lowercased and trimmed
	 * it, and the password is measured as typed.
	 */
	private static final int ACC_MIN = 6;
	private static final int PSWD_MIN = 8;

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.mBackBtn = null;
		this.mCloseBtn = null;
		this.mAccountET = null;
		this.mPasswordET = null;
		this.mRegistBtn = null;
		this.mAccountStr = null;
		this.mPasswordStr = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceHelper
				.getLayoutId("pd_sdk_dialog_regist"), container, false);
		initView(view);
		initData();
		initEvent();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		int w = this.getResources().getDimensionPixelSize(
				ResourceHelper.getDimenId("pd_sdk_dialog_layout_w"));
		int h = this.getResources().getDimensionPixelSize(
				ResourceHelper.getDimenId("pd_sdk_dialog_layout_h"));
		// Runs on every resume, so the dialog window is resized to the two dimension resources
		// each time it comes back to the foreground.
		this.getDialog().getWindow().setLayout(w, h);
	}

	@Override
	protected void initView(View view) {
		this.mBackBtn = (ImageButton) view.findViewById(ResourceHelper
				.getId("pd_sdk_login_back_ImageButton"));
		this.mCloseBtn = (ImageButton) view.findViewById(ResourceHelper
				.getId("pd_sdk_login_close_ImageButton"));
		this.mAccountET = (EditText) view.findViewById(ResourceHelper
				.getId("pd_sdk_login_acc_EditText"));
		this.mPasswordET = (EditText) view.findViewById(ResourceHelper
				.getId("pd_sdk_login_pwd_EditText"));
		this.mRegistBtn = (Button) view.findViewById(ResourceHelper
				.getId("pd_sdk_regist_Button"));

	}

	@Override
	protected void initData() {
		this.mBundle = getArguments();
	}

	@Override
	protected void initEvent() {
		this.mBackBtn.setOnClickListener(this);
		this.mCloseBtn.setOnClickListener(this);
		this.mRegistBtn.setOnClickListener(this);
	}

	/**
	 * Arguments are passed through setArguments so they survive the fragment being recreated.
	 */
	public static PDSDKRegistFragment newInstance(Bundle bundle) {
		PDSDKRegistFragment registFragment = new PDSDKRegistFragment();
		registFragment.setArguments(bundle);
		// The style is set here, before the fragment is shown, because DialogFragment reads it
		// when it builds its dialog.
		registFragment.setStyle(STYLE_NORMAL, ResourceHelper.getStyleId("pd_sdk_main_dialog"));

		return registFragment;
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by name again at click time, so these names must match the ones used
		// in initView or the tap matches no branch and is ignored.
		if (v.getId() == ResourceHelper
				.getId("pd_sdk_login_back_ImageButton")) { // 返回按钮
			this.dismiss();
		} else if (v.getId() == ResourceHelper
				.getId("pd_sdk_login_close_ImageButton")) {
			this.mActivity.finish();
		} else if (v.getId() == ResourceHelper
				.getId("pd_sdk_regist_Button")) { // 注册
			if (checkET()) {
				RegistFromPDServer();
			}
		}
	}

	// 检查账号、密码等
	private boolean checkET() {
		// Checks stop at the first failure, which shows a single toast; check becomes true only
		// when the account, password length, space and network checks all pass.
		boolean check = false;

		// 去除用户名手输入的大写字符和空格
		this.mAccountStr = this.mAccountET.getText().toString().toLowerCase()
				.trim();
		this.mPasswordStr = this.mPasswordET.getText().toString();

		// Example: "  AbCdEf " becomes "abcdef", six chars, which meets ACC_MIN; "Ab1" becomes
		// "ab1" and shows the account error.
		if ((TextUtils.isEmpty(this.mAccountStr))
				|| (this.mAccountStr.length() < ACC_MIN)) { // 账号小于6个字符
			Toast.makeText(this.mActivity, ResourceHelper.getStringId(
					"pd_sdk_error_login_account"), Toast.LENGTH_SHORT).show();
		} else if ((TextUtils.isEmpty(this.mPasswordStr))
				|| (this.mPasswordStr.length() < PSWD_MIN)) { // 密码小于8个字符
			Toast.makeText(this.mActivity, ResourceHelper.getStringId(
					"pd_sdk_error_login_Password"), Toast.LENGTH_SHORT).show();
		} else {
			// Length is tested before spaces, so "pass word1" (nine chars) passes the length rule
			// and is then rejected here.
			if (this.mPasswordStr.contains(" ")) {
				Toast.makeText(
						this.mActivity,
						ResourceHelper.getStringId("pd_sdk_error_login_space"),
						Toast.LENGTH_SHORT).show();
			} else {
				// Network state is checked last, so input errors are still reported while offline.
				if (NetWorkUtils.isNetworkConnected(this.mActivity)) {
					check = true;
				} else {
					Toast.makeText(
							this.mActivity,
							ResourceHelper.getStringId("pd_sdk_error_common_net"),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		return check;
	}

	private void RegistFromPDServer() {
	}
}

package com.obvanix.pd.database;

/**
 * One saved account, as read from the account store. loginType 1 marks the account that is
 * signed in (it logs in again by itself next time), 0 any other.
 */
public class AccountRecord {

	private final String loginName;

	private final String token;

	private final String userId;

	private final String accountType;

	private final int loginType;

	AccountRecord(String loginName, String token, String userId, String accountType, int loginType) {
		this.loginName = loginName;
		this.token = token;
		this.userId = userId;
		this.accountType = accountType;
		this.loginType = loginType;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * How the account signs in: qq_acc_type, wx_acc_type, guest_acc_type, acc_acc_type or null.
	 */
	public String getAccountType() {
		return accountType;
	}

	public int getLoginType() {
		return loginType;
	}
}

package com.obvanix.pd.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * The SDK's one store of accounts that have signed in on this device (SQLite). Every screen
 * saves through saveAccount, and PDSDKMainActivity.routeByAccount picks the next screen from
 * what is saved here. init() must run first (PDManager.init does it).
 */
public class AccountDatabase {

	static final String TABLE = "account";
	static final String COL_ID = "_id";
	static final String COL_LOGIN_NAME = "login_name";
	static final String COL_TOKEN = "token";
	static final String COL_USER_ID = "user_id";
	static final String COL_KIND = "kind";
	static final String COL_ACCOUNT_TYPE = "account_type";
	static final String COL_LOGIN_TYPE = "login_type";

	private static final int VERSION = 1;

	private static final AccountDatabase instance = new AccountDatabase();

	private SQLiteOpenHelper helper;

	private AccountDao accountDao;

	private AccountDatabase() {
	}

	public static AccountDatabase getInstance() {
		return instance;
	}

	/**
	 * Opens (and if need be creates) the store of this app key. Returns false when it cannot be
	 * opened.
	 */
	public synchronized boolean init(Context context, String appKey) {
		if (helper != null) {
			helper.close();
		}
		helper = new OpenHelper(context.getApplicationContext(), "pd_account_" + appKey + ".db");
		accountDao = new AccountDao(helper);
		try {
			helper.getWritableDatabase();
			return true;
		} catch (Exception e) {
			PDLog.e(e);
			return false;
		}
	}

	public AccountDao getAccountDao() {
		return accountDao;
	}

	/**
	 * Saves an account that has just signed in: it becomes the newest record and the only one
	 * marked signed in (loginType 1). Saving a name again replaces its token and user id; an
	 * empty kind or account type keeps the one saved before (a login by saved token has none).
	 *
	 * @param kind
	 *            帐号类别，如 "ACCOUNT"
	 * @param accountType
	 *            登录方式：qq_acc_type、wx_acc_type、guest_acc_type、acc_acc_type
	 */
	public synchronized void saveAccount(String loginName, String token, String userId, String kind,
			String accountType) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] nameArg = new String[] { loginName };
		db.beginTransaction();
		try {
			Cursor old = db.query(TABLE, new String[] { COL_KIND, COL_ACCOUNT_TYPE }, COL_LOGIN_NAME + " = ?",
					nameArg, null, null, null);
			try {
				if (old.moveToFirst()) {
					if (TextUtils.isEmpty(kind)) {
						kind = old.getString(0);
					}
					if (TextUtils.isEmpty(accountType)) {
						accountType = old.getString(1);
					}
				}
			} finally {
				old.close();
			}
			// 删除旧记录后重新插入，使其排在最前
			db.delete(TABLE, COL_LOGIN_NAME + " = ?", nameArg);
			ContentValues notSignedIn = new ContentValues();
			notSignedIn.put(COL_LOGIN_TYPE, 0);
			db.update(TABLE, notSignedIn, null, null);

			ContentValues values = new ContentValues();
			values.put(COL_LOGIN_NAME, loginName);
			values.put(COL_TOKEN, token);
			values.put(COL_USER_ID, userId);
			values.put(COL_KIND, kind);
			values.put(COL_ACCOUNT_TYPE, accountType);
			values.put(COL_LOGIN_TYPE, 1);
			db.insertOrThrow(TABLE, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Ends the signed-in mark: the accounts stay saved, none logs in by itself any more.
	 */
	public synchronized void clearLogin() {
		ContentValues values = new ContentValues();
		values.put(COL_LOGIN_TYPE, 0);
		helper.getWritableDatabase().update(TABLE, values, COL_LOGIN_TYPE + " = ?", new String[] { "1" });
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context, String name) {
			super(context, name, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COL_LOGIN_NAME + " TEXT NOT NULL UNIQUE, " + COL_TOKEN + " TEXT, " + COL_USER_ID + " TEXT, "
					+ COL_KIND + " TEXT, " + COL_ACCOUNT_TYPE + " TEXT, " + COL_LOGIN_TYPE
					+ " INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

/*
 * Queries the account table that AccountDatabase creates and shares its SQLiteOpenHelper, so
 * AccountDatabase.init must have run first. Every query selects the same five columns and goes
 * through read, which turns each row into an AccountRecord.
 */
package com.obvanix.pd.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and removes saved accounts. Every list is newest first.
 */
public class AccountDao {

	/**
	 * read takes columns by position, so this order must match the AccountRecord constructor's
	 * arguments.
	 */
	private static final String[] COLUMNS = { AccountDatabase.COL_LOGIN_NAME, AccountDatabase.COL_TOKEN,
			AccountDatabase.COL_USER_ID, AccountDatabase.COL_ACCOUNT_TYPE, AccountDatabase.COL_LOGIN_TYPE };

	/**
	 * Ordering by the autoincrement id gives newest first, because saveAccount deletes a re-saved
	 * name and inserts it again with a new, higher id.
	 */
	private static final String NEWEST_FIRST = AccountDatabase.COL_ID + " DESC";

	private final SQLiteOpenHelper helper;

	AccountDao(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * The last count accounts saved, newest first.
	 */
	public List<AccountRecord> queryRecent(int count) {
		// The count goes in as the SQL LIMIT; for example, queryRecent(3) returns at most the
		// three highest ids.
		return read(helper.getReadableDatabase().query(AccountDatabase.TABLE, COLUMNS, null, null, null, null,
				NEWEST_FIRST, String.valueOf(count)));
	}

	/**
	 * The accounts whose loginType is the given one, newest first.
	 */
	public List<AccountRecord> findByType(int loginType) {
		return read(helper.getReadableDatabase().query(AccountDatabase.TABLE, COLUMNS,
				AccountDatabase.COL_LOGIN_TYPE + " = ?", new String[] { String.valueOf(loginType) }, null, null,
				NEWEST_FIRST));
	}

	public void delete(AccountRecord record) {
		// Login names are UNIQUE in the table, so this removes at most one row.
		helper.getWritableDatabase().delete(AccountDatabase.TABLE, AccountDatabase.COL_LOGIN_NAME + " = ?",
				new String[] { record.getLoginName() });
	}

	private List<AccountRecord> read(Cursor cursor) {
		List<AccountRecord> records = new ArrayList<AccountRecord>();
		try {
			// The finally block closes the cursor even when a read throws; an empty result gives
			// an empty list, never null.
			while (cursor.moveToNext()) {
				records.add(new AccountRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getInt(4)));
			}
		} finally {
			cursor.close();
		}
		return records;
	}
}

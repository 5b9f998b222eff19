/*
 * Binds a list of AccountRecord to dropdown rows. Each row shows the login name, and its delete
 * button calls the listener with that row's position. setList swaps in a new list and asks the
 * view to redraw.
 */
package com.obvanix.pd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanix.pd.database.AccountRecord;
import com.obvanix.pd.util.ResourceHelper;

import java.util.List;

/**
 * Rows of the saved-accounts dropdown: the login name and a delete button, whose click goes to the
 * deleteLisenter with the row's position.
 */
public class MyListViewAdapter extends BaseAdapter {

	public interface deleteLisenter {
		void deleteAccount(View v, int index);
	}

	private Context context;
	private List<AccountRecord> list;
	private deleteLisenter lisenter;

	public MyListViewAdapter(Context context, List<AccountRecord> list, deleteLisenter lisenter) {
		this.context = context;
		// The list is stored as given and read directly by getCount and getView, so it must not be
		// null. Changes made to it elsewhere only show after notifyDataSetChanged.
		this.list = list;
		this.lisenter = lisenter;
	}

	public void setList(List<AccountRecord> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field and listener must be set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("pd_sdk_user_spinner_item"), parent, false);
		}
		((TextView) convertView.findViewById(ResourceHelper.getId("pd_sdk_user_spinner_item_account"))).setText(list.get(position).getLoginName());
		// A new listener is attached on every bind, so a recycled row reports its current position
		// and not the one it was first made for.
		convertView.findViewById(ResourceHelper.getId("pd_sdk_user_spinner_delete")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lisenter.deleteAccount(v, position);
			}
		});
		return convertView;
	}
}

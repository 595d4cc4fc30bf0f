/*
 * Shows one page of inbox messages from the adapter's own list, which a constructor or setData
 * fills. Each row shows the sender title, the date, an unread marker and a checkbox. A checkbox
 * click writes into Global.arrInbox at the current page offset, while toggleSelection sets the
 * flag on every entry the adapter holds.
 */
package com.misalio.smsmarkaz.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalio.smsmarkaz.activity.R;

import java.util.ArrayList;

public class InboxAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<InboxInfo> data;
	public InboxAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Starts empty; setData fills it later.
		data = new ArrayList<InboxInfo>();
	}
	public InboxAdapter(Context context, ArrayList<InboxInfo> dataDisplay) {
		inflater = LayoutInflater.from(context);
		data = new ArrayList<InboxInfo>();
		
		// Copies the list but not the InboxInfo objects, so changes to the caller's list don't add
		// or remove rows here, while selection flags stay shared.
		for(int i = 0; i < dataDisplay.size(); i ++){
			data.add(dataDisplay.get(i));
		}
	}
	
	public void setData(ArrayList<InboxInfo> dataDisplay){
		// Clears first so the new page replaces the old rows instead of being appended to them.
		data.clear();
		for(int i = 0; i < dataDisplay.size(); i ++){
			data.add(dataDisplay.get(i));
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public InboxInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) throws IndexOutOfBoundsException {
		if (position < this.getCount() && position >= 0)
			return position;
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		InboxInfo info = getItem(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.inbox_cell, null);
		
		ImageView newMsg = (ImageView)convertView.findViewById(R.id.new_msg);
		// The marker is hidden only when m_Viewed is exactly 1; any other value shows it.
		if(info.m_Viewed == 1)
			newMsg.setVisibility(View.INVISIBLE);
		else
			newMsg.setVisibility(View.VISIBLE);
		
		TextView sender = (TextView)convertView.findViewById(R.id.sender);
		TextView date = (TextView)convertView.findViewById(R.id.datetime);
		
		final CheckBox isSel = (CheckBox)convertView.findViewById(R.id.ck_sel);
		isSel.setChecked(info.m_isSel);
		
		sender.setText(info.m_SenderTitle);
		date.setText(info.m_Date);
		
		isSel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Turns the row position on this page into an index into the full inbox: page 2 at
				// 10 per page makes row 3 index 23.
				int real_pos = Global.cur_page_inbox * Global.page_record + position;
				Global.arrInbox.get(real_pos).m_isSel = isSel.isChecked();
			}
		});
		
		return convertView;
	}

	public void toggleSelection (boolean bSel){
		// Sets the flag on every held entry, then redraws so the checkboxes follow.
		for(int i = 0; i < data.size(); i ++)
			data.get(i).m_isSel = bSel;
		
		notifyDataSetChanged();
	}
}

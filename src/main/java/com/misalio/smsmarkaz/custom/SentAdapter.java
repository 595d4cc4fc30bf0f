/*
 * Shows one page of sent messages from the adapter's own copy of the entries given to a
 * constructor or setData. Rows show the name, the date and a checkbox. A click writes into
 * Global.arrSent at the current page offset, and toggleSelection sets the flag on all held entries
 * at once.
 */
package com.misalio.smsmarkaz.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.misalio.smsmarkaz.activity.R;

import java.util.ArrayList;

public class SentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<SentInfo> data;
	public SentAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		data = new ArrayList<SentInfo>();
	}
	public SentAdapter(Context context, ArrayList<SentInfo> dataDisplay) {
		inflater = LayoutInflater.from(context);
		data = new ArrayList<SentInfo>();
		
		// Copies the list, not the SentInfo objects, so the row count stays fixed until setData
		// while selection flags are shared with the caller.
		for(int i = 0; i < dataDisplay.size(); i ++){
			data.add(dataDisplay.get(i));
		}
	}
	
	public void setData(ArrayList<SentInfo> dataDisplay){
		// Clears first so the new page replaces the old rows instead of being appended to them.
		data.clear();
		for(int i = 0; i < dataDisplay.size(); i ++){
			data.add(dataDisplay.get(i));
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SentInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (position < this.getCount() && position >= 0)
			return position;
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SentInfo info = getItem(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.sent_cell, null);

		TextView name = (TextView)convertView.findViewById(R.id.name);
		TextView date = (TextView)convertView.findViewById(R.id.datetime);
		
		final CheckBox isSel = (CheckBox)convertView.findViewById(R.id.ck_sel);
		// Set from the model on every bind, because recycled rows keep the old check.
		isSel.setChecked(info.m_isSel);
		
		name.setText(info.m_name);
		date.setText(info.m_date);
		
		isSel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Page 1 at 10 per page turns row 4 into index 14 of arrSent.
				int real_pos = Global.cur_page_sent * Global.page_record + position;
				Global.arrSent.get(real_pos).m_isSel = isSel.isChecked();
			}
		});
		
		return convertView;
	}

	public void toggleSelection (boolean bSel){
		for(int i = 0; i < data.size(); i ++)
			data.get(i).m_isSel = bSel;
		
		notifyDataSetChanged();
	}
}

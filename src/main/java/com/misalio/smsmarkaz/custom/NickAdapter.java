/*
 * Lists nicknames, each row with a delete button. The row count comes from the list given to the
 * constructor, but the row text and the id sent for deletion are read from Global.arrNicks at the
 * same position, so the two lists must hold the same entries in the same order. A delete click
 * asks the hosting NickActivity to remove the nick by id.
 */
package com.misalio.smsmarkaz.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misalio.smsmarkaz.activity.NickActivity;
import com.misalio.smsmarkaz.activity.R;

import java.util.ArrayList;

public class NickAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<NickInfo> data;	
	public NickAdapter(Context context, ArrayList<NickInfo> data){
		inflater = LayoutInflater.from(context);
		// Keeps the caller's list itself, not a copy, so changes to it change getCount.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public NickInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		if(position < getCount() && position >= 0)
			return position;
		
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if(convertView == null)
			convertView = inflater.inflate(R.layout.nick_cell, null);
		
		ImageButton delete = (ImageButton)convertView.findViewById(R.id.delete);
		TextView nick = (TextView)convertView.findViewById(R.id.nick_name);
		// The text is read from the shared list by position, not from this adapter's list.
		nick.setText(Global.arrNicks.get(position).sNickName);
		
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try{
					((NickActivity)parent.getContext()).delSelNick(Global.arrNicks.get(position).nId);
				}catch(Exception e){
					
				}
			}
		});
		return convertView;
	}

}

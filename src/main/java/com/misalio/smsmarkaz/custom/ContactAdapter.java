/*
 * Backs the contact list directly with Global.arrContacts, so rows always reflect whatever that
 * shared list holds when the view asks for them. Each row shows the name and "code-number" text,
 * plus a checkbox whose clicks write back into the matching ContactInfo's selection flag.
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

public class ContactAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	public ContactAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Global.arrContacts.size();
	}

	@Override
	public ContactInfo getItem(int position) {
		return Global.arrContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		if(position < getCount() && position >= 0)
			return position;		
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ContactInfo info = getItem(position);
		// A recycled row is reused when one is passed in; only a fresh row is inflated.
		if(convertView == null)
			convertView = inflater.inflate(R.layout.contact_cell, null);
		
		TextView tv_contact = (TextView)convertView.findViewById(R.id.tv_contact);
		TextView tv_phonenum = (TextView)convertView.findViewById(R.id.tv_phonenum);
		final CheckBox isSel = (CheckBox)convertView.findViewById(R.id.ck_sel);
		// The check state is set from the model on every bind, because a recycled row still holds
		// the previous row's check.
		isSel.setChecked(info.m_isSel);
		
		tv_contact.setText(info.m_sName);
		tv_phonenum.setText(info.m_sTelcode + "-" + info.m_sTelnum);
		
		isSel.setOnClickListener(new View.OnClickListener() {
			// Writes the click back into the shared list by row position, so the choice survives
			// rebinding and scrolling.
			public void onClick(View view) {
				Global.arrContacts.get(position).m_isSel = isSel.isChecked();
			}
		});
		return convertView;
	}

}

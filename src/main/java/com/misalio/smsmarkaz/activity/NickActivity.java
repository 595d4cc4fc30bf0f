/*
 * Lets the user add nicknames and delete them through JourneyNick, and keeps the shared
 * Global.arrNicks list and its ListView in step with the server's JSON replies. addNick and
 * delSelNick each start a request, and submitDone handles the reply on the main thread. The
 * reply's "from" field tells which request it answers. nDelId carries the id of the pending delete
 * over to the reply handler, which uses it to find the entry to remove.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.NickAdapter;
import com.misalio.smsmarkaz.custom.NickInfo;
import com.misalio.smsmarkaz.net.JourneyNick;
import com.misalio.smsmarkaz.net.SubmitListener;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class NickActivity extends Activity implements View.OnClickListener, SubmitListener
{
	private Button btnSubmit;	
	private ListView lv_Nicks;
	private EditText etNick;
	private JourneyNick journey;
	/**
	 * Id given to the latest delSelNick call. A successful "delnick" reply removes the entry with
	 * this id, so the value must stay unchanged until that reply arrives.
	 */
	private int nDelId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nick);
		
		lv_Nicks = (ListView) findViewById(R.id.list_nick);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		etNick = (EditText) findViewById(R.id.et_add);
		
		// The adapter wraps the shared Global.arrNicks list itself, so adds and removes on that
		// list show up after invalidateViews without a new adapter.
		NickAdapter adapter = new NickAdapter(getApplicationContext(), Global.arrNicks);
		
		lv_Nicks.setAdapter(adapter);
		lv_Nicks.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		btnSubmit.setOnClickListener(this);
		
		journey = new JourneyNick();
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{	
		case R.id.btn_submit:
			String nick = etNick.getText().toString();
			addNick(nick);
			break;			
		}
		
	}
	
	public void submitDone(final String response)
	{
		// JourneyNick answers on its own thread; the list and the dialogs are changed on the main
		// thread.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					submitDone(response);
				}
			});
			return;
		}
		try 
		{
			JSONObject json = new JSONObject(response);
			// Only "addNick" and "delnick" are handled; any other value leaves the list unchanged
			// and shows no dialog.
			String from = json.getString("from");
			
			if(from.equals("addNick"))
			{
				//adding a new nick.
				String success = json.getString("success");
				
				String msg = json.getString("msg");
				// Success is the string "1"; any other value, such as "0", skips the list change
				// but still shows msg.
				if(success.equals("1"))
				{
					String sId = json.getString("id");
					String sName = json.getString("name");
				
					NickInfo info = new NickInfo(Integer.parseInt(sId), sName);
				
					Global.arrNicks.add(info);
					// Re-sorting after each add keeps the list in case-insensitive name order,
					// e.g. "bob" comes before "Carl".
					Collections.sort(Global.arrNicks, new NickNameComparator());
					lv_Nicks.invalidateViews();
				}
				
				new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton("OK", null)
				.setCancelable(false).create().show();
			}
			else if(from.equals("delnick"))
			{
				//deleting an existing nick.
				String success = json.getString("success");
				
				String msg = json.getString("msg");				

				if(success.equals("1"))
				{
					// Only the first entry with the matching id is removed; if none matches, the
					// list is unchanged but still redrawn.
					for(int i = 0; i < Global.arrNicks.size(); i++)
					{
						NickInfo info = Global.arrNicks.get(i);
						
						if(info.nId == nDelId)
						{							
							Global.arrNicks.remove(i);
							break;
						}
					}
					
					lv_Nicks.invalidateViews();
				}
					
				new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton("OK", null)
				.setCancelable(false).create().show();
			}
		} 
		catch (JSONException e) 
		{			
			// A malformed response or a missing key leaves the list unchanged.
			e.printStackTrace();
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.msg_server_error))
			.setPositiveButton("OK", null)
			.setCancelable(false).create().show();
		}
	}
	
	public void delSelNick(int nId)
	{
		nDelId = nId;
		// The id is sent as text, e.g. 42 becomes "42".
		journey.setNickId(nId + "");
		journey.submit(this, "del_nick");
	}
	
	public void addNick(String nick)
	{
		journey.setNickName(nick);
		// The request key "add_nick" differs from the "addNick" value that submitDone checks in
		// the reply.
		journey.submit(this, "add_nick");
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}

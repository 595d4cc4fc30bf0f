/*
 * Lists inbox messages for paid packages, Global.page_record per page, with refresh, page
 * navigation, select-all and deletion of selected messages. The full list lives in
 * Global.arrInbox; the page in view is copied into arrDisplay and handed to InboxAdapter. Refresh
 * and delete each set a Global busy flag and start a worker thread that calls JourneyInbox.submit
 * and polls that flag. submitDone parses the reply, updates Global.arrInbox, posts to mHandler to
 * redraw on the UI thread, and clears both flags. Free packages get a notice and a hidden list;
 * tapping a row stores its absolute index and switches to tab 7.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.InboxAdapter;
import com.misalio.smsmarkaz.custom.InboxInfo;
import com.misalio.smsmarkaz.custom.UserData;
import com.misalio.smsmarkaz.net.JourneyInbox;
import com.misalio.smsmarkaz.net.SubmitListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxActivity extends Activity implements View.OnClickListener, SubmitListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private Button btn_Delete, btn_prev, btn_next, btn_refresh;
	private CheckBox cb_SelectAll;
	private ListView listInbox;
	private ProgressBar progress;

	private InboxAdapter adapter;
	private ArrayList<InboxInfo> arrDisplay;
	private JourneyInbox journey;

	/**
	 * Comma-prefixed list of selected ids built in onClick, e.g. ",4,9"; InboxDelThread strips the
	 * leading comma before sending.
	 */
	String m_sDelIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox);

		cb_SelectAll = (CheckBox) findViewById(R.id.cb_selectall);
		cb_SelectAll.setOnCheckedChangeListener(this);
		listInbox = (ListView) findViewById(R.id.inbox);
		btn_Delete = (Button) findViewById(R.id.delete);
		btn_prev = (Button) findViewById(R.id.prev);
		btn_next = (Button) findViewById(R.id.next);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		progress = (ProgressBar) findViewById(R.id.progress_refresh);

		btn_Delete.setOnClickListener(this);
		btn_prev.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);

		m_sDelIds = "";
		// Missing user info or package type sends the user to SplashActivity. A "Free" package
		// only hides the list, so journey, adapter and arrDisplay stay null on that path.
		if (Global.userInfo == null) {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		} else if (Global.userInfo.m_sPackageType == null) {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		} else if (Global.userInfo.m_sPackageType.equals("Free")) {
			listInbox.setVisibility(View.GONE);
		} else {
			journey = new JourneyInbox();
			arrDisplay = new ArrayList<InboxInfo>();
			adapter = new InboxAdapter(this.getApplicationContext());
			listInbox.setAdapter(adapter);
			listInbox.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listInbox.setOnItemClickListener(this);

			Global.cur_page_inbox = 0;
			displayInbox();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume on a paid package returns to the first page and fetches a fresh inbox.
		if (Global.userInfo.m_sPackageType.equals("Free")) {
			new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.msg_inbox_free))
					.setPositiveButton("OK", null)
					.setCancelable(true)
					.create()
					.show();
		} else {
			Global.cur_page_inbox = 0;
			inboxRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			if (!Global.userInfo.m_sPackageType.equals("Free")) {
				Global.IS_NEW_MESSGAE = false;
				inboxRefresh();
			}
			break;
		case R.id.prev:
			if (!Global.userInfo.m_sPackageType.equals("Free")) {

				// Paging and deleting are ignored while a refresh or delete is in flight, since
				// submitDone may be rewriting Global.arrInbox.
				if (!Global.IS_CONNECT_INBOX_REFRESH && !Global.IS_CONNECT_INBOX_DELETE) {
					if (Global.cur_page_inbox > 0) {
						Global.cur_page_inbox--;
						displayInbox();
					}
				}
			}
			break;
		case R.id.delete:
			if (!Global.userInfo.m_sPackageType.equals("Free")) {

				if (!Global.IS_CONNECT_INBOX_REFRESH && !Global.IS_CONNECT_INBOX_DELETE) {
					m_sDelIds = "";
					// Collects ids of rows marked m_isSel across the whole list, not just the page
					// in view; ids 4 and 9 selected give ",4,9".
					for (int i = 0; i < Global.arrInbox.size(); i++) {
						boolean isDel = Global.arrInbox.get(i).m_isSel;
						if (isDel)
							m_sDelIds += "," + Global.arrInbox.get(i).m_Id;
					}

					if (m_sDelIds.equals(""))
						new AlertDialog.Builder(this)
								.setMessage("Please select messages to delete")
								.setPositiveButton("OK", null)
								.setCancelable(true)
								.create()
								.show();
					else
						deletSelectMessages();
				}
			}
			break;
		case R.id.next:
			if (!Global.userInfo.m_sPackageType.equals("Free")) {

				if (!Global.IS_CONNECT_INBOX_REFRESH && !Global.IS_CONNECT_INBOX_DELETE) {
					// Next stops at the last page index, one less than Global.getInboxPageCount().
					if (Global.cur_page_inbox < Global.getInboxPageCount() - 1) {
						Global.cur_page_inbox++;
						displayInbox();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void displayInbox() {
		cb_SelectAll.setChecked(false);
		arrDisplay.clear();

		int nSize = 0;

		// The last page takes only the remainder: with page_record 10, 23 messages and a page
		// count of 3, page 2 gets 23 - 20 = 3 rows.
		if (Global.cur_page_inbox == Global.getInboxPageCount() - 1)
			nSize = Global.arrInbox.size() - Global.page_record * Global.cur_page_inbox;
		else
			nSize = Global.page_record;

		int nStartRecord = Global.page_record * Global.cur_page_inbox;
		for (int i = nStartRecord; i < nStartRecord + nSize; i++) {
			// An index past the end of Global.arrInbox throws and stops the copy, so a short list
			// just yields fewer rows.
			try {
				arrDisplay.add(Global.arrInbox.get(i));
			} catch (Exception e) {
				break;
			}
		}

		adapter.setData(arrDisplay);
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
		if (!Global.IS_CONNECT_INBOX_REFRESH) {
			// position counts within the current page, so the page offset is added: page 2, row 3,
			// page_record 10 gives index 23.
			int real_pos = Global.cur_page_inbox * Global.page_record + position;
			Global.nInboxSelIdx = real_pos;
			UserData.g_tabActivity.getTabHost().setCurrentTab(7);
		}

	}

	private void inboxRefresh() {
		// Both flags are set before the thread starts, because InboxRefreshThread loops only while
		// IS_CONNECT_INBOX_REFRESH is true.
		Global.IS_CONNECT_INBOX_REFRESH = true;
		Global.IS_NEW_MESSGAE = true;
		progress.setVisibility(View.VISIBLE);
		new InboxRefreshThread().start();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.cb_selectall) {
			if (adapter != null)
				adapter.toggleSelection(isChecked);
		}

	}

	private void deletSelectMessages() {
		Global.IS_CONNECT_INBOX_DELETE = true;
		progress.setVisibility(View.VISIBLE);
		new InboxDelThread().start();
	}

	@Override
	public void submitDone(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String from = json.getString("from");

			// "from" picks the reply kind: "inbox" replaces the whole list, "deleteInbox" removes
			// the ids the server lists in del_ids.
			if (from.equals("inbox")) {
				Global.arrInbox.clear();

				JSONArray jArray = json.getJSONArray("inbox");
				int nSize = jArray.length();
				for (int i = 0; i < nSize; i++) {
					JSONObject oneObject = jArray.getJSONObject(i);
					String id = oneObject.getString("id");
					String date = oneObject.getString("reg_date");
					String viewed = oneObject.getString("viewed");
					String sender = oneObject.getString("sender");
					String sTelCode = oneObject.getString("mobCode");
					String sTelnum = oneObject.getString("mobNumber");

					// id and viewed arrive as strings and are parsed to ints for InboxInfo.
					InboxInfo info = new InboxInfo(Integer.valueOf(id), sender, sTelCode, sTelnum, Integer.valueOf(viewed), date);

					Global.arrInbox.add(info);
				}
				mHandler.obtainMessage(0).sendToTarget();
			} else if (from.equals("deleteInbox")) {
				String msg = json.getString("msg");
				String sDelIds = json.getString("del_ids");
				// del_ids is colon-separated, e.g. "4:9"; for each id the list is scanned from the
				// end and only the first match is removed, and ids not found are skipped.
				String[] arrId = sDelIds.split(":");

				for (int i = 0; i < arrId.length; i++) {
					int id = Integer.parseInt(arrId[i]);
					for (int j = Global.arrInbox.size() - 1; j >= 0; j--) {
						InboxInfo info = Global.arrInbox.get(j);
						if (info.m_Id == id) {
							Global.arrInbox.remove(j);
							break;
						}
					}
				}
				// After a delete the view returns to the first page and the selected index is set
				// to 0.
				Global.cur_page_inbox = 0;
				Global.nInboxSelIdx = 0;
				mHandler.obtainMessage(1, msg).sendToTarget();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.obtainMessage(1, getString(R.string.msg_server_error)).sendToTarget();
		}
		// Both flags are cleared whichever request finished, and after a JSON error too, so either
		// worker thread's loop ends.
		Global.IS_CONNECT_INBOX_REFRESH = false;
		Global.IS_CONNECT_INBOX_DELETE = false;
	}

	public Handler mHandler = new Handler() {
		// what 0 only redraws the current page; what 1 redraws and then shows obj (the delete
		// result or the server error) in an alert.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				displayInbox();
			} else if (msg.what == 1) {
				String text = (String) msg.obj;
				displayInbox();
				displayAlert(text);
			}
		}
	};

	private void displayAlert(String text) {
		new AlertDialog.Builder(this)
				.setMessage(text)
				.setPositiveButton("OK", null)
				.setCancelable(true)
				.create()
				.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void startHomeIntent() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			startHomeIntent();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	class InboxRefreshThread extends Thread {
		public void run() {
			// journey is null for "Free" packages, in which case no request is sent.
			if (journey != null) {
				journey.submit(InboxActivity.this, "inbox");

				while (Global.IS_CONNECT_INBOX_REFRESH) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	class InboxDelThread extends Thread {
		public void run() {
			// Drops the leading comma, so ",4,9" becomes "4,9" before it is handed to journey.
			m_sDelIds = m_sDelIds.substring(1, m_sDelIds.length());
			journey.setDelMsgIds(m_sDelIds);
			journey.submit(InboxActivity.this, "del_inbox");

			while (Global.IS_CONNECT_INBOX_DELETE) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

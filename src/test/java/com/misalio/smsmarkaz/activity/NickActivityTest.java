/*
 * Adds, lists and deletes nicks on the screen opened from Modify, and checks the send screen's
 * nick chooser against the same Global.arrNicks.
 */
package com.misalio.smsmarkaz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.misalio.smsmarkaz.custom.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NickActivityTest extends AppTestBase {

	@Test
	public void nicksAreAddedInNameOrderOfferedOnSendAndDeleted() throws Exception {
		MainActivity main = login("ali@example.com", "ali12345");
		ModifyActivity modify = tab(main, 11);
		click(modify, R.id.btn_your_nick);
		NickActivity nicks = Robolectric.buildActivity(NickActivity.class, nextStarted(modify)).setup().get();
		type(nicks, R.id.et_add, "Zoe");
		clickForAlert(nicks, R.id.btn_submit);
		type(nicks, R.id.et_add, "adam");
		// adam, added second, still sorts first; the order ignores case, since plain character
		// order would put Z before a.
		assertEquals("Nick added", clickForAlert(nicks, R.id.btn_submit));
		ListView list = (ListView) nicks.findViewById(R.id.list_nick);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("adam", Global.arrNicks.get(0).sNickName);

		SendActivity send = tab(main, 1);
		click(send, R.id.ib_selnick);
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The chooser starts with the account's own name, then the nicks: adam at 1 and Zoe at 2.
		assertEquals("Ali Raza", choices.getAdapter().getItem(0));
		assertEquals("Zoe", choices.getAdapter().getItem(2));
		click(send, R.id.ib_expandnick);
		assertEquals(NickActivity.class.getName(), nextStarted(send).getComponent().getClassName());

		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		// The delete reply runs on its own thread, so the wait is on the list shrinking to one.
		until(() -> Global.arrNicks.size() == 1);
		assertEquals("Nick deleted", alert());
		assertEquals("Zoe", Global.arrNicks.get(0).sNickName);
		assertFalse(post("droid/login.php", "email=ali@example.com&password=ali12345").contains("adam"));

		type(nicks, R.id.et_add, "");
		// An empty nick is refused and the list keeps its one entry.
		assertEquals("Please enter a nick", clickForAlert(nicks, R.id.btn_submit));
		assertEquals(1, Global.arrNicks.size());
	}
}

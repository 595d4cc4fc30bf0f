/*
 * Drives the Contacts tab and the add-contact screen. Contacts are seeded by posting to the stub
 * portal, the user logs in, and each result is checked on screen, in Global.arrContacts and in the
 * portal's own login reply. Each test ends by stopping the portal and repeating its last action,
 * which must leave the local list unchanged.
 */
package com.misalio.smsmarkaz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.misalio.smsmarkaz.custom.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContactActivityTest extends AppTestBase {

	@Test
	public void contactsTabDeletesTheCheckedContacts() throws Exception {
		post("droid/addContact.php", "user_id=1&mobCode=321&mobNumber=7654321&name=Sara");
		post("droid/addContact.php", "user_id=1&mobCode=333&mobNumber=1112223&name=Omar");
		ContactActivity contacts = tab(login("ali@example.com", "ali12345"), 3);
		ListView list = (ListView) contacts.findViewById(R.id.list_contact);
		assertEquals(2, list.getAdapter().getCount());
		click(contacts, R.id.btn_delete);
		assertEquals("Please select contacts to delete", alert());

		// Row 1 holds Omar, since Sara is left at index 0; ticking the checkbox of this detached
		// row is enough for Delete to count it.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.ck_sel).performClick();
		click(contacts, R.id.btn_delete);
		await(() -> Global.IS_CONNECT_CONTACT_DELETE);
		assertEquals("1 contact(s) deleted", alert());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Sara", Global.arrContacts.get(0).m_sName);
		// The portal's login reply lists the account's contacts, so Omar's absence shows that the
		// delete reached it.
		assertFalse(post("droid/login.php", "email=ali@example.com&password=ali12345").contains("Omar"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.ck_sel).performClick();
		clickWithNoPortal(contacts, R.id.btn_delete, () -> Global.IS_CONNECT_CONTACT_DELETE);
		assertEquals(1, Global.arrContacts.size());
	}

	@Test
	public void addedContactJoinsTheListInNameOrderAndCanBeChosenOnSend() throws Exception {
		post("droid/addContact.php", "user_id=1&mobCode=321&mobNumber=7654321&name=Sara");
		MainActivity main = login("ali@example.com", "ali12345");
		ContactActivity contacts = tab(main, 3);
		click(contacts, R.id.btn_addcontact);
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, nextStarted(contacts)).setup().get();

		// Checks run name, then code, then number; with code 300 picked, six digits are refused
		// and seven pass.
		click(add, R.id.btn_addcontact);
		assertEquals(main.getString(R.string.msg_contactname_invalid), alert());
		type(add, R.id.et_name, "bob");
		click(add, R.id.btn_addcontact);
		assertEquals(main.getString(R.string.msg_telcode_invalid), alert());
		click(add, R.id.ib_selcode);
		pick(0);
		type(add, R.id.et_num, "123456");
		click(add, R.id.btn_addcontact);
		assertEquals(main.getString(R.string.msg_telnum_invalid), alert());
		type(add, R.id.et_num, "1234560");
		click(add, R.id.btn_addcontact);
		await(() -> Global.IS_CONNECT_CONTACT_ADD);
		assertEquals("Contact added", alert());
		assertEquals("bob", Global.arrContacts.get(0).m_sName);
		assertTrue(post("droid/login.php", "email=ali@example.com&password=ali12345").contains("\"name\":\"bob\""));

		SendActivity send = tab(main, 1);
		click(send, R.id.ib_selnum);
		// bob with the first code 300 and number 1234560 reads as name, three spaces, then
		// code-number, and is listed ahead of Sara.
		assertEquals("bob   300-1234560",
				ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
		click(send, R.id.ib_expandcontact);
		assertEquals(AddContactActivity.class.getName(), nextStarted(send).getComponent().getClassName());

		// Resending bob's entry with the portal down fails, and the list keeps its two contacts.
		clickWithNoPortal(add, R.id.btn_addcontact, () -> Global.IS_CONNECT_CONTACT_ADD);
		assertEquals(2, Global.arrContacts.size());
	}
}

/*
 * Checks the account edit screen reached from Home. Its local checks fire one at a time in a fixed
 * order, and the portal's reply, which comes back on the request's own thread, is read with
 * clickForAlert.
 */
package com.misalio.smsmarkaz.activity;

import static org.junit.Assert.assertEquals;

import com.misalio.smsmarkaz.custom.Global;

import org.junit.Test;

public class ModifyActivityTest extends AppTestBase {

	private ModifyActivity modify() {
		MainActivity main = login("ali@example.com", "ali12345");
		click(current(main), R.id.btn_modify);
		return current(main);
	}

	@Test
	public void checksRunInOrderThenTheNewPasswordLogsIn() throws Exception {
		ModifyActivity modify = modify();
		assertEquals("Ali Raza", text(modify, R.id.et_name));
		// The order is empty name, empty old password, empty new password, then a repeat that
		// differs from the new one.
		type(modify, R.id.et_name, "");
		click(modify, R.id.btn_submit);
		assertEquals("Please enter name", alert());
		type(modify, R.id.et_name, "Ali R");
		click(modify, R.id.btn_submit);
		assertEquals("Please enter old password", alert());
		type(modify, R.id.et_old_password, "ali12345");
		click(modify, R.id.btn_submit);
		assertEquals("Please enter new password", alert());
		type(modify, R.id.et_new_password, "newpass1");
		type(modify, R.id.et_repeat_password, "newpass2");
		click(modify, R.id.btn_submit);
		assertEquals("Please confirm repeat password", alert());

		type(modify, R.id.et_repeat_password, "newpass1");
		assertEquals("Your account has been updated", clickForAlert(modify, R.id.btn_submit));
		// Logging in with the new password shows that the portal stored both the password and the
		// new name.
		login("ali@example.com", "newpass1");
		assertEquals("Ali R", Global.userInfo.m_sName);
	}

	@Test
	public void wrongOldPasswordOrNoPortalChangesNothing() {
		ModifyActivity modify = modify();
		type(modify, R.id.et_old_password, "wrong");
		type(modify, R.id.et_new_password, "newpass1");
		type(modify, R.id.et_repeat_password, "newpass1");
		assertEquals("Your old password is incorrect", clickForAlert(modify, R.id.btn_submit));
		// The old password still logs in and the name is unchanged.
		login("ali@example.com", "ali12345");
		assertEquals("Ali Raza", Global.userInfo.m_sName);

		portal.stop();
		assertEquals(modify.getString(R.string.msg_server_error), clickForAlert(modify, R.id.btn_submit));
	}
}

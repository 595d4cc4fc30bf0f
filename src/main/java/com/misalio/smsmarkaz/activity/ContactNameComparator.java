/*
 * Orders contacts by name, ignoring case; AddContactActivity uses it to keep the shared list
 * sorted.
 */
package com.misalio.smsmarkaz.activity;

import com.misalio.smsmarkaz.custom.ContactInfo;

import java.util.Comparator;

class ContactNameComparator implements Comparator<ContactInfo> {

	@Override
	public int compare(ContactInfo info1, ContactInfo info2) {
		return info1.m_sName.compareToIgnoreCase(info2.m_sName);
	}

}

/*
 * One contact: id, name, phone code and number, plus a selection flag that starts false and is
 * toggled from the list.
 */
package com.misalio.smsmarkaz.custom;

public class ContactInfo {
	
	public int m_nId;
	public String m_sName;
	public String m_sTelcode;
	public String m_sTelnum;
	public boolean m_isSel;
	
	public ContactInfo(int id, String name, String code, String num){
		m_nId = id;
		m_sName = name;
		m_sTelcode = code;
		m_sTelnum = num;
		m_isSel = false;
	}
}

/*
 * One sent message: id, name, date text, and a selection flag that starts false.
 */
package com.misalio.smsmarkaz.custom;

public class SentInfo {
	public int m_Id;
	public String m_name;
	public String m_date;
	public boolean m_isSel;
	
	public SentInfo(int id, String name, String date){
		m_Id = id;
		m_name = name;
		m_date = date;
		
		m_isSel = false;
	}
}

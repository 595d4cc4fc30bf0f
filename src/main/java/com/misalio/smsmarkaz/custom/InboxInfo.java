package com.misalio.smsmarkaz.custom;

/**
 * Created unselected, with a display title derived from the sender.
 */
public class InboxInfo {
	public int m_Id;
	public String m_Sender;
	public String m_SenderTitle;
	public String m_MobCode;
	public String m_MobNumber;
	public int m_Viewed;
	public String m_Date;
	public boolean m_isSel;
	
	public InboxInfo(int id, String sender, String mobCode, String mobNum, int viewed, String date){
		m_Id = id;
		m_Sender = sender;
		m_MobCode = mobCode;
		m_MobNumber = mobNum;
		m_Viewed = viewed;
		m_Date = date;
		
		m_isSel = false;
		// sender must not be null. An empty sender falls back to mobCode + "-" + mobNum.
		m_SenderTitle = (sender.equals(""))?(mobCode + "-" + mobNum):sender;
	}
	
}

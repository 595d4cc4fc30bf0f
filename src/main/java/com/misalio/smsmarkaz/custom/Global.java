/*
 * Static fields shared by every screen: login flags, the user record, the nick, contact, inbox and
 * sent lists with their current page and selected index, forward data, and per-request connection
 * flags. It also checks phone numbers and works out how many pages the inbox and sent lists fill
 * at page_record entries per page.
 */
package com.misalio.smsmarkaz.custom;

import com.misalio.smsmarkaz.activity.SMSMarkazApplication;

import java.util.ArrayList;

public class Global {
	
	public static SMSMarkazApplication app = null;
	
	public static boolean IS_LOGIN = false;
	public static boolean IS_NEW_MESSGAE = true;
	
	public static UserInfo userInfo = new UserInfo();	
	
	public static ArrayList<NickInfo> arrNicks = new ArrayList<NickInfo>();
	public static ArrayList<String> arrTelcodes = new ArrayList<String>();
	
	public static ArrayList<ContactInfo> arrContacts = new ArrayList<ContactInfo>();	
	public static ArrayList<InboxInfo> arrInbox = new ArrayList<InboxInfo>();
	/**
	 * Starts at -1, which is outside any valid index of arrInbox.
	 */
	public static int nInboxSelIdx = -1;
	
	public static int cur_page_inbox = 0;
	public static ArrayList<SentInfo> arrSent = new ArrayList<SentInfo>();
	public static int nSentSelIdx = -1;
	
	public static int cur_page_sent = 0;
	/**
	 * Entries per page. The page counts and the adapters' row-to-list offset both use it, and it
	 * must not be zero because the counts divide by it.
	 */
	public static int page_record = 10;
	public static boolean IS_SEND_CONTACT = true;
	
	public static int nForwardFrom = 0;
	public static String sForwardMsg = "";
	
	public static String g_sStorage = "sms";
	
	public static String sessionEmail = "";
	
	public static boolean IS_CONNECT_LOGIN = false;
	public static boolean IS_CONNECT_HOME = false;
	public static boolean IS_CONNECT_SEND = false;
	public static boolean IS_CONNECT_INBOX_REFRESH = false;
	public static boolean IS_CONNECT_INBOX_DELETE = false;
	public static boolean IS_CONNECT_CONTACT_ADD = false;
	public static boolean IS_CONNECT_CONTACT_DELETE = false;	
	public static boolean IS_CONNECT_MSG_INBOX  =false;
	public static boolean IS_CONNECT_MSG_INBOX_DEL  =false;
	public static boolean IS_CONNECT_MSG_INBOX_UNREAD  =false;
	public static boolean IS_CONNECT_MSG_SENT  =false;
	public static boolean IS_CONNECT_MSG_SENT_DEL  =false;
	public static boolean IS_CONNECT_SENT_DELETE  =false;	
	
	public static boolean validTelNumber(String sNumber)
	{
		if(sNumber.length() == 7)
			return true;
		return false;
	}
	
	public static int getInboxPageCount(){
		int nRes = 0;
		// Rounds up: 25 entries at 10 per page give 25/10 = 2 plus 1 for the remainder, so 3
		// pages. 20 entries give exactly 2, and an empty list gives 0.
		if(arrInbox.size() % page_record == 0)
			nRes = arrInbox.size() / page_record;
		else
			nRes = arrInbox.size() / page_record + 1;
		
		return nRes;
	}
	
	public static int getSentPageCount(){
		int nRes = 0;
		if(arrSent.size() % page_record == 0)
			nRes = arrSent.size() / page_record;
		else
			nRes = arrSent.size() / page_record + 1;
		
		return nRes;
	}
}

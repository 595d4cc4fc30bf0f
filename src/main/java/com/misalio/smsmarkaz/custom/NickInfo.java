/*
 * Pairs a nickname with the id used to delete it.
 */
package com.misalio.smsmarkaz.custom;

public class NickInfo {
	public int nId;
	public String sNickName;
	
	public NickInfo(int id, String nick){
		nId = id;
		sNickName = nick;
	}
}

/*
 * Orders nicks by name ignoring case, as NickActivity does when it re-sorts the shared list.
 */
package com.misalio.smsmarkaz.activity;

import com.misalio.smsmarkaz.custom.NickInfo;

import java.util.Comparator;

class NickNameComparator implements Comparator<NickInfo>
{
	public int compare(NickInfo info1, NickInfo info2)
	{
		return info1.sNickName.compareToIgnoreCase(info2.sNickName);
	}
}

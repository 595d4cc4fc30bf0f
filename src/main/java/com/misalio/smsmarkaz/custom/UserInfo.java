/*
 * Plain holder for the user's profile, package and account status fields; Global keeps one
 * instance in userInfo.
 */
package com.misalio.smsmarkaz.custom;

public class UserInfo {
	public int m_nId;
	public String m_sUniqueName;
	public String m_sName;
	public String m_sMobCode;
	public String m_sMobNum;
	public String m_sEmail;
	public String m_sCountryCode;
	public String m_sPackageType;
	public String m_sExpiryDate;
	public int m_nStatus;
	public int m_nConfirmed;
	
	public String m_sPassword;
}

/*
 * Device record, stored one row per account and id and passed between screens as a serialized
 * extra.
 */
package com.landalia.data;

import java.io.Serializable;

public class Contact implements Serializable {
	public String contactId;
	public String contactName;
	/** EntryPassword of userPassword */
	public String contactPassword;
	/** 用户输入的密码 */
	public String userPassword;
	public int contactType;
	public int onLineState;
	public int defenceState;
	/** 所属帐号 */
	public String activeUser;
}

/*
 * Serializable holder for one sidebar entry: an icon, an H5 address, a name, a type and an unread
 * value. It is reached only through getters and setters, with no parsing or checks.
 */
package com.ralsarex.mobile72.js.data.http;

import java.io.Serializable;

/**
 * 侧边栏的bean
 */
public class SidebarConfigData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sIcon;
	private String sH5Address;
	private String sName;
	private String sType;
	/**
	 * Stored as an int, not a boolean; nothing here limits its range.
	 */
	private int isUnread;

	public int getIsUnread() {
		return isUnread;
	}

	public String getsH5Address() {
		return sH5Address;
	}

	public String getsIcon() {
		return sIcon;
	}

	public String getsName() {
		return sName;
	}

	public String getsType() {
		return sType;
	}

	public void setIsUnread(int isUnread) {
		this.isUnread = isUnread;
	}

	public void setsH5Address(String sH5Address) {
		this.sH5Address = sH5Address;
	}

	public void setsIcon(String sIcon) {
		this.sIcon = sIcon;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

}

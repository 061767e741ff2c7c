/*
 * Card record of a user whose numeric type getLoginType turns into a login role string.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class CardInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int type;
	public String user_name;
	public String card_id;
	public int getType() {
		return type;
	}
	public String getUsername() {
		return user_name;
	}
	public String getCardId() {
		return card_id;
	}
	public String getLoginType() {
		String loginType = "";
		// Type 1 gives teacher, 2 and 3 both give student, and 0 or any other value leaves the
		// empty string.
		switch (type) {
			case 0:
				break;
			case 1:
				loginType = "teacher";
				break;
			case 2:
				loginType = "student";
				break;
			case 3:
				loginType = "student";
				break;
		}
		return loginType;
	}
	
	

}

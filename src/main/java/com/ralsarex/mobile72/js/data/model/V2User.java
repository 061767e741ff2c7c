/*
 * Models a user profile with role, contact and location fields, some mapped to V2User table
 * columns, plus the classes the user belongs to. The phone and messaging helpers compare this
 * user's classes with a given class list. For the phone, they also read the role of the logged-in
 * user held in ChmobileApplication.mUser.
 */
package com.ralsarex.mobile72.js.data.model;

import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "V2User")
public class V2User implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final int TYPE_TEACHER = 1;
	public static final int TYPE_STUDENT = 2;
	public static final int TYPE_PARENTS = 3;
	@Column(name = "id")
	public long id;

	public boolean is_visible_dn;// 是否能被同学查到电话
	public String bbzx_class;
	// 1:教师 2:学生 3家长
	@Column(name = "type")
	public int type;
	public boolean is_friend;

	@Column(name = "name")
	public String name;
	public String profile_url_big;
	public String profile_url_small;
	public String profile_url_middle;
	// "qq": "",
	public String qq;
	// "monthday": "",
	public String monthday;
	// "e_mail": "",
	public String e_mail;
	@Column(name = "sex")
	public String sex;
	// "current_area": "朝阳区",
	public String current_area;
	public String town_address;
	@Column(name = "current_city")
	public String current_city;
	// "create_at": "20150616 201306",
	public String create_at;
	public int xxt_flag;
	public String summary;

	@Column(name = "dn")
	public String dn;
	public String latest_login_at;
	@Column(name = "nickname")
	public String nickname;
	@Column(name = "current_province")
	public String current_province;
	@Column(name = "cityname")
	public String cityname;
	
	@Column(name = "age")
	public int age;
	public String year;
	public String star;

	@Column(name = "remote_id")
	public long remote_id;
	public String town_province;
	public String town_city;
	public String town_area;
	public List<V2Clazz> clazzes;

	/**
	 * Uses the same role codes as the constants above. Any other value yields an empty string.
	 */
	public String GetTypeString() {
		var typeString = "";
		switch (type)
		{
			case 1:
				typeString = "老师";
				break;
			case 2:
				typeString = "学生";
				break;
			case 3:
				typeString = "家长";
				break;
		}
		return typeString;
	}

	/**
	 * Masks the number when is_visible_dn is false and either the type argument is 1 or the
	 * logged-in user is not a teacher; otherwise dn is returned unchanged, possibly null. Masking
	 * keeps the first and last three characters, so 13812345678 becomes 138*****678. A dn shorter
	 * than three characters becomes empty. mUser must be set.
	 */
	public String GetTelephone(List<Clazz> curClazzs, int type) {
		var telephone = dn;

		IsDisplayTel(curClazzs);

		if ((type == 1 ||
				ChmobileApplication.mUser.type != 1) &&
						!is_visible_dn) {
			if (dn == null || dn.length() < 3)
				telephone = "";
			else {
				var len = dn.length();
				telephone = dn.substring(0, 3) + "*****" + dn.substring(len - 3);
			}
		} else {
			telephone = dn;
		}

		return telephone;
	}

	/**
	 * Returns true once any given class id equals one of this user's class_id values. The break
	 * leaves only the inner loop, so scanning goes on, but the result stays true. Both lists must
	 * be non-null.
	 */
	public boolean IsDisplayTel(List<Clazz> curClazzs) {
		var isDisplayTel = false;

		for (var curClazz: curClazzs) {
			for (var clazz: clazzes) {
				if (curClazz.id == clazz.class_id) {
					isDisplayTel = true;
					break;
				}
			}
		}

		return isDisplayTel;
	}

	/**
	 * Starts from is_friend and turns true when the two class lists share an id, so the result is
	 * true for a friend or for a shared class and never turns a friend false. Both lists must be
	 * non-null.
	 */
	public boolean CanSendMessage(List<Clazz> curClazzs) {
		var canSendMessage = is_friend;

		for (var curClazz: curClazzs) {
			for (var clazz: clazzes) {
				if (curClazz.id == clazz.class_id) {
					canSendMessage = true;
					break;
				}
			}
		}

		return canSendMessage;
	}
}

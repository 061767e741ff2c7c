/*
 * Plain in-memory address-book entry with name, phone, avatar bitmap or URI, sort spelling,
 * initial-letter category and invited flag; instances are ordered by their category initial.
 */
package com.ralsarex.mobile72.js.data;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 功能: 通讯录
 * 
 */
public class PhoneContact implements Comparable<PhoneContact> {

	private long id;// 通讯录Id
	private String name;// 通讯录姓名
	private Bitmap head;//头像
	private Uri headUri;//头像URI
	private String phone;// 手机号
	private String sortName;// 排序全拼
	private String categoryLabel;// 首字母分类
	private int isInvited;// 是否已邀请
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Bitmap getHead() {
		return head;
	}
	public void setHead(Bitmap head) {
		this.head = head;
	}
	public String getCategoryLabel() {
		return categoryLabel;
	}
	public void setCategoryLabel(String categoryLabel) {
		this.categoryLabel = categoryLabel;
	}
	public int getIsInvited() {
		return isInvited;
	}
	public void setIsInvited(int isInvited) {
		this.isInvited = isInvited;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public Uri getHeadUri() {
		return headUri;
	}
	public void setHeadUri(Uri headUri) {
		this.headUri = headUri;
	}
	public String getSortName() {
		return sortName;
	}
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
	/**
	 * Compares only the upper-cased first character of each categoryLabel, so labels "b" and "A"
	 * give 'B' minus 'A' = 1 and the first sorts after; contacts sharing an initial compare equal.
	 * Both labels must be non-null and non-empty.
	 */
	@Override
	public int compareTo(PhoneContact another) {
		return this.getCategoryLabel().toUpperCase().charAt(0) - another.getCategoryLabel().toUpperCase().charAt(0);
	}


}

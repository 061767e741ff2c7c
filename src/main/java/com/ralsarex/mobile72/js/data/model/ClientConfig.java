/*
 * Carries a client configuration made of free content text and a list of AppList entries. The
 * outer class has no table mapping and is only a Serializable container. Each AppList entry
 * extends Base and is mapped to the AppList table by ahibernate, and its private fields are
 * reached only through getters and setters.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.List;

public class ClientConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public String content;

	public List<AppList> app_list;

	public long id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<AppList> getApp_list() {
		return app_list;
	}

	public void setApp_list(List<AppList> app_list) {
		this.app_list = app_list;
	}

	@Table(name = "AppList")
	public static class AppList extends Base implements Serializable {
		private static final long serialVersionUID = 1L;

		@Column(name = "app_id")
		private int app_id;

		@Column(name = "outlink")
		private int outlink;

		@Column(name = "alert")
		private String alert;

		/**
		 * Kept as a raw int; no method here interprets the display or outlink values.
		 */
		@Column(name = "display")
		private int display;

		// action=getSmsAlbumList 相册地址
		@Column(name = "url1")
		private String url1;
		// action=getSmsBlogList 校讯通说说地址，小校信地址
		@Column(name = "url2")
		private String url2;

		/**
		 * Spare text column with no meaning assigned in this class.
		 */
		@Column(name = "other1")
		private String other1;

		public int getApp_id() {
			return app_id;
		}

		public void setApp_id(int app_id) {
			this.app_id = app_id;
		}

		public int getOutlink() {
			return outlink;
		}

		public void setOutlink(int outlink) {
			this.outlink = outlink;
		}

		public String getAlert() {
			return alert;
		}

		public void setAlert(String alert) {
			this.alert = alert;
		}

		public int getDisplay() {
			return display;
		}

		public void setDisplay(int display) {
			this.display = display;
		}

		public String getUrl1() {
			return url1;
		}

		public void setUrl1(String url1) {
			this.url1 = url1;
		}

		public String getUrl2() {
			return url2;
		}

		public void setUrl2(String url2) {
			this.url2 = url2;
		}

		public String getOther1() {
			return other1;
		}

		public void setOther1(String other1) {
			this.other1 = other1;
		}
	}
}

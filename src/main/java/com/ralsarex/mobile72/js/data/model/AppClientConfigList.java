/*
 * Holds one server entry of the client configuration and maps it onto the appclientconfiglist
 * table through the ahibernate @Table and @Column annotations, with one column per field. Every
 * field is public and also has a plain getter and setter, so callers and the mapping layer may use
 * either. No method here validates or transforms a value.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "appclientconfiglist")
public class AppClientConfigList implements Serializable{

	private static final long serialVersionUID = 1L;

	@Column(name = "servername")
	public String servername;
	
	/**
	 * The only numeric field; the port and every other value are kept as Strings.
	 */
	@Column(name = "servercode")
	public long servercode;
	
	@Column(name = "serverurl")
	public String serverurl;
	
	@Column(name = "serverport")
	public String serverport;
	
	@Column(name = "ipaddress")
	public String ipaddress;
	
	@Column(name = "status")
	public String status;
	
	@Column(name = "applicationkey")
	public String applicationkey;
	
	@Column(name = "applicationencrypt")
	public String applicationencrypt;
	
	/**
	 * The Java field is named id but its column is appid, so queries against the table must use
	 * appid.
	 */
	@Column(name = "appid")
	public String id;
	

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public long getServercode() {
		return servercode;
	}

	public void setServercode(long servercode) {
		this.servercode = servercode;
	}

	public String getServerurl() {
		return serverurl;
	}

	public void setServerurl(String serverurl) {
		this.serverurl = serverurl;
	}

	public String getServerport() {
		return serverport;
	}

	public void setServerport(String serverport) {
		this.serverport = serverport;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getApplicationkey() {
		return applicationkey;
	}

	public void setApplicationkey(String applicationkey) {
		this.applicationkey = applicationkey;
	}

	public String getApplicationencrypt() {
		return applicationencrypt;
	}

	public void setApplicationencrypt(String applicationencrypt) {
		this.applicationencrypt = applicationencrypt;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}

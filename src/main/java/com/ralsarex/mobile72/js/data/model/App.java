package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * Version-check reply; the last one is kept in table "appversion".
 */
@Table(name = "appversion")
public class App implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Version of the server's client configuration. */
	@Column(name = "appversion")
	public String appversion;
	/** True when a newer client exists. */
	public boolean update;
	/** "1" forces the update. */
	@Column(name = "forceupdate")
	public String forceupdate;
	/** "2": open url in the browser. */
	@Column(name = "updatetype")
	public String updatetype;
	@Column(name = "url")
	public String url;
	@Column(name = "description")
	public String description;
	public List<AppClientConfigList> clientconfigurelist;
}

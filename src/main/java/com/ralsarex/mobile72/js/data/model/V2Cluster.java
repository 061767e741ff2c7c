package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

/** The IM task of a chat between userId and contackerId (table "V2Cluster"). */
@Table(name = "V2Cluster")
public class V2Cluster extends Base {

	private static final long serialVersionUID = 1L;

	@Column(name = "contackerId")
	public String contackerId;
	@Column(name = "userId")
	public String userId;
	@Column(name = "taskId")
	public String taskId;

	public void setContackerId(String contackerId) {
		this.contackerId = contackerId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}

package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

/** A contact (class member or friend) of the user userid, kept for IM names (table "V2Contacks"). */
@Table(name = "V2Contacks")
public class V2Contacks extends Base {

	private static final long serialVersionUID = 1L;

	@Column(name = "userid")
	public long userid;
	@Column(name = "contackerid")
	public long contackerid;
	@Column(name = "nickname")
	public String nickname;

	public V2Contacks() {
	}

	public V2Contacks(FriendMem member, long userid) {
		this.userid = userid;
		this.contackerid = member.id;
		this.nickname = member.name;
	}
}

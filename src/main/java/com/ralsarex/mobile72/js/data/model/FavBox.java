package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.List;

/** A message kept in the favourites box (table "favbox"). */
@Table(name = "favbox")
public class FavBox extends Base implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "id")
	public long id;
	@Column(name = "msg_id")
	public long msg_id;
	@Column(name = "senderid")
	public String senderid;
	@Column(name = "sendername")
	public String sendername;
	@Column(name = "timestamp", length = 40)
	public String timestamp;
	@Column(name = "content", length = 140)
	public String content;
	@Column(name = "query_type", type = "INTEGER")
	public int query_type;
	@Column(name = "accountId")
	public long accountId;
	public List<Attachment> attachments;
}

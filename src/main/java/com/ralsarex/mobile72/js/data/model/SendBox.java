/*
 * Stores one sent message as a row of the sendbox table through column annotations, with its
 * receiver, time, content, type and favourite state. Attachments are kept as a JSON string that
 * getAttachments decodes on demand.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "sendbox")
public class SendBox extends Base implements Serializable{

	private static final long serialVersionUID = 1L;	
	@Column(name = "msg_id")
	public long msg_id;
	@Column(name = "receiver")
	public String receiver;	
	@Column(name = "timestamp",length=40)
	public String timestamp;
	@Column(name = "content",length=140)
	public String content;
	@Column(name = "msg_type")
	public int msg_type;
	@Column(name = "query_type")
	public int query_type;
	@Column(name = "attachments")
	public String attachments;
	@Column(name = "fav")
	public int fav;
	
	/**
	 * Being transient, the account id is left out of Java serialization and reads 0 after a round
	 * trip.
	 */
	@Column(name = "accountId")
	public transient long accountId;
	
	/**
	 * Decodes attachments afresh with Gson on each call. A null column gives a null list, and
	 * changing the returned list leaves the stored string as it was.
	 */
	public List<Attachment> getAttachments() {
		Gson gs = new Gson();
		return gs.fromJson(attachments, new TypeToken<ArrayList<Attachment>>() {
		}.getType());
	}
	/**
	 * Produces a debug text block of id, receiver, content and time. It is not valid JSON.
	 */
	public String toString(){
		StringBuilder str = new StringBuilder();
		str.append("{\n");
		str.append(" msgId:").append(msg_id);
		str.append(",\n receiver:").append(receiver);
		str.append(",\n content:").append(content);
		str.append(",\n timestamp:").append(timestamp);
		str.append(",\n}");				
		return str.toString();
	}
}

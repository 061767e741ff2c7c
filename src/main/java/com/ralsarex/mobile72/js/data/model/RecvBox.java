/*
 * Stores one received message as a row of the recvbox table through the ahibernate column
 * annotations, with student, message id, sender, content, type and read state. Attachments are
 * kept as one JSON string column and decoded into a list only when getAttachments is called.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "recvbox")
public class RecvBox extends Base implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	@Column(name = "student_id")
	public long student_id;
	@Column(name = "msg_id")
	public long msg_id;
	@Column(name = "senderid")
	public String senderid;
	@Column(name = "sendername")
	public String sendername;	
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
	@Column(name = "read_flag")
	public int readFlag;	
	
	/**
	 * Marked transient, so Java serialization of a RecvBox drops the account id and a deserialized
	 * copy holds 0, even though the field carries a column annotation.
	 */
	@Column(name = "accountId")
	public transient long accountId;
	

	/**
	 * Parses the stored JSON text afresh with a new Gson on each call, so edits to the returned
	 * list are never written back to attachments. A null attachments string makes Gson return null
	 * rather than an empty list.
	 */
	public List<Attachment> getAttachments(){
		Gson gs = new Gson();
		return gs.fromJson(attachments, new TypeToken<ArrayList<Attachment>>() {}.getType());
	}
	
	/**
	 * Builds a multi-line debug dump of id, sender, type, content, time and read flag. It looks
	 * like JSON but is not valid JSON, since values are unquoted and a trailing comma comes before
	 * the closing brace.
	 */
	public String toString(){
		StringBuilder str = new StringBuilder();
		str.append("{\n");
		str.append("  msgId:").append(msg_id);
		str.append(",\n  sendername:").append(sendername);
		str.append(",\n  senderid:").append(senderid);
		str.append(",\n  msgType:").append(msg_type);
		str.append(",\n  content:").append(content);
		str.append(",\n  timestamp:").append(timestamp);
		str.append(",\n  readFlag:").append(readFlag);
		str.append(",\n}");				
		return str.toString();
	}

}

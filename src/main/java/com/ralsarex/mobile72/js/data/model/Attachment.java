/*
 * Describes one message attachment as read from JSON, and derives its full and thumbnail URLs from
 * the relative attachmentUrl. IsAudio and IsPicture classify the attachment by substring checks on
 * attachmentSuffix, and log the values they inspect through LogUtil. The thumbnail URL is built
 * from the full URL, so both depend on attachmentUrl being set first.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;
import com.ralsarex.mobile72.js.util.LogUtil;

import java.io.Serializable;

public class Attachment implements Serializable {
	private static final long serialVersionUID = -8435307962308576760L;

	public long id;
	
	@SerializedName("attachmentSuffix")
	public String attachmentSuffix;
	/**
	 * 附件的原始文件名称
	 */
	@SerializedName("attachmentName")
	public String attachmentName;

	public String href;
	public String scr;
	/**
	 * audio
	 * video
	 * picture
	 */
	public String media_type;
	
	public long media_id;
	
	public long getMedia_id() {
		return media_id;
	}

	public void setMedia_id(long media_id) {
		this.media_id = media_id;
	}

	public long getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(long owner_id) {
		this.owner_id = owner_id;
	}

	public long owner_id;

	/**
	 * 附件的描述
	 */
	@SerializedName("attachmentDesc")
	public String attachmentDesc;
	
	@SerializedName("xt72chMessageId")
	public long xt72chMessageId;
	
	/**
	 * 完整的附件路径，xt服务器的返回文件路径不包含完整的路径，只需要在从xt服务器返回值的基础上拼接（包含np的路径）
	 */
	public String getFullAttachmentUrl()
	{
		// Prefixes a fixed host path to attachmentUrl. A null attachmentUrl is appended as the
		// text null, so the result is never null.
		return "http://p.media-host.example/sms" + attachmentUrl;
	}
	
	public String getFullAttachmentUrlThumbnail()
	{
		// Replaces every .web in the full URL, so /a/b.web.jpg becomes /a/b.thumbnail.jpg; a URL
		// without .web is returned unchanged.
		return getFullAttachmentUrl().replace(".web", ".thumbnail");
	}
	
	/**
	 * 附件路径
	 */
	@SerializedName("attachmentUrl")
	public String attachmentUrl;
	
	
	/**
	 * 附件来源
	 */
	@SerializedName("attachmentFrom")
	public String attachmentFrom;
	
	
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getMedia_type() {
		return media_type;
	}

	public void setMedia_type(String media_type) {
		this.media_type = media_type;
	}

	public String getScr() {
		return scr;
	}

	public void setScr(String scr) {
		this.scr = scr;
	}

	public long getXt72chMessageId() {
		return xt72chMessageId;
	}

	public void setXt72chMessageId(long xt72chMessageId) {
		this.xt72chMessageId = xt72chMessageId;
	}

	/**
	 * 是否是语音或视频文件
	 */
	public boolean IsAudio(){
		// A null suffix skips every check and the method returns false.
		if(attachmentSuffix!=null){
			// These log calls are diagnostic only and do not affect the result.
			LogUtil.i("TAG", "attachmentSuffix:"+attachmentSuffix);
			LogUtil.i("TAG", "scr:"+scr);
			LogUtil.i("TAG", "attachmentSuffix:"+attachmentSuffix.indexOf("mp4"));
				// Each check is a case-sensitive substring test, so a suffix of video/mp4 or .mp3
				// matches while MP3 does not.
				if (attachmentSuffix.indexOf("mp3") > -1||attachmentSuffix.indexOf("mp4") > -1||attachmentSuffix.indexOf("amr") > -1) {
					LogUtil.i("TAG", "attachmentSuffix2:"+attachmentSuffix);
					LogUtil.i("TAG", "scr2:"+scr);
					LogUtil.i("TAG",
							"Attachment.java getFullAttachmentUrl:"+getFullAttachmentUrl());
					return true;
				}
		}
		return false;
	}
	
	/**
	 * 是否是图片文件
	 */
	public boolean IsPicture(){
		if(attachmentSuffix!=null){
			LogUtil.e("TAG", "11attachmentSuffix:"+attachmentSuffix);
			LogUtil.e("TAG", "11scr:"+scr);
				// Same substring test: jpg and png match, but jpeg, gif or an upper-case JPG give
				// false.
				if (attachmentSuffix.indexOf("jpg") > -1||attachmentSuffix.indexOf("png") > -1) {
					LogUtil.i("TAG",
							"Attachment.java getFullAttachmentUrl:"+getFullAttachmentUrl());
					return true;
				}
		}
		return false;
	}

	public String getAttachmentSuffix() {
		return attachmentSuffix;
	}

	public void setAttachmentSuffix(String attachmentSuffix) {
		this.attachmentSuffix = attachmentSuffix;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentDesc() {
		return attachmentDesc;
	}

	public void setAttachmentDesc(String attachmentDesc) {
		this.attachmentDesc = attachmentDesc;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public String getAttachmentFrom() {
		return attachmentFrom;
	}

	public void setAttachmentFrom(String attachmentFrom) {
		this.attachmentFrom = attachmentFrom;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
}

/*
 * Mutable holder for a photo flag, a local path and a picture URL; the flag starts false and both
 * strings start null until their setters run.
 */
package com.ralsarex.mobile72.js.data;

public class AttenPicState {
	private boolean isTakeAttenPhoto = false;
	private String localPath = null;
	private String atPicUrl = null;
	
	public String getAtPicUrl() {
		return atPicUrl;
	}
	public String getLocalPath() {
		return localPath;
	}
	public boolean isTakeAttenPhoto() {
		return isTakeAttenPhoto;
	}
	public void setAtPicUrl(String atPicUrl) {
		this.atPicUrl = atPicUrl;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public void setTakeAttenPhoto(boolean isTakeAttenPhoto) {
		this.isTakeAttenPhoto = isTakeAttenPhoto;
	}
}

/*
 * Holds one cloud-disk file record, filled from a server JSON object and stored as an ORMLite row
 * through its annotated fields. parseFromJsonList builds a list by calling parseFromJson on each
 * array entry. getLocalFullPath works out where the file sits on the device from the current
 * default account and the last segment of fileUrl.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;
import com.ralsarex.mobile72.js.app.TApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudDisk {
	/**
	 * fileId is the primary key column, so each stored record needs a distinct fileId; the other
	 * annotated fields are plain columns.
	 */
	@DatabaseField(id = true)
	private String fileId;
	@DatabaseField
	private String fileCreatTime;
	@DatabaseField
	private String filePic;
	@DatabaseField
	private String fileName;
	@DatabaseField
	private String fileSize;
	@DatabaseField
	private String fileType;
	@DatabaseField
	private String isOwner;
	@DatabaseField
	private String fileUrl;
	@DatabaseField
	private String fileFix;
	public static CloudDisk parseFromJson(JSONObject json){
		// Every key is read with optString, so a missing key leaves its field as an empty string
		// rather than null.
		CloudDisk cloudDisk = new CloudDisk();
		    cloudDisk.filePic=json.optString("filePic");
		    cloudDisk.fileId = json.optString("fileId");
		    cloudDisk.fileName = json.optString("fileName");
		    cloudDisk.fileCreatTime = json.optString("fileCreatTime");
		    cloudDisk.fileType = json.optString("fileType");
		    cloudDisk.fileSize = json.optString("fileSize");
		    cloudDisk.isOwner = json.optString("isOwner");
		    cloudDisk.fileUrl = json.optString("fileUrl");
		    cloudDisk.fileFix = json.optString("fileFix");
		    
			return cloudDisk;	
	}
	
	public static List<CloudDisk> parseFromJsonList(JSONArray jsonList){
		List<CloudDisk> diskList = new ArrayList<CloudDisk>();
		// A null or empty array yields an empty list, never null. Entries that are not JSON
		// objects are skipped, so the list can be shorter than the array.
		if (jsonList != null && jsonList.length() > 0){
			CloudDisk c = null;
			for(int i=0; i<jsonList.length(); i++){
				c = jsonList.optJSONObject(i) == null ? null : parseFromJson(jsonList.optJSONObject(i));
				if (c != null)
					diskList.add(c);
		}
		}
		return diskList;
	}
	public String getFileCreatTime() {
		return fileCreatTime;
	}
	public String getFileFix() {
		return fileFix;
	}
	public String getFileId() {
		return fileId;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFilePic() {
		return filePic;
	}
	public String getFileSize() {
		return fileSize;
	}
	public String getFileType() {
		return fileType;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public String getIsOwner() {
		return isOwner;
	}
	public String getLocalFullPath() {
		
		String userId;
		String fileName, path;
		try {
			// Without a default account the folder is "0". Example: user 12 with fileUrl
			// "x/files/doc.pdf" gives CLOUDDISK + "/12/doc.pdf".
			userId = (TApplication.getInstance().getDefaultAccount() == null ? "0"
					: ( "" + TApplication.getInstance().getDefaultAccount().getUserId()));

			String[] urlSplits = fileUrl.split("/");
			fileName = urlSplits[urlSplits.length - 1];
			path = TApplication.CLOUDDISK + "/" + userId;
			path = path + "/" + fileName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		return path;
	}
	public void setFileCreatTime(String fileCreatTime) {
		this.fileCreatTime = fileCreatTime;
	}
	public void setFileFix(String fileFix) {
		this.fileFix = fileFix;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFilePic(String filePic) {
		this.filePic = filePic;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public void setIsOwner(String isOwner) {
		this.isOwner = isOwner;
	}

}

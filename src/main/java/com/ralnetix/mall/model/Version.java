/*
 * Holds the server's answer to an update check: a server version string, an update flag, a
 * download URL and release text, all mapped from JSON by Gson.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("serial")
public class Version extends BaseEntity{

	/**
	 * The update field is compared with these; a response without the update key leaves it at 0,
	 * which equals UPDATE_STATE_FALSE, while any value other than 0 or 1 matches neither constant.
	 */
	public static final int UPDATE_STATE_TRUE = 1; 	// 需要更新
	public static final int UPDATE_STATE_FALSE = 0;	// 不需要更新
	
	@Expose
	@SerializedName("server_version")
	private String serverVersion;
	@Expose
	private int update;
	@Expose
	@SerializedName("download_url")
	private String downloadUrl;
	@Expose
	@SerializedName("update_content")
	private String updateContent;
	
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getUpdateContent() {
		return updateContent;
	}
	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
	public String getServerVersion() {
		return serverVersion;
	}
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}
	public int getUpdate() {
		return update;
	}
	public void setUpdate(int update) {
		this.update = update;
	}
	
}

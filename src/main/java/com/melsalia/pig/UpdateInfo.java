/*
 * Update-check data: the update package's version, description and URL behind accessors, plus
 * public fields for a separate app's show flag, URL and description. ApkDownloadThread reads
 * getUrl, and NewAppDownloadThread reads newapp_url.
 */
package com.melsalia.pig;

public class UpdateInfo{
	public int shownewapp;
	public String newapp_url;
	public String newapp_description;
	private String description;
	private String url;
	private int version;
	public String getDescription() {
		return description;
	}
	public String getUrl() {
		return url;
	}
	public int getVersion() {
		return version;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(int version) {
		this.version = version;
	}
}

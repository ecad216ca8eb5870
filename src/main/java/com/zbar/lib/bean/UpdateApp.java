/*
 * Version record read by UpdateManager: serverCode is compared as an integer with the installed
 * version, url is where the download comes from, and apkname names the saved file.
 */
package com.zbar.lib.bean;

public class UpdateApp {

	private String serverCode;
	private String url;
	private String apkname;

	public String getServerCode() {
		return serverCode;
	}

	public String getUrl() {
		return url;
	}

	public String getApkname() {
		return apkname;
	}

}

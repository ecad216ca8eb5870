/*
 * A featured entry with a name, which MyGridAdapter shows, and a url.
 */
package com.zbar.lib.bean;

public class Selected_List {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

}

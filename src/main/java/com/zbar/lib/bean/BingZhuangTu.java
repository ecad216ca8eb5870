/*
 * Plain data holder for one named entry with zfb and wx values and their bili values. All are kept
 * as strings exactly as set, without parsing or validation, with one getter and setter per field.
 */
package com.zbar.lib.bean;

public class BingZhuangTu {
	private String zfb ;
	private String wx ;
	private String wx_bili ;
	
	private String zfb_bili ;
	
	private String name ;

	public String getZfb() {
		return zfb;
	}

	public void setZfb(String zfb) {
		this.zfb = zfb;
	}

	public String getWx() {
		return wx;
	}

	public void setWx(String wx) {
		this.wx = wx;
	}

	public String getWx_bili() {
		return wx_bili;
	}

	public void setWx_bili(String wx_bili) {
		this.wx_bili = wx_bili;
	}

	public String getZfb_bili() {
		return zfb_bili;
	}

	public void setZfb_bili(String zfb_bili) {
		this.zfb_bili = zfb_bili;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	
}

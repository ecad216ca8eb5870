/*
 * Groups summary amounts and a time with the list of Data_zhangdan_list rows that
 * Custom_Data_Adapter renders. All amounts are strings stored as given. Nothing here computes them
 * or checks that zong_money matches zfb_zongmoney plus wx_zongmoney.
 */
package com.zbar.lib.bean;

import java.util.List;

public class Data_zhangdan {

	private String zong_money;
	private String time;
	private String zfb_zongmoney;
	private String wx_zongmoney;
	/**
	 * May be null, which the adapter treats as an empty list.
	 */
	private List<Data_zhangdan_list> list;

	public String getWx_zongmoney() {
		return wx_zongmoney;
	}

	public void setWx_zongmoney(String wx_zongmoney) {
		this.wx_zongmoney = wx_zongmoney;
	}

	public String getZfb_zongmoney() {
		return zfb_zongmoney;
	}

	public void setZfb_zongmoney(String zfb_zongmoney) {
		this.zfb_zongmoney = zfb_zongmoney;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getZong_money() {
		return zong_money;
	}

	public void setZong_money(String zong_money) {
		this.zong_money = zong_money;
	}

	public List<Data_zhangdan_list> getList() {
		return list;
	}

	public void setList(List<Data_zhangdan_list> list) {
		this.list = list;
	}

}

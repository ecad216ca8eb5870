/*
 * A bill-list row of strings: id, name, money, type, result code, status and date. It has the same
 * shape as Data_zhangdan_list but uses money and date where that class has moeny and create_time.
 */
package com.zbar.lib.bean;

public class Zhangdanlist {

	private String id;
	private String name;
	private String money;
	private String type;
	private String result_code;
	private String status;
	private String date;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}

	public String getType() {
		return type;
	}

	public String getResult_code() {
		return result_code;
	}

	public String getStatus() {
		return status;
	}

	public String getDate() {
		return date;
	}

}

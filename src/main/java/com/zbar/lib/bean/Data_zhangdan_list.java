/*
 * One bill entry held as strings: id, name, amount (field named moeny), type, result code, status
 * and creation time. It has getters only and no setters.
 */
package com.zbar.lib.bean;

public class Data_zhangdan_list {

	private String id;
	private String name;
	private String moeny;
	private String type;
	private String result_code;
	private String status;
	private String create_time;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMoeny() {
		return moeny;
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

	public String getCreate_time() {
		return create_time;
	}

}

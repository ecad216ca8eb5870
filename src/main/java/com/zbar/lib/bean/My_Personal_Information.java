/*
 * Holds money, mmoney and integral as strings, exposed through getters only.
 */
package com.zbar.lib.bean;

public class My_Personal_Information {

	private String money;
	private String mmoney;
	private String integral;

	public String getMoney() {
		return money;
	}

	public String getMmoney() {
		return mmoney;
	}

	public String getIntegral() {
		return integral;
	}

}

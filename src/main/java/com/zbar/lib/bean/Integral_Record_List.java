/*
 * One points record holding name, points and time as strings, which Integral_Record_Adapter reads
 * to fill a row.
 */
package com.zbar.lib.bean;

public class Integral_Record_List {

	private String name;
	private String integral;
	private String time;

	public String getName() {
		return name;
	}

	public String getIntegral() {
		return integral;
	}

	public String getTime() {
		return time;
	}

}

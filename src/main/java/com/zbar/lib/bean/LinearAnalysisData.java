/*
 * Carries one series of money data points with its time label and chart settings. The axis
 * maximum, axis steps and categories are held as strings, so any numeric use needs parsing by the
 * caller. Getters and setters pass values through unchanged.
 */
package com.zbar.lib.bean;

import java.util.List;

public class LinearAnalysisData {
	
	private String time ;
	/**
	 * Stays null until setMoneyData is called, since nothing here builds a default list.
	 */
	private List<ZXTLinearAnalysisDataItem>moneyData;
	private String  setAxisMax ;
	private  String setAxisSteps;
	private String setCategories ;
	
	
	
	
	
	
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	
	
	public List<ZXTLinearAnalysisDataItem> getMoneyData() {
		return moneyData;
	}

	public void setMoneyData(List<ZXTLinearAnalysisDataItem> moneyData) {
		this.moneyData = moneyData;
	}

	public String getSetAxisMax() {
		return setAxisMax;
	}

	public void setSetAxisMax(String setAxisMax) {
		this.setAxisMax = setAxisMax;
	}

	public String getSetAxisSteps() {
		return setAxisSteps;
	}

	public void setSetAxisSteps(String setAxisSteps) {
		this.setAxisSteps = setAxisSteps;
	}

	public String getSetCategories() {
		return setCategories;
	}

	public void setSetCategories(String setCategories) {
		this.setCategories = setCategories;
	}
	
	
	
	
	

	
	
	
	
	

}

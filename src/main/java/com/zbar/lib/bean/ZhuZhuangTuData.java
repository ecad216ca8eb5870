/*
 * Holds a named set of ZhuZhuangData points plus axis maximum and step settings, with the settings
 * stored as strings. Each getter returns exactly what its setter stored, or null if it was never
 * set.
 */
package com.zbar.lib.bean;

import java.util.List;

public class ZhuZhuangTuData {
private String name ;
private String setAxisMax ;
private String setAxisSteps;
private List<ZhuZhuangData>moneyData;
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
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
public List<ZhuZhuangData> getMoneyData() {
	return moneyData;
}
public void setMoneyData(List<ZhuZhuangData> moneyData) {
	this.moneyData = moneyData;
}

}

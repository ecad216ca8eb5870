/*
 * Pairs a total Money string with its list of Zhangdanlist entries. setMoney writes the
 * capitalised Money field.
 */
package com.zbar.lib.bean;

import java.util.List;

public class Zhangdan {
	private String Money;
	private List<Zhangdanlist> list;

	public String getMoney() {
		return Money;
	}

	public void setMoney(String money) {
		Money = money;
	}

	public List<Zhangdanlist> getList() {
		return list;
	}

	public void setList(List<Zhangdanlist> list) {
		this.list = list;
	}

}

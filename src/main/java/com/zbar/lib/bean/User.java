/*
 * Sign-in details for a shop. Only name, dw_name, shop_id and zileiid have getters, and those four
 * are what AppContext.saveLoginInfo persists. jgdm, password and rememberMe can be set but are
 * never read back through this class.
 */
package com.zbar.lib.bean;

/**
 * The signed-in shop, as LoginActivity fills it for AppContext.saveLoginInfo.
 */
public class User {

	/**
	 * Write-only here, since no getter exists; the same holds for password and rememberMe.
	 */
	private String jgdm;
	private String name;
	private String password;
	private String zileiid;
	private String shop_id;
	private String dw_name;
	private boolean rememberMe;

	public void setJgdm(String jgdm) {
		this.jgdm = jgdm;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getZileiid() {
		return zileiid;
	}

	public void setZileiid(String zileiid) {
		this.zileiid = zileiid;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getDw_name() {
		return dw_name;
	}

	public void setDw_name(String dw_name) {
		this.dw_name = dw_name;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

}

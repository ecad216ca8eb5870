/*
 * One charge item: an int id, the p_content text that Payment_Term_Adapter shows in each row, and
 * p_Summary, which can be set here but has no getter.
 */
package com.zbar.lib.bean;

/**
 * A pay item row of the paymentOptions table (_id, title, link).
 */
public class PaymentOptions {

	private int p_id;
	private String p_content;
	private String p_Summary;

	public int getP_id() {
		return p_id;
	}

	public void setP_id(int p_id) {
		this.p_id = p_id;
	}

	public String getP_content() {
		return p_content;
	}

	public void setP_content(String p_content) {
		this.p_content = p_content;
	}

	public void setP_Summary(String p_Summary) {
		this.p_Summary = p_Summary;
	}

}

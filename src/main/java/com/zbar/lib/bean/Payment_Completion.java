/*
 * Result of a completed payment held as strings: status and result code, order total and subject,
 * creation and payment times, the merchant and channel order codes, merchant name and
 * xiangmubiaohao. All fields are read-only from outside.
 */
package com.zbar.lib.bean;

public class Payment_Completion {

	private String status;
	private String result_code;
	private String order_total;
	private String subject;
	private String create_time;
	private String gmt_payment;
	private String order_merchant_code;
	private String order_zfb_code;
	private String merchant_name;
	private String xiangmubiaohao;

	public String getStatus() {
		return status;
	}

	public String getResult_code() {
		return result_code;
	}

	public String getOrder_total() {
		return order_total;
	}

	public String getSubject() {
		return subject;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getGmt_payment() {
		return gmt_payment;
	}

	public String getOrder_merchant_code() {
		return order_merchant_code;
	}

	public String getOrder_zfb_code() {
		return order_zfb_code;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getXiangmubiaohao() {
		return xiangmubiaohao;
	}

}

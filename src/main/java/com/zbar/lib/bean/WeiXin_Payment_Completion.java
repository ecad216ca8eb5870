/*
 * A WeChat payment result held as strings: result code, cash fee, end time, transaction id and
 * out_trade_no, read through getters.
 */
package com.zbar.lib.bean;

public class WeiXin_Payment_Completion {

	private String result_code;
	private String cash_fee;
	private String time_end;
	private String transaction_id;
	private String out_trade_no;

	public String getResult_code() {
		return result_code;
	}

	public String getCash_fee() {
		return cash_fee;
	}

	public String getTime_end() {
		return time_end;
	}

	public String getTransaction_id() {
		return transaction_id;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

}

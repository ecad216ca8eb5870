/*
 * Application object shared by all screens. Login details are written to and read from the private
 * "login" preferences on every call, so they survive restarts. The cashier state fields live only
 * in memory and go back to their defaults when the process starts again. A login value that was
 * never saved reads as "".
 */
package com.zbar.lib.app;

import android.app.Application;

import com.zbar.lib.bean.User;
import com.zbar.lib.tools.NetworkUtil;

/**
 * The application: keeps the signed-in shop (in the "login" preferences, so it is still there
 * after a restart) and the cashier's state while the app runs.
 */
public class AppContext extends Application {

	private static final String LOGIN_FILE = "login";

	private String Pay_Name = "";// 当前支付项
	private String Pay_setMoney_state = "0";// 0 码上付(免输金额), 1 扫码下单(输入金额)
	private String Pay_setMoney_name = "";// 收款备注
	private String Pay_setMoney_money = "";// 收款金额
	private String Pay_setSelfjifen = "0";// 积分
	/**
	 * Starts at "0" until it is set and, like the other state fields, is never saved.
	 */
	private String Self_money = "0";
	private String Self_Mmoney = "0";
	private String Pay_Bill = "0";// 0 总账单, 1 支付宝, 2 微信
	private String Print_name_show = "";// 打印机连接状态

	/**
	 * 保存登录信息
	 */
	public void saveLoginInfo(User user) {
		// commit writes synchronously, so the getters can read the values straight after; the
		// password is not among the stored values.
		getSharedPreferences(LOGIN_FILE, MODE_PRIVATE).edit()
				.putString("name", user.getName())
				.putString("dw_name", user.getDw_name())
				.putString("shop_id", user.getShop_id())
				.putString("zileiid", user.getZileiid()).commit();
	}

	private String getLoginValue(String key) {
		// A missing key reads as "", never null.
		return getSharedPreferences(LOGIN_FILE, MODE_PRIVATE).getString(key, "");
	}

	/** 登录账号 */
	public String getLoginName() {
		return getLoginValue("name");
	}

	/** 商户名称 */
	public String getDW_name() {
		return getLoginValue("dw_name");
	}

	public String getShop_id() {
		return getLoginValue("shop_id");
	}

	public String getZileiid() {
		return getLoginValue("zileiid");
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		// Delegates to NetworkUtil with this application as the context.
		return NetworkUtil.isNetworkAvailable(this);
	}

	public String getPay_Name() {
		return Pay_Name;
	}

	public void setPay_Name(String pay_Name) {
		Pay_Name = pay_Name;
	}

	public String getPay_setMoney_state() {
		return Pay_setMoney_state;
	}

	public void setPay_setMoney_state(String pay_setMoney_state) {
		Pay_setMoney_state = pay_setMoney_state;
	}

	public String getPay_setMoney_name() {
		return Pay_setMoney_name;
	}

	public void setPay_setMoney_name(String pay_setMoney_name) {
		Pay_setMoney_name = pay_setMoney_name;
	}

	public String getPay_setMoney_money() {
		return Pay_setMoney_money;
	}

	public void setPay_setMoney_money(String pay_setMoney_money) {
		Pay_setMoney_money = pay_setMoney_money;
	}

	public String getPay_setSelfjifen() {
		return Pay_setSelfjifen;
	}

	public void setPay_setSelfjifen(String pay_setSelfjifen) {
		Pay_setSelfjifen = pay_setSelfjifen;
	}

	public String getSelf_money() {
		return Self_money;
	}

	public void setSelf_money(String self_money) {
		Self_money = self_money;
	}

	public String getSelf_Mmoney() {
		return Self_Mmoney;
	}

	public void setSelf_Mmoney(String self_Mmoney) {
		Self_Mmoney = self_Mmoney;
	}

	public String getPay_Bill() {
		return Pay_Bill;
	}

	public void setPay_Bill(String pay_Bill) {
		Pay_Bill = pay_Bill;
	}

	public String getPrint_name_show() {
		return Print_name_show;
	}

	public void setPrint_name_show(String print_name_show) {
		Print_name_show = print_name_show;
	}
}

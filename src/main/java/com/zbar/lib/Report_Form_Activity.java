/*
 * Shows today's and this month's takings for the signed-in shop. Each time the screen comes to the
 * front, onResume builds the current year, month and day and sends two independent GET requests,
 * one for the day bill and one for the month bill. Both requests are keyed by the shop_id and
 * zileiid stored in AppContext. Each reply is parsed with JsonUtil into its bean and only its
 * total is shown. An empty reply, a parse that returns null or a failed request leaves the shown
 * text as it was.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.Data_zhangdan;
import com.zbar.lib.bean.Zhangdan;
import com.zbar.lib.tools.JsonUtil;
import com.zbar.lib.yijiepay.R;

import java.util.Calendar;

/**
 * 报表：今日和本月的收款金额，取自日账单和月账单
 */
public class Report_Form_Activity extends Activity {

	private TextView today_money, month_money;
	AppContext ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report_form);
		ac = (AppContext) getApplication();
		today_money = (TextView) findViewById(R.id.today_money);
		month_money = (TextView) findViewById(R.id.month_money);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Calendar c = Calendar.getInstance();
		String Y = String.valueOf(c.get(Calendar.YEAR));
		// Calendar months count from 0, so month index 2 becomes "03", and the day is padded the
		// same way, so day 5 becomes "05". The month request below sends its month unpadded
		// instead, so the same index goes out as 3.
		String M = String.format("%02d", c.get(Calendar.MONTH) + 1);
		String D = String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
		HttpUtils http = new HttpUtils();
		// 同查看账单(See_Day_Bill_Activity)的日账单
		http.send(HttpRequest.HttpMethod.GET, "http://pay.example/Wxpay/Index/daymaney" + "/Y/" + Y + "/M/" + M + "/D/" + D
				+ "/shop_id/" + ac.getShop_id() + "/zileiid/" + ac.getZileiid(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null or empty body is skipped, leaving today's figure unchanged.
				if (responseInfo.result != null && !responseInfo.result.equals("")) {
					Data_zhangdan resultObj = JsonUtil.json2Bean(responseInfo.result, new TypeToken<Data_zhangdan>() {
					});
					if (resultObj != null) {
						// Only the day's total is taken from the bill.
						today_money.setText(resultObj.getZong_money() + "");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		// 同账单(Bill_Activity)的月账单
		http.send(HttpRequest.HttpMethod.GET, "http://fwc.pay.example/Wxpay/Index/monthsManey/" + "/page/1/num/1000/Y/"
				+ c.get(Calendar.YEAR) + "/M/" + (c.get(Calendar.MONTH) + 1) + "/shop_id/" + ac.getShop_id() + "/zileiid/"
				+ ac.getZileiid(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null && !responseInfo.result.equals("")) {
					Zhangdan resultObj = JsonUtil.json2Bean(responseInfo.result, new TypeToken<Zhangdan>() {
					});
					if (resultObj != null) {
						// Only the month's total is taken from the bill.
						month_money.setText(resultObj.getMoney() + "");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

}

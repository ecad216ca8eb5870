/*
 * Shows one payment bill and prints paper receipts for it on a shared printer. onCreate reads the
 * bill id, channel code and item name from the launching Intent. The channel code ("1" or "2")
 * picks which order-query HTTP GET runs, and its JSON reply is parsed into a completion bean that
 * fills the six detail views. The two print buttons open PrintSettingActivity when
 * MainActivity_xin.pl is not in state 3. Otherwise they print a merchant or cardholder stub built
 * from that same bean, so a stub can only be printed after the query has answered.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.Payment_Completion;
import com.zbar.lib.bean.WeiXin_Payment_Completion;
import com.zbar.lib.tools.JsonUtil;
import com.zbar.lib.yijiepay.R;
import com.zkc.helper.printer.BarcodeCreater;
import com.zkc.helper.printer.PrintService;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 账单详情
 * 
 */
public class Bill_Details_Activity extends Activity implements View.OnClickListener {

	/**
	 * Set only by the channel "1" query callback. It stays null until a non-empty reply arrives,
	 * and onClick checks that before printing.
	 */
	private Payment_Completion mPayment_Completion;
	/**
	 * Set only by the channel "2" query callback. It stays null until a non-empty reply arrives,
	 * and onClick checks that before printing.
	 */
	private WeiXin_Payment_Completion mWeiXin_Payment_Completion;
	private TextView trading_status;
	private TextView money;
	private TextView mingcheng;
	private TextView data;
	private TextView dingdan;
	private TextView pay_name;

	private Button pay_sh_dy;
	private Button pay_dy;
	/**
	 * Order key from the BILL_ID extra. It is appended to the query URL of either channel.
	 */
	private String bill_id;
	/**
	 * Channel code from the BILL_NAME extra. Only "1" and "2" start a query; any other value
	 * leaves both beans null, so nothing is shown or printed.
	 */
	private String bill_name;
	/**
	 * Item name from the BILL_XM extra. Channel "2" shows and prints it in place of a field from
	 * the reply.
	 */
	private String bill_xm;
	/**
	 * Application object cast to AppContext. It supplies the login name and shop id used in the
	 * channel "2" query URL and on every stub.
	 */
	AppContext ac;
	/**
	 * Used only for getDeviceId, which is printed as the terminal number on every stub.
	 */
	TelephonyManager tm;

	/**
	 * Built by Erweima and printed by its timer task. While it is null, that task prints nothing.
	 */
	private Bitmap btMap =null;

	private TextView head_black;
	private TextView head_title;
	private TextView right_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ac = (AppContext) getApplication();
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The query starts before the layout exists. Its callbacks write into the TextView fields,
		// which initView assigns at the end of this method.
		getIntentData();
		// Must precede setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.zbar.lib.yijiepay.R.layout.activity_bill_details);
		initView();
	}

	/**
	 * Binds the six detail views and the header. The back header only finishes the activity, while
	 * right_title and both print buttons route their clicks to onClick.
	 */
	private void initView() {
		trading_status = (TextView) findViewById(R.id.trading_status);
		money = (TextView) findViewById(R.id.money);
		mingcheng = (TextView) findViewById(R.id.mingcheng);
		data = (TextView) findViewById(R.id.data);
		dingdan = (TextView) findViewById(R.id.dingdan);
		pay_name = (TextView) findViewById(R.id.pay_name);

		// 右侧标题
				right_title = (TextView) findViewById(R.id.right_title);
				right_title.setOnClickListener(this);
				
				//头部返回按钮
				head_black = (TextView) findViewById(R.id.head_black);
				head_black.setVisibility(View.VISIBLE);
				head_black.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				//头部中间
				head_title = (TextView) findViewById(R.id.head_title);
				head_title.setText("账单详情");
				
		pay_dy = (Button) findViewById(R.id.pay_dy);
		pay_dy.setOnClickListener(this);

		pay_sh_dy = (Button) findViewById(R.id.pay_sh_dy);
		pay_sh_dy.setOnClickListener(this);
	}

	/**
	 * The launching Intent must carry these extras. With no extras or no BILL_NAME, the equals
	 * call throws NullPointerException.
	 */
	private void getIntentData() {
		Bundle bundle = this.getIntent().getExtras();
		bill_id = bundle.getString("BILL_ID");
		bill_name = bundle.getString("BILL_NAME");
		bill_xm = bundle.getString("BILL_XM");

		if(bill_name.equals("1")){
			Log.i("zhangsan", "支付宝");
			getData();
		}else if(bill_name.equals("2")){
			Log.i("zhangsan", "微信");
			getData_WeiXin();
		}
	}

	/**
	 * Channel "1" query: bill_id is appended to the URL path. A non-empty body is parsed by
	 * JsonUtil into Payment_Completion and displayed. An empty body or a failure only logs, which
	 * leaves the views unfilled and the bean null.
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"http://zfb.pay-api.example/Api/Shop/zfb_order/id/" + bill_id,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.d("onLoading()");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null
								&& !responseInfo.result.equals("")) {
							mPayment_Completion = JsonUtil.json2Bean(
									responseInfo.result,
									new TypeToken<Payment_Completion>() {
									});
							Complete_Execution();
						}
					}

					@Override
					public void onStart() {
						LogUtils.d("onStart()");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure()");
					}
				});
	}

	/**
	 * Copies reply fields into the views. The "" + prefix turns every value into text, and a null
	 * field shows as "null".
	 */
	private void Complete_Execution() {
		trading_status.setText("" + mPayment_Completion.getResult_code());
		money.setText("" + mPayment_Completion.getOrder_total());
		mingcheng.setText("名称：" + mPayment_Completion.getSubject());
		data.setText("" + mPayment_Completion.getCreate_time());
		dingdan.setText("" + mPayment_Completion.getOrder_merchant_code());
		pay_name.setText("支付宝");
	}

	/**
	 * cash_fee is parsed as a number and divided by 100, so "1250" shows as 12.5 and "100" as 1.0.
	 * A non-numeric value throws NumberFormatException. The item name comes from bill_xm, not from
	 * the reply.
	 */
	private void WeiXin_Complete_Execution() {
		trading_status.setText("" + mWeiXin_Payment_Completion.getResult_code());
		Double money1=Double.parseDouble(mWeiXin_Payment_Completion.getCash_fee());
		double money2=money1/100;
		money.setText("" +money2);
		mingcheng.setText("名称：" + bill_xm);
		data.setText("" + mWeiXin_Payment_Completion.getTime_end());
		dingdan.setText("" + mWeiXin_Payment_Completion.getTransaction_id());
		pay_name.setText("微信");
	}

	/**
	 * Channel "2" query: bill_id goes into out_trade_no and the AppContext shop id into shop_id.
	 * As in getData, only a non-empty body sets mWeiXin_Payment_Completion and fills the views; a
	 * failure only logs.
	 */
	private void getData_WeiXin() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"http://fwc.pay-api.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no=" + bill_id + "&shop_id="+ac.getShop_id()+"",
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Logs the full request URL each time loading progress is reported.
						Log.i("zhangsan",
								"接口==http://fwc.pay-api.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no="
										+ bill_id + "&shop_id=" + ac.getShop_id());
						LogUtils.d("onLoading()"
								+ "http://fwc.pay-api.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no="
								+ bill_id + "&shop_id=" + ac.getShop_id());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null
								&& !responseInfo.result.equals("")) {
							mWeiXin_Payment_Completion = JsonUtil
									.json2Bean(
											responseInfo.result,
											new TypeToken<WeiXin_Payment_Completion>() {
											});
							WeiXin_Complete_Execution();
						}
					}

					@Override
					public void onStart() {
						LogUtils.d("onStart()");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure()");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Both print buttons follow one rule. If the printer is not in state 3, they open
		// PrintSettingActivity for a result. Otherwise they print the stub for the current
		// channel, and only once that channel's bean is filled.
		switch (v.getId()) {
		case R.id.pay_sh_dy:
			// 商户存根；状态 3 表示打印机已连接
			if (MainActivity_xin.pl.getState() != 3) {
				Intent intent = new Intent();
				intent.setClass(Bill_Details_Activity.this, PrintSettingActivity.class);
	    		startActivityForResult(intent, 0);
			} else {
				// nothing to print until the order query has answered
				if (bill_name.equals("1") && mPayment_Completion != null) {
					merchantStub();
				}else if (bill_name.equals("2") && mWeiXin_Payment_Completion != null) {
					merchantStub_weixin();
				}
			}
			break;
		case R.id.pay_dy:
			// 持卡人存根
			if (MainActivity_xin.pl.getState() != 3) {
				Intent intent = new Intent();
				intent.setClass(Bill_Details_Activity.this, PrintSettingActivity.class);
	    		startActivityForResult(intent, 0);
			} else {
				if (bill_name.equals("1") && mPayment_Completion != null) {
					cardholderStub();
				}else if (bill_name.equals("2") && mWeiXin_Payment_Completion != null) {
					cardholderStub_weixin();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the printer menu whose scan and disconnect items are handled below.
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// For scan, a printer not in state 3 opens PrintSettingActivity, and a connected one only
		// shows a toast. Disconnect drops the shared printer connection. Returning false for any
		// other item leaves it to default handling.
		boolean retValue = true;
		switch (item.getItemId()) {
		case R.id.scan:
			if (MainActivity_xin.pl.getState() != 3) {
				Intent intent = new Intent();
				intent.setClass(Bill_Details_Activity.this, PrintSettingActivity.class);
	    		startActivityForResult(intent, 0);
			} else {
				Toast.makeText(this, "已连接打印机", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.disconnect:
			MainActivity_xin.pl.disconnect();
			break;
		default:
			retValue = false;
			break;
		}
		return retValue;
	}

	/**
	 * 消费者存根
	 */
	private void cardholderStub() {
		// Each piece of text is sent to the shared printer in order, ending with \r. The
		// item-number and item labels have no \r, so their values print on the same line.
		// mPayment_Completion is read without a null check, so callers must first confirm the
		// reply has arrived, as onClick does.
		MainActivity_xin.pl.printText("签购单 \r");
		MainActivity_xin.pl.printText("--------------------------------\r");
		MainActivity_xin.pl.printText("消费者存根（CARDHOOLDER COPY）\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(ac.getLoginName()+"\r");
		MainActivity_xin.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity_xin.pl.printText(mPayment_Completion
				.getMerchant_name().toString() + "\r");
		MainActivity_xin.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(tm.getDeviceId()+"\r");
		MainActivity_xin.pl.printText("操作员号（OPERATOR NO）: \r");
		// The operator number is always the literal 01.
		MainActivity_xin.pl.printText("01\r");
		MainActivity_xin.pl.printText("交易号：\r");
		MainActivity_xin.pl.printText(mPayment_Completion.getOrder_zfb_code()
				+ "\r");
		MainActivity_xin.pl.printText("交易类型（TXN.TYPE）:\r");
		MainActivity_xin.pl.printText("支付宝支付\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("项目编号：");
		MainActivity_xin.pl.printText(mPayment_Completion.getXiangmubiaohao()
				.toString() + "\r");
		MainActivity_xin.pl.printText("支付项目：");
		MainActivity_xin.pl.printText(mPayment_Completion.getSubject() + "\r");
		MainActivity_xin.pl.printText("合计金额：\r");
		MainActivity_xin.pl.printText("     RMB:"
				+ mPayment_Completion.getOrder_total() + "\r");
		MainActivity_xin.pl.printText("日期/时间:\r");
		MainActivity_xin.pl.printText(mPayment_Completion.getGmt_payment()
				+ "\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("备注：\r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
	}

	/**
	 * 商家存根
	 */
	private void merchantStub() {
		// Prints the same fields in the same order as cardholderStub. Only the copy title and the
		// closing signature line differ, so any field change must be made in both methods.
		MainActivity_xin.pl.printText("签购单  \r");
		MainActivity_xin.pl.printText("--------------------------------\r");
		MainActivity_xin.pl.printText("商户存根（CARDHOOLDER COPY）\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(ac.getLoginName()+"\r");
		MainActivity_xin.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity_xin.pl.printText(mPayment_Completion
				.getMerchant_name().toString() + "\r");
		MainActivity_xin.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(tm.getDeviceId()+"\r");
		MainActivity_xin.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity_xin.pl.printText("01\r");
		MainActivity_xin.pl.printText("交易号：\r");
		MainActivity_xin.pl.printText(mPayment_Completion.getOrder_zfb_code()
				+ "\r");
		MainActivity_xin.pl.printText("交易类型（TXN.TYPE）:\r");
		MainActivity_xin.pl.printText("支付宝支付\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("项目编号：");
		MainActivity_xin.pl.printText(mPayment_Completion.getXiangmubiaohao()
				.toString() + "\r");
		MainActivity_xin.pl.printText("支付项目：");
		MainActivity_xin.pl.printText(mPayment_Completion.getSubject() + "\r");
		MainActivity_xin.pl.printText("合计金额：\r");
		MainActivity_xin.pl.printText("     RMB:"
				+ mPayment_Completion.getOrder_total() + "\r");
		MainActivity_xin.pl.printText("日期/时间:\r");
		MainActivity_xin.pl.printText(mPayment_Completion.getGmt_payment()
				+ "\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("客户签名：\r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
	}

	/**
	 * 消费者存根
	 */
	private void cardholderStub_weixin() {
		// Channel "2" cardholder receipt. The merchant number is a fixed prefix plus the shop id,
		// the transaction number is the reply's out_trade_no, and the item number is always 001.
		// The item is bill_xm.
		MainActivity_xin.pl.printText("签购单 \r");
		MainActivity_xin.pl.printText("--------------------------------\r");
		MainActivity_xin.pl.printText("消费者存根（CARDHOOLDER COPY）\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(ac.getLoginName()+"\r");
		MainActivity_xin.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity_xin.pl.printText("YY2015"+ac.getShop_id()+"\r");
		MainActivity_xin.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(tm.getDeviceId()+"\r");
		MainActivity_xin.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity_xin.pl.printText("01\r");
		MainActivity_xin.pl.printText("交易号：\r");
		MainActivity_xin.pl.printText(mWeiXin_Payment_Completion.getOut_trade_no()+ "\r");
		MainActivity_xin.pl.printText("交易类型（TXN.TYPE）:\r");
		MainActivity_xin.pl.printText("微信支付\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");

		MainActivity_xin.pl.printText("项目编号：");
		MainActivity_xin.pl.printText("001"+"\r");
		
		MainActivity_xin.pl.printText("支付项目：");
		MainActivity_xin.pl.printText(bill_xm + "\r");
		MainActivity_xin.pl.printText("合计金额：\r");
		// Same amount conversion as WeiXin_Complete_Execution: a cash_fee of "2000" prints
		// RMB:20.0.
		Double cash_fee2=Double.parseDouble(mWeiXin_Payment_Completion.getCash_fee());
		double cash_fee3=cash_fee2/100;
		MainActivity_xin.pl.printText("     RMB:"+cash_fee3+ "\r");
		MainActivity_xin.pl.printText("日期/时间:\r");
		MainActivity_xin.pl.printText(mWeiXin_Payment_Completion.getTime_end()
				+ "\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("备注：\r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
	}

	/**
	 * 商家存根
	 */
	private void merchantStub_weixin() {
		// Same content as cardholderStub_weixin apart from the copy title and the closing
		// signature line. Each method parses cash_fee on its own, so a change to the amount format
		// must be made in both.
		MainActivity_xin.pl.printText("签购单 \r");
		MainActivity_xin.pl.printText("--------------------------------\r");
		MainActivity_xin.pl.printText("商户存根（CARDHOOLDER COPY）\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(ac.getLoginName()+"\r");
		MainActivity_xin.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity_xin.pl.printText("YY2015"+ac.getShop_id()+"\r");
		MainActivity_xin.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(tm.getDeviceId()+"\r");
		MainActivity_xin.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity_xin.pl.printText("01\r");
		MainActivity_xin.pl.printText("交易号：\r");
		MainActivity_xin.pl.printText(mWeiXin_Payment_Completion.getOut_trade_no()+ "\r");
		MainActivity_xin.pl.printText("交易类型（TXN.TYPE）:\r");
		MainActivity_xin.pl.printText("微信支付\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("项目编号：");
		MainActivity_xin.pl.printText("001"+"\r");
		
		MainActivity_xin.pl.printText("支付项目：");
		MainActivity_xin.pl.printText(bill_xm + "\r");
		MainActivity_xin.pl.printText("合计金额：\r");
		Double cash_fee2=Double.parseDouble(mWeiXin_Payment_Completion.getCash_fee());
		double cash_fee3=cash_fee2/100;
		MainActivity_xin.pl.printText("     RMB:"+cash_fee3+ "\r");
		MainActivity_xin.pl.printText("日期/时间:\r");
		MainActivity_xin.pl.printText(mWeiXin_Payment_Completion.getTime_end()
				+ "\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("客户签名：\r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
	}



	/**
	 * Encodes a fixed text as a square 2D barcode, PrintService.imageWidth*4 pixels on each side.
	 * It then schedules one print of the image on a Timer thread, which calls the shared printer
	 * off the UI thread.
	 */
	private void Erweima(){
		//二维码
				String msg = "示例科技3g";
				
				
				if(msg.length() > 0){
					try {
						// Decodes the UTF-8 bytes again with the platform default charset before
						// encoding.
						msg = new String(msg.getBytes("utf8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					btMap = BarcodeCreater.encode2dAsBitmap(msg,
							PrintService.imageWidth*4,PrintService.imageWidth*4, 2);
				}
				Timer time = new Timer();
				TimerTask task = new TimerTask(){
					 public void run() {
						 // Prints nothing if encoding produced no bitmap.
						 if(btMap != null){
							 MainActivity_xin.pl.printImage(btMap);
					 }
				 }
				};time.schedule(task, 2000);//2秒后打印图像
	}
	
	
	
	
	
}

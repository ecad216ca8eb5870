/*
 * Runs the payment screen for one scanned order: it reads the scanned code, amount, item name,
 * item id and channel from the launching Intent, posts a charge request for either the ALIPAY or
 * WEINXINPAY channel, and then queries that order's status and shows it. The charge reply arrives
 * in responseSuccess, which stores the order id and a state in fields and calls getIntentData.
 * That method chooses a status query, getData for ALIPAY or getData_WeiXin for WEINXINPAY, and
 * both queries redraw the result views. The pay button either repeats the query or closes the
 * screen, depending on isJudge. Once a payment is shown as successful, the two receipt buttons
 * print cardholder or merchant slips through the printer held in MainActivity_xin.pl.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zbar.lib.app.ActivityManager;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.Payment_Completion;
import com.zbar.lib.net.Constants;
import com.zbar.lib.net.DataRequest;
import com.zbar.lib.net.DataRequestListener;
import com.zbar.lib.tools.JsonUtil;
import com.zbar.lib.yijiepay.R;
import com.zkc.helper.printer.BarcodeCreater;
import com.zkc.helper.printer.PrintService;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own DataRequestListener for the charge request and as the click listener for the
 * back and receipt buttons, so all of these events arrive on this one instance.
 */
public class Pay_Activity extends Activity implements Constants,
		DataRequestListener,OnClickListener {
	/**
	 * Application object, cast in onCreate, that supplies the shop id, the operator value from
	 * getZileiid and the name printed on receipts.
	 */
	AppContext ac;

	private TextView pay_jfqd, pay_ddh;

	private TextView head_black;

	/**
	 * These constants are the extras keys read in getIntentData2. PAY_ID, PAY_STATUS and PAY_ERROR
	 * are declared here but are not read anywhere in this class.
	 */
	public static final String PAY_QR_code = "ST_PAY_QR_code";

	public static final String PAY_MONEY = "ST_PAY_MONEY";

	public static final String PAY_NAME = "ST_PAY_NAME";

	public static final String PAY_CHANNEL = "ST_PAY_CHANNEL";

	public static final String PAY_NAM_ID = "ST_PAY_NAME_ID";

	public static final String PAY_ID = "PAY_ID";

	public static final String PAY_STATUS = "PAY_STATUS";

	public static final String PAY_ERROR = "PAY_ERROR";

	// 存储 说明付款的类型 从哪里跳转过来
	private String pay_show_img = null;

	/**
	 * The scanned payment code. It is sent as WIDdynamic_id for ALIPAY and as auth_code for
	 * WeChat.
	 */
	private String pay_qr_codey;

	private String pay_money;

	private String pay_name, pay_channel;

	/**
	 * The order id that the status queries use. For ALIPAY it is the "rs" field of the charge
	 * reply, and for WeChat it is the reply's out_trade_no.
	 */
	private String pay_str_id;

	/**
	 * pay_str_error holds the reply's "error" text for ALIPAY but holds the item name for WeChat,
	 * and the WeChat screens and slips print it as the item. pay_str_stat is set to "PWD" while
	 * the customer is still entering a password, and to "0" otherwise.
	 */
	private String pay_str_status, pay_str_error, pay_str_stat;

	/**
	 * name_id is a copy of pay_name_id made once the charge reply arrives, and it is printed as
	 * the project number on every slip.
	 */
	private String pay_name_id, name_id;

	private ImageView pay_img, pay_img_results;

	private TextView pay_mes_results, pay_date_results, pay_money_results,
			pay_project_results;
	private Button pay;

	String pay_id;

	/**
	 * The parsed ALIPAY status reply. It stays null until getData succeeds, so the ALIPAY slips
	 * and Complete_Execution rely on at least one successful query.
	 */
	private Payment_Completion mPayment_Completion;

	private TextView head_title;

	// 打印
	TelephonyManager tm;

	private TextView cardholder_d, merchant_p;

	/**
	 * The fields with the _1 suffix, together with out_trade_no, are filled only by a WeChat
	 * status query that reports SUCCESS. Until then the WeChat slips print the text "null" for
	 * them.
	 */
	String out_trade_no_1 = null;

	String time_end_1 = null;

	String total_fee_1 = null;

	String total_fee = null;

	String out_trade_no = null;

	String time_end = null;

	private RelativeLayout rl_show;

	private TextView title_show_1, right_title;

	/**
	 * Becomes true only after a status is drawn as a successful trade. While it is true the pay
	 * button closes the screen; while it is false the button runs the status query again.
	 */
	private boolean isJudge = false;

	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registering with ActivityManager lets code elsewhere in the app reach or close this
		// screen along with the others.
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_two);
		ac = (AppContext) getApplication();

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// initView must run before getIntentData2, since that method shows rl_show and may start a
		// request whose callbacks use the views.
		initView();
		getIntentData2();
	}

	// 获取上一页面传递过来的数据
	private void getIntentData2() {
		// getExtras() returns null when the Intent carries no extras, and pay_channel.equals below
		// throws if no channel was sent. The launching screen must therefore always supply these
		// keys.
		Bundle bundle = this.getIntent().getExtras();

		pay_qr_codey = bundle.getString(PAY_QR_code);
		pay_money = bundle.getString(PAY_MONEY);
		pay_name = bundle.getString(PAY_NAME);
		pay_channel = bundle.getString(PAY_CHANNEL);
		pay_name_id = bundle.getString(PAY_NAM_ID);
		// rl_show is the loading overlay. It stays visible until the charge reply arrives, and it
		// is never hidden if the channel matches neither value below.
		rl_show.setVisibility(View.VISIBLE);
		if (pay_channel.equals("ALIPAY")) {
			requestMakeAppoint();
		} else if (pay_channel.equals("WEINXINPAY")) {
			requestMakeAppointweixin();
		}

	}

	/**
	 * 微信 支付
	 */
	private void requestMakeAppointweixin() {
		Log.i("PayDebug", "执行 微信 支付");
		// The WeChat charge takes the scanned code as auth_code and the amount exactly as it came
		// in the extras, plus the shop and operator values from AppContext.
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth_code", pay_qr_codey);
		params.put("total_fee", pay_money);
		params.put("shop_id", ac.getShop_id());
		params.put("body", pay_name);
		params.put("zileiid", ac.getZileiid());
		// Both channels use request code 10003, so responseSuccess tells them apart by pay_channel
		// and not by requestCode.
		DataRequest.create(this)
				.setUrl("http://wx-pay.example/WxpayAPI_php_v32/example/micropay.php")
				.setMethod("post").setRequestCode(10003)
				.setParameters(params).setCallback(this).excute();
	}

	/**
	 * 支付宝支付
	 */
	private void requestMakeAppoint() {
		Log.i("PayDebug", "执行  支付宝 ");
		// The ALIPAY charge sends the same data under the WID-prefixed field names that this
		// endpoint reads.
		Map<String, String> params = new HashMap<String, String>();
		params.put("WIDtotal_fee", pay_money);
		params.put("WIDdynamic_id", pay_qr_codey);
		params.put("subject", pay_name);
		params.put("shop_id", ac.getShop_id());
		params.put("zileiid", ac.getZileiid());
		DataRequest.create(this).setUrl("http://shop-pay.example/Api/Shop/index")
				.setMethod("post").setRequestCode(10003)
				.setParameters(params).setCallback(this).excute();
	}

	/**
	 * Handles the charge reply for both channels. Only the ALIPAY branch looks at the status
	 * argument; the WeChat branch decides entirely from the JSON body.
	 */
	@Override
	public void responseSuccess(int status, int requestCode, String result,
			String cacheUrl) {
		// The overlay is hidden before parsing, so it goes away even when the body cannot be
		// parsed.
		rl_show.setVisibility(View.GONE);
		JSONObject obj = new JSONObject();

		if (pay_channel.equals("ALIPAY")) {
			Log.i("PayDebug", "result=" + result);

			String rs = null, status_1 = null, error_1 = null;

			try {
				// If any getString call throws, the fields read after it stay null, and in that
				// case the branch below still proceeds with whatever was read.
				obj = new JSONObject(result);
				error_1 = obj.getString("error");
				status_1 = obj.getString("status");
				rs = obj.getString("rs");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A status of 1 is shown as an order failure and closes the screen. Every other value,
			// for example 0 or 2, sets the ALIPAY fields and goes on to query the order.
			if (status != 1) {
				pay_show_img = "ALIPAY";// 付款方式为支付宝
				pay_str_id = rs;
				pay_str_status = status_1;
				pay_str_error = error_1;
				name_id = pay_name_id;
				getIntentData();
			} else {
				Toast.makeText(Pay_Activity.this, "下单失败", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		} else if (pay_channel.equals("WEINXINPAY")) {
			Log.i("PayDebug", "" + result);

			// This local out_trade_no_1 hides the field of the same name, so the charge reply
			// never fills that field. Only the later status query writes it.
			String err_code = null, return_code = null, result_code = null, out_trade_no_1 = null, return_msg = null;
			try {
				obj = new JSONObject(result);
				err_code = obj.optString("err_code");// a paid order's reply may carry no err_code
				return_code = obj.getString("return_code");
				result_code = obj.getString("result_code");
				out_trade_no_1 = obj.getString("out_trade_no");
				return_msg = obj.getString("return_msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing failed, err_code is still null here. The equals call then throws, the
			// empty catch swallows the exception, and execution continues to the checks below.
			try {
				if (err_code.equals("NO")) {
					com.zbar.lib.tools.T.showShort(this, "此二维码错误");
					finish();
					return;
				}
			} catch (Exception e) {

			}

			// optString returns "" for a missing key, so a reply with no err_code still enters
			// this block. Only a body that failed to parse leaves err_code null, and that case
			// shows nothing further.
			if (err_code != null && err_code.length() >= 0) {
				// USERPAYING means the customer still has to confirm with a password. This sets
				// the "PWD" state, which draws the waiting screen without querying.
				if (err_code.equals("USERPAYING")) {
					pay_show_img = "WEINXINPAY";
					pay_str_id = out_trade_no_1;
					pay_str_status = return_msg;
					pay_str_error = pay_name;
					name_id = pay_name_id;
					pay_str_stat = "PWD";
					getIntentData();
				} else if (out_trade_no_1 == null) {
					Toast.makeText(Pay_Activity.this, "下单失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Any other err_code, including the empty one from a reply without the key, is
					// treated as a placed order and queried through getData_WeiXin with state "0".
					pay_show_img = "WEINXINPAY";
					pay_str_id = out_trade_no_1;
					pay_str_status = return_msg;
					pay_str_error = pay_name;
					name_id = pay_name_id;
					pay_str_stat = "0";
					getIntentData();
				}
			}
		}

	}

	/**
	 * A failed charge request shows the server text in a toast and closes the screen, so nothing
	 * is retried here.
	 */
	@Override
	public void responseFail(int status, int requestCode, String result) {
		Toast.makeText(Pay_Activity.this, "下单失败" + result, Toast.LENGTH_SHORT)
				.show();
		finish();
	}

	// 根据付款方式展示订单状态
	private void getIntentData() {

		// pay_show_img must already be set by responseSuccess. A null value would throw here.
		if (pay_show_img.equals("ALIPAY")) {
			pay_img.setBackgroundResource(R.drawable.jieguo_zhi);
			getData();
		}
		if (pay_show_img.equals("WEINXINPAY")) {
			pay_img.setBackgroundResource(R.drawable.jieguo_w);
			// In the PWD state nothing is queried yet. The screen is drawn as waiting and the
			// receipt buttons are hidden and disabled until a later query reports SUCCESS.
			if (pay_str_stat.equals("PWD")) {
				isJudge = false;
				pay_money_results.setText("" + pay_money);
				pay_project_results.setText("" + pay_str_error);
				pay_mes_results.setTextColor(0xFFFFFFFF);
				pay_mes_results.setText("请客户输入密码");
				cardholder_d.setBackgroundResource(R.drawable.pay_line);
				cardholder_d.setClickable(false);
				merchant_p.setBackgroundResource(R.drawable.pay_line);
				merchant_p.setClickable(false);
				pay_img_results.setBackgroundResource(R.drawable.pay_zfz);
				pay.setBackgroundResource(R.drawable.selector_pay_wait);
				ll.setBackgroundResource(R.drawable.pay_wait_bg);

				merchant_p.setVisibility(View.GONE);
				cardholder_d.setVisibility(View.GONE);
				title_show_1.setText("请注意!");
				pay.setText("刷新订单状态");

				pay_ddh.setText("微信");
			} else {
				getData_WeiXin();

				ll.setBackgroundResource(R.drawable.pay_bg);
				merchant_p.setVisibility(View.VISIBLE);
				cardholder_d.setVisibility(View.VISIBLE);
				merchant_p.setClickable(true);
				title_show_1.setText("恭喜您!");
				pay.setText("确定");
			}
			pay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getData_WeiXin();
				}
			});
		}

		// setOnClickListener keeps only the last listener given, so this one decides what the
		// button does for both channels. When isJudge is true it closes the screen; otherwise it
		// repeats the status query for the channel and shows the loading dialog.
		pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isJudge) {
					finish();
				} else {
					if (pay_show_img.equals("ALIPAY")) {
						pay_img.setBackgroundResource(R.drawable.jieguo_zhi);
						getData();
					}
					if (pay_show_img.equals("WEINXINPAY")) {
						pay_img.setBackgroundResource(R.drawable.jieguo_w);
						getData_WeiXin();
					}
					// The dialog is created after the request starts, but the request's callbacks
					// run later on the main thread, so mDialog is already assigned when they try
					// to dismiss it.
					showRoundProcessDialog(Pay_Activity.this,
							R.layout.loading_process_dialog_anim);

				}
			}
		});

	}

	/**
	 * Binds every view once. The back button and both receipt buttons send their clicks to this
	 * Activity's onClick.
	 */
	private void initView() {
		rl_show = (RelativeLayout) findViewById(R.id.rl_show);
		head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(this);
		pay_img = (ImageView) findViewById(R.id.pay_img);
		pay_img_results = (ImageView) findViewById(R.id.pay_img_results);
		pay_mes_results = (TextView) findViewById(R.id.pay_mes_results);
		pay_money_results = (TextView) findViewById(R.id.pay_money_results);
		pay_project_results = (TextView) findViewById(R.id.pay_project_results);
		pay_date_results = (TextView) findViewById(R.id.pay_date_results);
		pay = (Button) findViewById(R.id.pay);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("订单详情");

		cardholder_d = (TextView) findViewById(R.id.cardholder_d);
		cardholder_d.setOnClickListener(this);
		merchant_p = (TextView) findViewById(R.id.merchant_p);
		merchant_p.setOnClickListener(this);

		title_show_1 = (TextView) findViewById(R.id.title_show_1);
		ll = (LinearLayout) findViewById(R.id.ll);
		pay_ddh = (TextView) findViewById(R.id.pay_ddh);
		pay_jfqd = (TextView) findViewById(R.id.pay_jfqd);
	}


	/**
	 * The loading dialog shared by both status queries. Each callback dismisses it, and it is
	 * replaced each time showRoundProcessDialog runs.
	 */
	private Dialog mDialog;
	// 获取数据
	private void getData() {
		HttpUtils http = new HttpUtils();
		// The ALIPAY status query puts the order id and shop id into the path. It ends with five
		// random characters so that repeated queries for one order never send the same URL.
		http.send(HttpRequest.HttpMethod.GET,
				"http://shop-pay.example/Api/Shop/zfb_order/id/" + pay_str_id
				+ "/getShop_id/" + ac.getShop_id()
				+ "/sjs/" + getRandomString(5),
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.i("PayDebug",
								"http://shop-pay.example/Api/Shop/zfb_order/id/"
								+ pay_str_id
								+ "/getShop_id/"
								+ ac.getShop_id()
								+ "/sjs/"
								+ getRandomString(5));

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An empty or null body is ignored, and in that case the loading dialog
						// also stays open.
						if (responseInfo.result != null
								&& !responseInfo.result.equals("")) {
							// A body that does not fit Payment_Completion leaves
							// mPayment_Completion in whatever state json2Bean returns, and
							// Complete_Execution then reads from it directly.
							mPayment_Completion = JsonUtil.json2Bean(
									responseInfo.result,
									new TypeToken<Payment_Completion>() {
									});
							if (mDialog != null) {
								mDialog.dismiss();
							}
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
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

				});
	}

	/**
	 * Draws an ALIPAY status reply. The status string picks one of five displays, and only status
	 * "1" sets isJudge, which is what enables the receipt buttons.
	 */
	private void Complete_Execution() {
		pay_money_results.setText(mPayment_Completion.getOrder_total());
		pay_project_results.setText(mPayment_Completion.getSubject());
		pay_date_results.setText(mPayment_Completion.getGmt_payment());

		// Integer.parseInt throws NumberFormatException when the status is not a whole number, for
		// example "" or null. That happens before any of the branches below get to run.
		int status_int = Integer.parseInt(mPayment_Completion.getStatus());
		String result_code = mPayment_Completion.getResult_code();
		String status = mPayment_Completion.getStatus();

		pay_ddh.setText(""
				+ mPayment_Completion.getOrder_zfb_code());
		pay_jfqd.setText("支付宝");
		// Status "0" is drawn as an order failure, with the receipt buttons hidden and not
		// clickable.
		if (status.equals("0")) {	
			isJudge=false;
			pay_mes_results.setText("下单失败");
			title_show_1.setText("请注意!");
			pay_img_results.setBackgroundResource(R.drawable.pay_error);
			cardholder_d.setBackgroundResource(R.drawable.pay_line);
			cardholder_d.setClickable(false);
			merchant_p.setBackgroundResource(R.drawable.pay_line);
			merchant_p.setClickable(false);
			ll.setBackgroundResource(R.drawable.pay_fail_bg);

			merchant_p.setVisibility(View.GONE);
			cardholder_d.setVisibility(View.GONE);

			rl_show.setVisibility(View.GONE);

		}else if ( status.equals("1")) {
			// Status "1" is the only success: the receipt buttons become visible and clickable,
			// and the pay button will now close the screen.
			isJudge=true;
			pay_mes_results.setText("交易成功");
			title_show_1.setText("恭喜您!");
			pay_img_results.setBackgroundResource(R.drawable.ic_dui_show);
			cardholder_d.setBackgroundResource(R.drawable.selector_pay);
			cardholder_d.setClickable(true);
			merchant_p.setBackgroundResource(R.drawable.selector_pay);
			merchant_p.setClickable(true);
			ll.setBackgroundResource(R.drawable.pay_bg);

			merchant_p.setVisibility(View.VISIBLE);
			cardholder_d.setVisibility(View.VISIBLE);
		} else if (status.equals("2")) {
			isJudge=false;
			pay_mes_results.setText("下单成功等待支付");
			title_show_1.setText("请等待...");
			pay_img_results.setBackgroundResource(R.drawable.pay_error);
			cardholder_d.setBackgroundResource(R.drawable.pay_line);
			cardholder_d.setClickable(false);
			merchant_p.setBackgroundResource(R.drawable.pay_line);
			merchant_p.setClickable(false);
			ll.setBackgroundResource(R.drawable.pay_wait_bg);
			pay.setBackgroundResource(R.drawable.selector_pay_wait);

			merchant_p.setVisibility(View.GONE);
			cardholder_d.setVisibility(View.GONE);

		} else if (status.equals("3")) {
			isJudge=false;
			pay_mes_results.setText("下单支付失败");
			title_show_1.setText("请注意!");
			pay_img_results.setBackgroundResource(R.drawable.pay_error);
			cardholder_d.setBackgroundResource(R.drawable.pay_line);
			cardholder_d.setClickable(false);
			merchant_p.setBackgroundResource(R.drawable.pay_line);
			merchant_p.setClickable(false);
			ll.setBackgroundResource(R.drawable.pay_fail_bg);

			merchant_p.setVisibility(View.GONE);
			cardholder_d.setVisibility(View.GONE);
		} else {
			isJudge=false;
			pay_mes_results.setText("处理结果未知");
			title_show_1.setText("请注意!");
			cardholder_d.setBackgroundResource(R.drawable.pay_line);
			cardholder_d.setClickable(false);
			merchant_p.setBackgroundResource(R.drawable.pay_line);
			merchant_p.setClickable(false);
			ll.setBackgroundResource(R.drawable.pay_fail_bg);

			merchant_p.setVisibility(View.GONE);
			cardholder_d.setVisibility(View.GONE);
		}
		// The button label follows isJudge. For example, status "2" leaves it false, so the button
		// reads as a refresh, and a tap runs getData again.
		if (isJudge) {
			pay.setText("确定");
		}else{
			pay.setText("刷新订单状态");
}
}

	@Override
	public void onClick(View v) {
		// Both receipt buttons print only when MainActivity_xin.pl.getState() returns 3. For any
		// other state they open PrintSettingActivity instead. The channel picks the ALIPAY or
		// WeChat slip layout.
		switch (v.getId()) {
		case R.id.cardholder_d:
			if (pay_show_img.equals("ALIPAY")) {
				if (MainActivity_xin.pl.getState() == 3) {
					cardholderStub();
				} else {
					Intent it = new Intent();
					it.setClass(this, PrintSettingActivity.class);
					startActivityForResult(it, 0);
				}
			}
			if (pay_show_img.equals("WEINXINPAY")) {
				if (MainActivity_xin.pl.getState() == 3) {
				cardholderStub_wx();
				} else {
					Intent it = new Intent();
					it.setClass(this, PrintSettingActivity.class);
					startActivityForResult(it, 0);
				}
			}
			break;
		case R.id.merchant_p:
			if (pay_show_img.equals("ALIPAY")) {
				if (MainActivity_xin.pl.getState() == 3) {
					merchantStub();
				} else {
					Intent it = new Intent();
					it.setClass(this, PrintSettingActivity.class);
					startActivityForResult(it, 0);
				}
			}

			if (pay_show_img.equals("WEINXINPAY")) {
				if (MainActivity_xin.pl.getState() == 3) {
					merchantStub_wx();
				} else {
					Intent it = new Intent();
					it.setClass(this, PrintSettingActivity.class);
					startActivityForResult(it, 0);
				}
			}
			break;
		case R.id.head_black:
			finish();
			break;
		}
	}

	/**
	 * Inflates R.menu.option_menu. Returning true makes the menu available.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);

		return true;
	}

	/**
	 * Prints the customer copy of an ALIPAY slip line by line. Every value comes from
	 * mPayment_Completion, apart from the shop name, device id and operator value. It is reached
	 * only when pay_show_img is ALIPAY, so the transaction type prints as ALIPAY.
	 */
	private void cardholderStub() {
		MainActivity_xin.pl.printText("签购单  \r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("消费者存根（CARDHOOLDER COPY）\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(ac.getDW_name() + "\r");
		MainActivity_xin.pl.printText("商户编号（MERCHANT NO）: \r");
		// The merchant-number line prints the value from getMerchant_name. The toString call
		// throws if that value is null.
		MainActivity_xin.pl.printText(mPayment_Completion.getMerchant_name()
				.toString() + "\r");
		MainActivity_xin.pl.printText("终端编号（MERCHANT NAME）: \r");
		// getDeviceId needs phone-state permission, and on recent Android versions it throws or
		// returns null for ordinary apps.
		MainActivity_xin.pl.printText(tm.getDeviceId() + "\r");
		MainActivity_xin.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity_xin.pl.printText(ac.getZileiid() + "\r");
		MainActivity_xin.pl.printText("交易号：\r");
		MainActivity_xin.pl.printText(mPayment_Completion.getOrder_zfb_code()
				+ "\r");
		MainActivity_xin.pl.printText("交易类型（TXN.TYPE）:\r");
		if (pay_show_img.equals("ALIPAY")) {
			MainActivity_xin.pl.printText("支付宝支付\r");
		}
		if (pay_show_img.equals("WEINXINPAY")) {
			MainActivity_xin.pl.printText("微信支付\r");
		}
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");

		MainActivity_xin.pl.printText("项目编号：");
		MainActivity_xin.pl.printText(name_id + "\r");
		MainActivity_xin.pl.printText("支付项目：");
		MainActivity_xin.pl.printText(mPayment_Completion.getSubject() + "\r");
		MainActivity_xin.pl.printText("合计金额：\r");
		MainActivity_xin.pl.printText("     RMB:" + mPayment_Completion.getOrder_total()
				+ "\r");
		MainActivity_xin.pl.printText("日期/时间:\r");
		MainActivity_xin.pl
				.printText(mPayment_Completion.getGmt_payment() + "\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("备注：\r");
	}

	/**
	 * Prints the merchant copy of an ALIPAY slip. It has the same fields as cardholderStub, and
	 * its footer leaves blank lines for the customer's signature in place of the remarks heading.
	 */
	private void merchantStub() {
		MainActivity_xin.pl.printText("签购单  \r");
		MainActivity_xin.pl.printText("--------------------------------\r");
		MainActivity_xin.pl.printText("商户存根（MERCHANT COPY）\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(ac.getDW_name() + "\r");
		MainActivity_xin.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity_xin.pl.printText(mPayment_Completion.getMerchant_name()
				.toString() + "\r");
		MainActivity_xin.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(tm.getDeviceId() + "\r");
		MainActivity_xin.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity_xin.pl.printText(ac.getZileiid() + "\r");
		MainActivity_xin.pl.printText("交易号：\r");
		MainActivity_xin.pl.printText(mPayment_Completion.getOrder_zfb_code()
				+ "\r");
		MainActivity_xin.pl.printText("交易类型（TXN.TYPE）:\r");
		if (pay_show_img.equals("ALIPAY")) {
			MainActivity_xin.pl.printText("支付宝支付\r");
		}
		if (pay_show_img.equals("WEINXINPAY")) {
			MainActivity_xin.pl.printText("微信支付\r");
		}
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");

		MainActivity_xin.pl.printText("项目编号：");
		MainActivity_xin.pl.printText(name_id + "\r");
		MainActivity_xin.pl.printText("支付项目：");
		MainActivity_xin.pl.printText(mPayment_Completion.getSubject() + "\r");
		MainActivity_xin.pl.printText("合计金额：\r");
		MainActivity_xin.pl.printText("     RMB:" + mPayment_Completion.getOrder_total()
				+ "\r");
		MainActivity_xin.pl.printText("日期/时间:\r");
		MainActivity_xin.pl
				.printText(mPayment_Completion.getGmt_payment() + "\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		// The blank lines after the signature label leave room to sign and feed the paper past the
		// tear edge.
		MainActivity_xin.pl.printText("客户签名：\r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
	}

	/**
	 * Prints the customer copy of a WeChat slip. Its values come from the fields filled by the
	 * WeChat status query, not from mPayment_Completion, which stays null on this channel.
	 */
	private void cardholderStub_wx() {
		MainActivity_xin.pl.printText("签购单  \r");
		MainActivity_xin.pl.printText("--------------------------------\r");

		MainActivity_xin.pl.printText("消费者存根（CARDHOOLDER COPY）\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(ac.getDW_name() + "\r");
		MainActivity_xin.pl.printText("商户编号（MERCHANT NO）: \r");
		// The merchant number printed for WeChat is the shop id with a fixed prefix.
		MainActivity_xin.pl.printText("YY2015" + ac.getShop_id() + "\r");
		MainActivity_xin.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(tm.getDeviceId() + "\r");
		MainActivity_xin.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity_xin.pl.printText(ac.getZileiid() + "\r");
		MainActivity_xin.pl.printText("交易号：\r");
		// out_trade_no, total_fee_1 and time_end_1 are set only when a query reports SUCCESS. The
		// buttons are clickable only after that, so they hold values by the time printing happens.
		MainActivity_xin.pl.printText(out_trade_no + "\r");
		MainActivity_xin.pl.printText("交易类型（TXN.TYPE）:\r");
		if (pay_show_img.equals("ALIPAY")) {
			MainActivity_xin.pl.printText("支付宝支付\r");
		}
		if (pay_show_img.equals("WEINXINPAY")) {
			MainActivity_xin.pl.printText("微信支付\r");
		}
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");

		MainActivity_xin.pl.printText("项目编号：");
		MainActivity_xin.pl.printText(name_id + "\r");
		MainActivity_xin.pl.printText("支付项目：");
		MainActivity_xin.pl.printText(pay_str_error + "\r");
		MainActivity_xin.pl.printText("合计金额：\r");
		MainActivity_xin.pl.printText("     RMB:" + total_fee_1 + "\r");
		MainActivity_xin.pl.printText("日期/时间:\r");
		MainActivity_xin.pl.printText(time_end_1 + "\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("备注：\r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("   \r");
	}

	/**
	 * Prints the merchant copy of a WeChat slip. It follows cardholderStub_wx with the signature
	 * footer, but its heading line is the cardholder-copy text.
	 */
	private void merchantStub_wx() {
		MainActivity_xin.pl.printText("签购单  \r");
		MainActivity_xin.pl.printText("--------------------------------\r");
		MainActivity_xin.pl.printText("商户存根（CARDHOOLDER COPY）\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("商户名称（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(ac.getDW_name() + "\r");
		MainActivity_xin.pl.printText("商户编号（MERCHANT NO）: \r");
		MainActivity_xin.pl.printText("YY2015" + ac.getShop_id() + "\r");
		MainActivity_xin.pl.printText("终端编号（MERCHANT NAME）: \r");
		MainActivity_xin.pl.printText(tm.getDeviceId() + "\r");
		MainActivity_xin.pl.printText("操作员号（OPERATOR NO）: \r");
		MainActivity_xin.pl.printText(ac.getZileiid() + "\r");
		MainActivity_xin.pl.printText("交易号：\r");
		MainActivity_xin.pl.printText(out_trade_no + "\r");
		MainActivity_xin.pl.printText("交易类型（TXN.TYPE）:\r");
		if (pay_show_img.equals("ALIPAY")) {
			MainActivity_xin.pl.printText("支付宝支付\r");
		}
		if (pay_show_img.equals("WEINXINPAY")) {
			MainActivity_xin.pl.printText("微信支付\r");
		}
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");

		MainActivity_xin.pl.printText("项目编号：");
		MainActivity_xin.pl.printText(name_id + "\r");
		MainActivity_xin.pl.printText("支付项目：");
		MainActivity_xin.pl.printText(pay_str_error + "\r");
		MainActivity_xin.pl.printText("合计金额：\r");
		MainActivity_xin.pl.printText("     RMB:" + total_fee_1 + "\r");
		MainActivity_xin.pl.printText("日期/时间:\r");
		MainActivity_xin.pl.printText(time_end_1 + "\r");
		MainActivity_xin.pl.printText("- - - - - - - - - - - - - - - - \r");
		MainActivity_xin.pl.printText("客户签名：\r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
		MainActivity_xin.pl.printText("  \r");
	}

	/**
	 * Shows an AlertDialog whose content is the given layout, and keeps it in mDialog so the query
	 * callbacks can dismiss it.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		/**
		 * 屏蔽 Home 键和搜索键
		 */
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes the Home and Search keys while the dialog is up. Back
				// still works, because setCancelable(true) is used below.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);

		mDialog.setCancelable(true);

		mDialog.show();
		// The layout is set after show() so that the AlertDialog's own layout, which it installs
		// when shown, does not replace it.
		mDialog.setContentView(layout);
	}

	// 微信
	private void getData_WeiXin() {
		HttpUtils http = new HttpUtils();
		// The WeChat status query sends the order id and shop id as parameters. It ends with a
		// five-character random parameter so that each refresh produces a distinct URL.
		http.send(HttpRequest.HttpMethod.GET,
				"http://wx-pay.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no="
				+ pay_str_id
				+ "&shop_id="
				+ ac.getShop_id() + "&" + getRandomString(5),
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.i("PayDebug", "接口=="
								+ "http://wx-pay.example/WxpayAPI_php_v32/example/orderquery.php?out_trade_no="
								+ pay_str_id
								+ "&shop_id="
								+ ac.getShop_id());

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						JSONObject obj = new JSONObject();
						try {
							// A missing trade_state or an unparseable body throws JSONException.
							// The catch then only logs it, so the loading dialog is left open in
							// that case.
							obj = new JSONObject(responseInfo.result);

							String trade_state = obj.getString("trade_state");
							// USERPAYING redraws the waiting screen, which is the same as the PWD
							// state in getIntentData, and leaves isJudge unchanged.
							if (trade_state.equals("USERPAYING")) {
								if (mDialog != null) {
									mDialog.dismiss();
								}

								pay_ddh.setText("微信");
								pay_money_results.setText("" +pay_money);
								pay_project_results.setText("" + pay_str_error);
								pay_mes_results.setTextColor(0xFFFFFFFF);
								pay_mes_results.setText("请客户输入密码");
								cardholder_d
										.setBackgroundResource(R.drawable.pay_line);
								cardholder_d.setClickable(false);
								merchant_p
										.setBackgroundResource(R.drawable.pay_line);
								merchant_p.setClickable(false);
								pay_img_results
										.setBackgroundResource(R.drawable.pay_zfz);
								title_show_1.setText("请注意!");
								pay.setText("刷新订单状态");
							} else if (!trade_state.equals("SUCCESS")) {
								// NOTPAY, CLOSED, REVOKED, PAYERROR, NOTEXIST: not paid, no receipt
								if (mDialog != null) {
									// Any state other than SUCCESS or USERPAYING is drawn as a
									// failed payment, the receipt buttons are hidden, and isJudge
									// is not set, so the button keeps refreshing.
									mDialog.dismiss();
								}
								pay_mes_results.setText("下单支付失败");
								title_show_1.setText("请注意!");
								merchant_p.setVisibility(View.GONE);
								cardholder_d.setVisibility(View.GONE);
								pay.setText("刷新订单状态");
							} else {
								// On SUCCESS the order number, end time and fee are copied into
								// fields for the result views and for the WeChat slips.
								out_trade_no = obj.getString("out_trade_no");
								time_end_1 = obj.getString("time_end");
								total_fee_1 = obj.getString("total_fee");

								ll.setBackgroundResource(R.drawable.pay_bg);
								merchant_p.setVisibility(View.VISIBLE);
								cardholder_d.setVisibility(View.VISIBLE);
								title_show_1.setText("恭喜您!");
								pay.setBackgroundResource(R.drawable.selector_pay);
								// Runs only on SUCCESS, after the fields above are filled.
								WeiXin_Complete_Execution();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						LogUtils.d("onStart()");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure()");
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

				});
	}

	private void WeiXin_Complete_Execution() {
		if (total_fee_1 == null && total_fee_1.length() <= 0) {
			isJudge = false;
		} else {
			// Draws a successful WeChat trade from the fields just stored. The amount is the fee
			// string exactly as the query returned it.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			pay_money_results.setText("" + total_fee_1);// 金额
			pay_project_results.setText("" + pay_str_error);// 项目名称

			time_end = total_fee_1;
			pay_date_results.setText("" + time_end_1);// 支付订单日期/时间

			pay_ddh.setText("" + out_trade_no);// 订单号
			pay_jfqd.setText("微信");
			pay_mes_results.setTextColor(0xFF006598);
			pay_mes_results.setText("交易成功");
			pay.setText("确定");
			pay_img_results.setBackgroundResource(R.drawable.ic_dui_show);
			cardholder_d.setBackgroundResource(R.drawable.selector_pay);
			cardholder_d.setClickable(true);
			merchant_p.setBackgroundResource(R.drawable.selector_pay);
			merchant_p.setClickable(true);
			// This is the only place where the WeChat flow sets isJudge to true. After that the
			// pay button closes the screen and the receipt buttons can print.
			isJudge = true;
		}

	}

	/**
	 * Holds the bitmap built by printCode until the timer task prints it.
	 */
	private Bitmap btMap = null;

	/**
	 * Encodes a fixed text as a 2D barcode bitmap and prints it two seconds later from a Timer
	 * thread. If encoding yields null, nothing is printed.
	 */
	private void printCode() {
		String content = "示例公司";
		if (content.length() > 0) {
			try {
				content = new String(content.getBytes("utf8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The barcode is square, with both sides four times PrintService.imageWidth. The last
			// argument is passed straight to BarcodeCreater.
			btMap = BarcodeCreater.encode2dAsBitmap(content,
					PrintService.imageWidth * 4, PrintService.imageWidth * 4,
					2);
		}
		// The Timer thread calls the printer without waiting for anything to finish, and this
		// method never cancels the timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (btMap != null)
					MainActivity_xin.pl.printImage(btMap);
			}
		}, 2000);
	}

	/**
	 * Builds a string of the given length from 62 letters and digits. For length 5 it picks five
	 * indices from 0 to 61, which gives a result such as "aZ3k9". A length of 0 or less returns
	 * "".
	 */
	public static String getRandomString(int length) { // length表示生成字符串的长度

		String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

		Random random = new Random();

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < length; i++) {

			// nextInt(62) returns values 0 through 61, which exactly matches the indices of base,
			// so charAt never goes out of range.
			int number = random.nextInt(62);

			sb.append(base.charAt(number));

		}

		return sb.toString();

	}
}

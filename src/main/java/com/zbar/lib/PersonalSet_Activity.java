/*
 * Shows the cashier's account screen: balance, points, a rank badge, printer status and whether an
 * app update is available, and opens the password, bill, fee item, printer, exit and fixed-amount
 * QR screens. onCreate builds the views first and then starts two asynchronous requests, getData
 * for balance and points and get for the server version code. Their callbacks write into the views
 * and into the shared AppContext, and onResume repeats both requests, so they run twice on first
 * start. The QR popup and onActivityResult share PAY_STATES, str_money and str_emarks to switch
 * between setting and clearing a fixed amount.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.My_Personal_Information;
import com.zbar.lib.bean.UpdateApp;
import com.zbar.lib.service.UpdateService;
import com.zbar.lib.tools.DeviceUtil;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.tools.JsonUtil;
import com.zbar.lib.view.SelectPicPopupWindow;
import com.zbar.lib.yijiepay.R;

import java.util.List;
import java.util.Random;

/**   
* @Title: PersonalSet_Activity.java 
* @Package com.zbar.lib 
* @Description: 我的 
*/
public class PersonalSet_Activity extends Activity {

	AppContext ac;

	/**
	 * Clickable menu rows, each wired to one action in initView.
	 */
	private RelativeLayout xgmm, wjmm, exit, ckrzd, zfx, ljdyj, bbgx;
	private TextView head_title, head_black, zh, tv_new, jf, money, bbgx_tv, print_show_name,
			zhanghao;
	private ImageView iv_qr;
	private TextView show_pai;
	private LinearLayout my_jf_list;
	/**
	 * Latest balance and points response; showPai reads the points from it, so it must be assigned
	 * before showPai runs.
	 */
	private My_Personal_Information resultObj;
	EditText et;
	/**
	 * Keeps the last parsed server version code between calls to isUpdate().
	 */
	int serverCode = 0;
	UpdateApp upUpdateApp;
	private String appName = null;
	private String downUrl = null;
	private boolean isUpdate = false;
	/**
	 * Set only by the popup's back button, so the fall-through into the amount case skips its
	 * logic.
	 */
	private boolean isblack = false;
    List<String> data;
    String[] string;
	// 设置金额的状态
	String PAY_STATES = "0";
	String str_money = null;
	String str_emarks = null;

	/**
	 * Points at the most recently created instance so other code can reach this activity; it is
	 * assigned in onCreate.
	 */
	public static PersonalSet_Activity instance = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉信息栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The cast assumes the manifest's application class is AppContext; the account name, login
		// name and printer name are all read from it.
		ac = (AppContext) this.getApplication();


		setContentView(R.layout.activity_personalset);

		instance = this;
		
		// Views must exist before the requests start, because their callbacks write straight into
		// money, jf, tv_new and bbgx_tv.
		initView();

		getData();
		get();

	}

	private void initView() {

		iv_qr = (ImageView) findViewById(R.id.iv_qr);

		show_pai = (TextView) findViewById(R.id.show_pai);

		my_jf_list = (LinearLayout) findViewById(R.id.my_jf_list);
		my_jf_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalUtil.startActivity(PersonalSet_Activity.this,
						Integral_Record_Activity.class);
			}
		});

		print_show_name = (TextView) findViewById(R.id.print_show_name);

		head_black = (TextView) findViewById(R.id.head_black);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("我的");

		et = (EditText) findViewById(R.id.et);

		xgmm = (RelativeLayout) findViewById(R.id.xgmm);
		xgmm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalUtil.startActivity(PersonalSet_Activity.this,
						Change_Password_Activity.class);
			}
		});

		wjmm = (RelativeLayout) findViewById(R.id.wjmm);
		wjmm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalUtil.startActivity(PersonalSet_Activity.this,
						Forget_Password_Activity.class);
			}
		});
		zhanghao = (TextView) findViewById(R.id.zhanghao);
		zhanghao.setText("" + ac.getDW_name());
		zh = (TextView) findViewById(R.id.zh);
		zh.setText("" + ac.getLoginName());

		ckrzd = (RelativeLayout) findViewById(R.id.ckrzd);
		ckrzd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalUtil.startActivity(PersonalSet_Activity.this,
						See_Day_Bill_Activity.class);
			}
		});

		zfx = (RelativeLayout) findViewById(R.id.zfx);
		zfx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalUtil.startActivity(PersonalSet_Activity.this,
						PayItems_Activity.class);
			}
		});

		exit = (RelativeLayout) findViewById(R.id.exit);
		exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalUtil.startActivity(PersonalSet_Activity.this,
						Exit.class);

			}
		});

		ljdyj = (RelativeLayout) findViewById(R.id.ljdyj);
		ljdyj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any printer state other than 3 opens the printer settings screen; in state 3 a
				// click disconnects and shows the unconnected label instead.
				if (MainActivity_xin.pl.getState() != 3) {
					Intent intent = new Intent();
					intent.setClass(PersonalSet_Activity.this,
							PrintSettingActivity.class);
					startActivityForResult(intent, 0);
				} else {
					MainActivity_xin.pl.disconnect();
					print_show_name.setText(getResources().getString(
							R.string.str_unconnected));
				}

			}
		});

		bbgx = (RelativeLayout) findViewById(R.id.bbgx);
		bbgx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("update", "http://pay.example/Api/Shop/serverCode/sdpath/android");

				// isUpdate stays false until get() has returned a newer server code, so a tap
				// before the response arrives only shows the no-update toast.
				if (isUpdate) {

					showUpdate();
				} else {
					Toast.makeText(PersonalSet_Activity.this,
							R.string.soft_update_no, Toast.LENGTH_LONG).show();
				}
			}
		});

		money = (TextView) findViewById(R.id.money);
		jf = (TextView) findViewById(R.id.jf);
		bbgx_tv = (TextView) findViewById(R.id.bbgx_tv);

		tv_new = (TextView) findViewById(R.id.tv_new);

		iv_qr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(PersonalSet_Activity.this,
						itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) PersonalSet_Activity.this.findViewById(R.id.parent),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});

	}

	/**
	 * 为弹出窗口实现监听类
	 * 
	 */
	SelectPicPopupWindow menuWindow;
	private static final int SETPAYMONEYS = 0;
	private static final int SETPAYNAME = 10;

	/**
	 * Handles the popup buttons: the back button dismisses the popup, and the amount button either
	 * starts SetMoneyQRcode_Activity when no amount is set (PAY_STATES "0") or clears the amount
	 * when one is set ("1").
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Reset on every click so only a back-button press that falls through to the next case
			// is skipped.
			isblack = false;
			switch (v.getId()) {
			case R.id.btn_black:
				isblack = true;
				menuWindow.dismiss();

			case R.id.btn_take_setmoney:
				if (isblack == false) {

					if (PAY_STATES.equals("0")) {

						// 隐藏弹出窗口
						menuWindow.dismiss();
						Intent intent = new Intent(PersonalSet_Activity.this,
								SetMoneyQRcode_Activity.class);
						startActivityForResult(intent, SETPAYMONEYS);
					} else if (PAY_STATES.equals("1")) {
						// 清除金额
						PAY_STATES = "0";
						// The cleared state is also written to AppContext, and the popup is
						// relabelled with empty amount and remarks.
						ac.setPay_setMoney_state("0");
						menuWindow.upDate(false, "设置金额", "", "");
					}
				}

				break;
			case R.id.btn_take_photo:
				menuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
    
	

	/**
	 * 
	 * @Title: onActivityResult
	 * @Description 当下一个窗口的activity关闭时接收返回的数据
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @see android.app.Activity#onActivityResult(int, int, Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results finished with RESULT_OK are handled; a cancelled SetMoneyQRcode screen
		// leaves PAY_STATES unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SETPAYMONEYS:

				// 取出数据 设置金额
				str_money = data.getStringExtra("MONEY_RESULT");
				str_emarks = data.getStringExtra("REMARKS_RESULT");
				// The returning screen must put PAY_STATES in the result; the next line compares
				// against it directly.
				PAY_STATES = data.getStringExtra("PAY_STATES");

				if (PAY_STATES.equals("1")) {
					// The popup may never have been opened in this instance, so it is created on
					// demand before being shown again.
					if (menuWindow == null) {
						menuWindow = new SelectPicPopupWindow(
								PersonalSet_Activity.this, itemsOnClick);
					}
					// 显示窗口
					menuWindow.showAtLocation(
							(View) PersonalSet_Activity.this
									.findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0); // 设置layout在PopupWindow中显示的位置
					// Re-shows the popup in the "amount set" form, carrying the returned amount
					// and remarks so the next click on that button clears them.
					menuWindow.upDate(true, "清除金额", str_money, str_emarks);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Reads a list stored as one "#"-joined string in the "data" preferences, the same format
	 * Receivables_Activity writes. A missing key yields a one-element array holding an empty
	 * string.
	 */
	public String[] getSharedPreference(String key) {
		String regularEx = "#";
		String str = "";
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		str = sp.getString(key, "");
		return str.split(regularEx);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Refreshes the printer label from AppContext, where the printer screens keep the current
		// name.
		print_show_name.setText(ac.getPrint_name_show());
	}

	@Override
	protected void onResume() {
		super.onResume();
		print_show_name.setText(ac.getPrint_name_show());
		// Refetches balance, points and the update state each time the screen returns to the
		// foreground.
		getData();
		get();
	}

	/**
	 * Requests the balance and points for the current zileiid and shop_id. Five random characters
	 * are appended so that each request URL differs from the last.
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();

		String url = "http://pay.example/Api/Shop/getmoneyAndIntegral/" + "zileiid/" + ac.getZileiid()
				+ "/shop_id/" + ac.getShop_id() + "/sjs/"
				+ getRandomString(5);

		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

						LogUtils.d("onStart()");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						LogUtils.d("onLoading()");
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {

						// An empty or null body is ignored, so the views keep their previous
						// values.
						if (responseInfo.result != null
								&& !responseInfo.result.equals("")) {

							resultObj = JsonUtil
									.json2Bean(
											responseInfo.result,
											new TypeToken<My_Personal_Information>() {
											});

							if (resultObj != null) {

								money.setText(resultObj.getMoney() + "元");

								jf.setText(resultObj.getIntegral() + "分");

								showPai();

								// Copies points, balance and Mmoney into AppContext for other
								// screens. If any getter or setter throws, all three are reset to
								// "0".
								try {
									// 设置的积分
									ac.setPay_setSelfjifen(resultObj
											.getIntegral());
									ac.setSelf_money(resultObj.getMoney());
									ac.setSelf_Mmoney(resultObj.getMmoney());
								} catch (Exception e) {
									ac.setPay_setSelfjifen("0");
									ac.setSelf_money("0");
									ac.setSelf_Mmoney("0");
								}
							}
						}
					}

					// On failure nothing changes; the screen keeps showing the last values it had.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 设置牌的颜色 大于600万 金牌 大于10万 银牌 其余铜牌
	 */
	private void showPai() {
		// A points value that is missing or not an integer, for example "12.5", leaves jifen at 0
		// and gives the bronze badge.
		int jifen = 0;

		try {
			jifen = Integer.parseInt(resultObj.getIntegral().trim());
		} catch (Exception e) {

		}

		// Both checks are strict: 6000001 points gives gold, 6000000 gives silver, 250000 gives
		// silver and 100000 gives bronze.
		if (jifen > 6000000) {
			// 金牌
			show_pai.setBackgroundResource(R.drawable.shape_biankuang_jin);
			show_pai.setText("金牌收银员");
		} else if (jifen > 100000) {
			// 银牌
			show_pai.setBackgroundResource(R.drawable.shape_biankuang_ying);
			show_pai.setText("银牌收银员");
		} else {
			// 铜牌
			show_pai.setBackgroundResource(R.drawable.shape_biankuang);
			show_pai.setText("铜牌收银员");
		}

	}

	/**
	 * 生成随机字符
	 * 
	 * @param length
	 * @return
	 */
	public static String getRandomString(int length) {
		String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// 26*2+10 = 62 matches the length of base, so the index always falls in 0..61 and
			// every character can be picked.
			int number = random.nextInt(26 * 2 + 10);// [0,62)
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * Reads the installed versionCode of the package named in the call. If that package is not
	 * found, 0 is returned, so any positive server code counts as newer.
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					"com.zbar.lib.yijiepay", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Compares the server code from the last get() response with the installed versionCode. For
	 * example, server "12" against installed 11 returns true. A null or empty server code keeps
	 * the earlier serverCode value.
	 */
	private boolean isUpdate() {
		int versionCode = getVersionCode(this);

		if (upUpdateApp != null) {

			if (upUpdateApp.getServerCode() != null
					&& !upUpdateApp.getServerCode().equals("")) {

				serverCode = Integer.valueOf(upUpdateApp.getServerCode());

			}

			if (serverCode > versionCode) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Fetches the server's version information and records the download URL and apk name for
	 * showUpdate. It then sets isUpdate, the "new" marker and the version label.
	 */
	private void get() {

		HttpUtils http = new HttpUtils();


		http.send(HttpRequest.HttpMethod.GET, "http://pay.example/Api/Shop/serverCode/sdpath/android",
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

						LogUtils.d("onStart()");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						Log.i("update", "http://pay.example/Api/Shop/serverCode/sdpath/android");
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {

						if (responseInfo.result != null
								&& !responseInfo.result.equals("")) {

							upUpdateApp = JsonUtil
									.json2Bean(
											responseInfo.result,
											new TypeToken<UpdateApp>() {
											});

							downUrl = upUpdateApp.getUrl();
							appName = upUpdateApp.getApkname();

							// With an update available the label shows the update text; otherwise
							// it shows the installed version name from DeviceUtil.
							if (isUpdate()) {

								isUpdate = true;
								tv_new.setVisibility(View.VISIBLE);
								bbgx_tv.setText(R.string.soft_update_year);
							} else {

								tv_new.setVisibility(View.GONE);
								isUpdate = false;
								bbgx_tv.setText(DeviceUtil
										.getVersionName(PersonalSet_Activity.this));
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						LogUtils.d("onFailure()");

					}
				});

	}

	/**
	 * Passes the apk name and download URL from the last get() response to UpdateService under the
	 * keys it reads. Both are null if that response never arrived.
	 */
	private void showUpdate() {

		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("Key_App_Name", appName);
		intent.putExtra("Key_Down_Url", downUrl);
		startService(intent);

	}

}

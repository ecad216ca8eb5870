/*
 * Shows a cashier's account, balance and points, loads a list of featured links into a grid, and
 * offers a popup for setting a fixed QR payment amount. getBaiKe sends the GET from onCreate. Its
 * success callback fills mSelected_List and only then calls initView, which attaches the grid
 * adapter and the QR button handler. The popup listener and onActivityResult share PAY_STATES: "0"
 * means no amount is set and the popup button opens SetMoneyQRcode_Activity, while "1" means an
 * amount came back and the same button clears it. onResume refreshes balance, points and the tier
 * badge from AppContext.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.zbar.lib.adapter.MyGridAdapter;
import com.zbar.lib.app.ActivityManager;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.Selected;
import com.zbar.lib.bean.Selected_List;
import com.zbar.lib.tools.JsonUtil;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.view.SelectPicPopupWindow;
import com.zbar.lib.yijiepay.R;
import com.zbar.view.MyGridView;

import java.util.List;

public class Financial_Selection_Activity extends Activity implements
		OnItemClickListener {
	private TextView head_title;
	private ImageView iv_qr;
	private MyGridView gridview;
	private TextView money;
	private TextView zh;
	private TextView jf;
	private Dialog mDialog;
	private TextView zhanghao;
	private TextView show_pai;
	GridView listView;
	SelectPicPopupWindow menuWindow;
	/**
	 * Lets the black button fall through into the set-amount case without running its logic.
	 */
	private boolean isblack = false;
	AppContext ac;
	/**
	 * Only "0" and "1" are acted on. When cleared, the value is also written to AppContext.
	 */
	String PAY_STATES = "0";
	/**
	 * Request code matched in onActivityResult for the set-amount screen.
	 */
	private static final int SETPAYMONEYS = 0;
	private static final int SETPAYNAME = 10;
	String str_money = null;
	String str_emarks = null;
	/**
	 * Null until the featured list loads. The grid adapter and onItemClick read this same list, so
	 * grid positions line up with its indexes.
	 */
	private List<Selected_List> mSelected_List;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManager.getInstance().addActivity(this);// 加载到资源池中
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ac = (AppContext) getApplication();
		setContentView(R.layout.activity_financial_select);
		gridview = (MyGridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(this);
		jf = (TextView) findViewById(R.id.jf);
		zhanghao = (TextView) findViewById(R.id.zhanghao);
		zhanghao.setText(ac.getDW_name());
		zh = (TextView) findViewById(R.id.zh);
		zh.setText(ac.getLoginName() + "");
		// onResume always runs after onCreate and rewrites this text with a unit suffix.
		jf.setText(ac.getPay_setSelfjifen());
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("精选");
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
		money = (TextView) findViewById(R.id.money);
		money.setText(ac.getSelf_money() + "元");
		show_pai = (TextView) findViewById(R.id.show_pai);
		// initView is not called here, so the grid stays empty and the QR button has no handler
		// until the request succeeds.
		getBaiKe();
	}

	// 设置网格适配器以及二维码按钮的点击事件
	private void initView() {
		gridview.setAdapter(new MyGridAdapter(this, mSelected_List));
		iv_qr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is created on every tap and replaces the previous one in menuWindow.
				menuWindow = new SelectPicPopupWindow(
						Financial_Selection_Activity.this, itemsOnClick);
				menuWindow.showAtLocation(
						(View) Financial_Selection_Activity.this
								.findViewById(R.id.parent), Gravity.BOTTOM, 0,
						0);
			}
		});
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Reset on each click so a value left from an earlier black-button tap cannot block
			// the set-amount branch.
			isblack = false;
			switch (v.getId()) {
			case R.id.btn_take_photo:
				menuWindow.dismiss();
				break;
			case R.id.btn_black:
				isblack = true;
				menuWindow.dismiss();
				// 继续进入下一分支，isblack 为 true 时不做处理
			case R.id.btn_take_setmoney:
				// 点击时判断当前是否为清除金额状态如果是直接清除，弹出泡泡窗口改为金额状态

				if (!isblack) {
					// In state "0" the popup closes and the amount screen opens for a result. In
					// state "1" the popup stays open, and upDate is given false with empty amount
					// and remarks.
					if (PAY_STATES.equals("0")) {
						menuWindow.dismiss();
						Intent intent = new Intent(
								Financial_Selection_Activity.this,
								SetMoneyQRcode_Activity.class);
						startActivityForResult(intent, SETPAYMONEYS);
					} else if (PAY_STATES.equals("1")) {
						PAY_STATES = "0";
						ac.setPay_setMoney_state("0");
						menuWindow.upDate(false, "设置金额", "", "");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 返回执行方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled returns are ignored and leave PAY_STATES unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SETPAYMONEYS:
				// 从设置金额界面返回当前金额、备注信息以及金额状态

				str_money = data.getStringExtra("MONEY_RESULT");
				str_emarks = data.getStringExtra("REMARKS_RESULT");
				PAY_STATES = data.getStringExtra("PAY_STATES");

				// With state "1" the popup is reopened at the bottom of the parent view and given
				// the returned amount and remarks. Any other state only stores the fields.
				if (PAY_STATES.equals("1")) {
					// menuWindow can be null here, so one is built with the same listener before
					// use.
					if (menuWindow == null) {
						menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
					}
					menuWindow.showAtLocation(
							(View) Financial_Selection_Activity.this
									.findViewById(R.id.parent), Gravity.BOTTOM, 0,
							0);
					menuWindow.upDate(true, "清除金额", str_money, str_emarks);
				}
				break;
			default:
				break;
			}
		}
	}

	private void getBaiKe() {
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, "http://api.example/Api/Shop/selectUrl",
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.d("onLoading()");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The loading dialog opened in onStart is closed first on success as well
						// as failure.
						if (mDialog != null) {
							mDialog.dismiss();
						}
						Selected result;
						// A null or empty body is ignored, which leaves the grid without an
						// adapter.
						if(responseInfo.result!=null&& !responseInfo.result.equals("")){
							// JsonUtil maps the body to Selected through the TypeToken. Its list
							// becomes the single data source for the grid and the item clicks.
							result = JsonUtil.json2Bean(responseInfo.result,
									new TypeToken<Selected>() {
							});
							 mSelected_List = result.getList();
							 initView();
						}
					}

					@Override
					public void onStart() {
						LogUtils.d("onStart()");
						showRoundProcessDialog(Financial_Selection_Activity.this, R.layout.loading_process_dialog_anim);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						if(mDialog!=null){
							mDialog.dismiss();
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// position indexes the list the adapter was built from. That item's url is passed as
		// WEB_URL to Selected_Item_Activity.
		bundle.putString("WEB_URL", mSelected_List.get(position).getUrl());
		GlobalUtil.startActivity(this, Selected_Item_Activity.class, bundle);
	}

	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};

		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		// This dialog can be closed with back while loading. The request keeps running, and
		// onSuccess still calls dismiss on it.
		mDialog.setCancelable(true);
		mDialog.show();
		mDialog.setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		money.setText(ac.getSelf_money() + "元");
		jf.setText(ac.getPay_setSelfjifen() + "分");
		showPai();
	}

	// 按积分显示收银员牌级
	private void showPai() {
		int jifen = 0;
		try{
			 // A missing or unparsable value leaves jifen at 0, which shows the lowest tier.
			 jifen = Integer.parseInt(ac.getPay_setSelfjifen().trim());
		}catch(Exception e){}
		// The bounds are strict. 100000 points stays in the lowest tier, 100001 reaches the middle
		// one, and only values above 6000000 get the top tier.
		if (jifen > 6000000) {
			show_pai.setBackgroundResource(R.drawable.shape_biankuang_jin);
			show_pai.setText("金牌收银员");
		} else if (jifen > 100000){
			show_pai.setBackgroundResource(R.drawable.shape_biankuang_ying);
			show_pai.setText("银牌收银员");
		} else {
			show_pai.setBackgroundResource(R.drawable.shape_biankuang);
			show_pai.setText("铜牌收银员");
		}
	}
}

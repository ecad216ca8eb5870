/*
 * Collects a payment amount and a fee item for Alipay or WeChat collection, then hands them to
 * CaptureActivity in a Bundle. The payment type comes from the starting intent's PAY_STAR extra
 * and sets the title and logo. Fee items are kept in the "data" preferences as one "#"-joined
 * string. getBaiKe seeds three defaults when nothing is stored and copies the items into list,
 * which the pick dialog shows. The next button is enabled only while the amount field has text.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zbar.client.PickDialog;
import com.zbar.client.PickDialogListener;
import com.zbar.lib.bean.ChargeitemList;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.tools.MyUtil;
import com.zbar.lib.yijiepay.R;

import java.util.ArrayList;
import java.util.List;

/**   
 * @Title: Receivables_Activity.java 
 * @Package com.zbar.lib 
 * @Description: 收款 
 */
public class Receivables_Activity extends Activity implements OnClickListener {

	private TextView head_title, pay_text, diog;
	private TextView head_black;
	private ImageView pay_logo;
	private Button next;
	private EditText amount;
	private String pay;
	/**
	 * costname is the label of the chosen fee item and name_id its zero-based position as text;
	 * both stay null until an item is picked.
	 */
	private List<ChargeitemList> mChargeitemList;
	private String costname, name_id;
	private PickDialog pickDialog;
    /**
     * Filled once in onCreate from the stored fee items, in the same order as the stored array.
     */
    private ArrayList<String> list = new ArrayList<String>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉信息栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_receivables);
		// The payment type must be read before initView, which branches on pay to set the title
		// and logo.
		getIntentionData();
		getBaiKe();
		initView();
	}

	

	/**
	 * 得到传回来的数据
	 * */
	private void getIntentionData() {

		// Requires the starting intent to carry extras with PAY_STAR; only "ALIPAY" and
		// "WEINXINPAY" are handled further on.
		pay = getIntent().getExtras().getString("PAY_STAR");

	}

	private void initView() {
		 
		diog = (TextView) findViewById(R.id.diog);
		diog.setText("请选择收费项目");
		diog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				pickDialog = new PickDialog(Receivables_Activity.this,
						getString(R.string.title), new PickDialogListener() {

							@Override
							public void onRightBtnClick() {

							}

							@Override
							public void onListItemLongClick(final int position,
									final String string) {

							}

							@Override
							public void onListItemClick(final int position,
									final String string) {

								// The position is used to index a fresh read of the stored array,
								// which lines up with list as long as the stored items have not
								// changed since onCreate.
								diog.setText(getSharedPreference("key")[position]);
								costname = getSharedPreference("key")[position];
								name_id = position + "";

							}

							@Override
							public void onLeftBtnClick() {

							}

							@Override
							public void onCancel() {

							}
						});

				// 显示提示框
				pickDialog.show();

				// 加载收费项目数据
				Handler handler = new Handler();
				// The zero delay queues the data load on the main thread, so it runs after this
				// click handler, and with it show(), has returned.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
					
					
						pickDialog.initListViewData(list);

					}
				}, 0);
			}
		});

		head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Receivables_Activity.this.finish();
			}
		});

		amount = (EditText) findViewById(R.id.amount);

		amount.addTextChangedListener(textWatcher);

		MyUtil.setPricePoint(amount);

		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);

		// This must follow setOnClickListener, because setting a listener makes the button
		// clickable again; the text watcher re-enables it once an amount is typed.
		next.setClickable(false);
		// 支付方式
		pay_text = (TextView) findViewById(R.id.pay_text);
		// 支付logo
		pay_logo = (ImageView) findViewById(R.id.pay_logo);
		// 标题
		head_title = (TextView) findViewById(R.id.head_title);

		if (pay.equals("ALIPAY")) {
			pay_text.setText("支付宝收款");
			head_title.setText("支付宝收款");
			pay_logo.setBackgroundResource(R.drawable.receivables_zhi);
		} else if (pay.equals("WEINXINPAY")) {
			pay_text.setText("微信收款");
			head_title.setText("微信收款");
			pay_logo.setBackgroundResource(R.drawable.receivables_weixin);
		}

	}

	/**
	 * 金额改变监听
	 * */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Any text at all enables the button, so input such as "." passes through unchanged to
			// CaptureActivity.
			if (amount.getText().toString().length() > 0) {// 输入数值后
				next.setBackgroundResource(R.drawable.selector);
				next.setClickable(true);
			} else {

				next.setBackgroundResource(R.drawable.pay_line);
				next.setClickable(false);

			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 按钮监听
	 * */
	@Override
	public void onClick(View v) {

		// Both payment types build the same four extras and differ only in the PAY_STAR value.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.next:

			if (pay.equals("ALIPAY")) {

				bundle.putString("PAY_STAR", "ALIPAY");
				bundle.putString("PAY_NAME", costname);
				bundle.putString("PAY_NAME_id", name_id);
				bundle.putString("PAY_MONEY", amount.getText().toString()
						.trim());
				GlobalUtil.startActivity(Receivables_Activity.this,
						CaptureActivity.class, bundle);

			} else if (pay.equals("WEINXINPAY")) {

				bundle.putString("PAY_STAR", "WEINXINPAY");
				bundle.putString("PAY_NAME", costname);
				bundle.putString("PAY_NAME_id", name_id);
				bundle.putString("PAY_MONEY", amount.getText().toString()
						.trim());
				GlobalUtil.startActivity(Receivables_Activity.this,
						CaptureActivity.class, bundle);
			}

			break;
		}
		// The screen closes after any click handled here, even when pay matches neither type and
		// nothing is started.
		finish();
	}
	private void getBaiKe(){
		// Seeds the defaults only when the stored value splits to a single blank element, which is
		// what a missing key gives. A stored single item such as "A#" splits to ["A"] and is kept.
		if (!(getSharedPreference("key").length >1) && getSharedPreference("key")[0].trim().equals("")) {
			
			setSharedPreference("key", new String[] {"挂号费","服务费","其它"});
		}
		
		// The preferences are re-read and re-split on every pass; each item is added once, in
		// stored order.
		for (int i = 0; i< getSharedPreference("key").length; i++) {
			list.add(getSharedPreference("key")[i]);
		}
	}
	public String[] getSharedPreference(String key) {
		String regularEx = "#";
		String str = "";
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		str = sp.getString(key, "");
		return str.split(regularEx);
	}
	public void setSharedPreference(String key, String[] values) {
		String regularEx = "#";
		String str = "";
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Each value is followed by "#", so {"a","b"} is stored as "a#b#". split drops the
		// trailing empty element when reading it back. A null or empty array writes nothing.
		if (values != null && values.length > 0) {
			for (String value : values) {
				str += value;
				str += regularEx;
			}
			SharedPreferences.Editor et = sp.edit();
			et.putString(key, str);
			et.commit();
		}
	}
}

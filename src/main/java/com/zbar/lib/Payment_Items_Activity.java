/*
 * A cashier screen: a numeric keypad builds an amount in the string str, and every key writes the
 * whole string back into the pay_keyboard_show field. The two pay keys, the equals key and the
 * confirm key each check that the field is not empty. They then put the amount, the item name from
 * AppContext and name_id into a Bundle, open CaptureActivity and reset the entry. The keypad
 * handlers share str, flag, lastClickedView and the accumulator, operand and result fields, with
 * flag 1 meaning the next digit starts a new amount. The key held in fuhao[0] opens a
 * SelectPicPopupWindow that leads to SetMoneyQRcode_Activity, and that activity's result reopens
 * the popup showing the amount that was set.
 */
package com.zbar.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zbar.lib.app.AppContext;
import com.zbar.lib.fragment.Custom_Charge_Item_Fragment;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.tools.MyUtil;
import com.zbar.lib.view.SelectPicPopupWindow;
import com.zbar.lib.yijiepay.R;

import java.util.ArrayList;

public class Payment_Items_Activity extends FragmentActivity implements
		OnClickListener {

	private TextView xxzd;
	private Button confirmButton;

	private TextView user_name;
	private TextView head_title;


	/**
	 * Request code for SetMoneyQRcode_Activity; onActivityResult matches on it to read the
	 * returned amount, remarks and state.
	 */
	private static final int SETPAYMONEYS = 0;
	private static final int SETPAYNAME = 10;
	private static String num = "0";

	private AppContext app;
	private String name_id = "0";
	private TextView tv_img_sc;
	EditText pay_keyboard_show;

	private ViewPager viewPager;
	private FragmentAdapter_brand fAdapter_main;

	private ArrayList<Fragment> arrayFragmentlList;
	private RadioGroup radioGroup;

	String str_money;
	String str_emarks;
	String str = "";
	/**
	 * Equals and confirm read this to skip recomputing when the previous key was one of the four
	 * keys in fuhao[0] to fuhao[3].
	 */
	View lastClickedView;
	int operator = 0;
	/**
	 * 1 means the next digit replaces str instead of appending to it; it is set after a payment,
	 * after equals or confirm, and after the clear icon.
	 */
	int flag = 0;
	double accumulator = 0;
	double operand = 0;
	double result = 0; 

	/**
	 * Set only by the btn_black key, so that key can dismiss the popup without running the
	 * set-money branch it falls into.
	 */
	private boolean isblack = false;
	/**
	 * "0" means no preset amount; "1" means SetMoneyQRcode_Activity returned an amount and the
	 * popup offers to clear it.
	 */
	String PAY_STATES = "0";
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Reset on every tap so that only a btn_black tap carries true into the shared case
			// below.
			isblack = false;
			switch (v.getId()) {

			case R.id.btn_take_photo:
				menuWindow.dismiss();
				break;
			// No break here: control falls into the btn_take_setmoney case, and the isblack check
			// there stops it from doing anything more.
			case R.id.btn_black:
				isblack = true;
				menuWindow.dismiss();

			case R.id.btn_take_setmoney:
				if (!isblack) {
					// With no amount set, the tap opens the set-amount screen for a result. With
					// an amount set, the tap clears the state both locally and in AppContext and
					// relabels the popup back to "设置金额".
					if (PAY_STATES.equals("0")) {
						menuWindow.dismiss();

						Intent intent = new Intent(Payment_Items_Activity.this,
								SetMoneyQRcode_Activity.class);
						startActivityForResult(intent, SETPAYMONEYS);
					} else if (PAY_STATES.equals("1")) {
						PAY_STATES = "0";
						app.setPay_setMoney_state("0");
						menuWindow.upDate(false, "设置金额", "", "");
					}
				}
				break;

			}
		}

	};

	SelectPicPopupWindow menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_payment_items);
		app = (AppContext) getApplication();
		// initData has to run first because initView hands arrayFragmentlList to the pager
		// adapter.
		initData();
		initView();
	}


	private void initData() {
		arrayFragmentlList = new ArrayList<Fragment>();
		arrayFragmentlList.add(new Custom_Charge_Item_Fragment());

	}

	private void initView() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("收银");


		tv_img_sc = (TextView) findViewById(R.id.tv_img_sc);
		tv_img_sc.setOnClickListener(this);

		user_name = (TextView) findViewById(R.id.user_name);
		user_name.setText(app.getLoginName());

		xxzd = (TextView) findViewById(R.id.xxzd);
		xxzd.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		fAdapter_main = new FragmentAdapter_brand(getSupportFragmentManager(),
				arrayFragmentlList);
		viewPager.setAdapter(fAdapter_main);
		// The pager and the radio group keep each other in step: a swipe checks the matching radio
		// button, and a checked button moves the pager with animation.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					radioGroup.check(R.id.bt_map1);
					break;
				case 1:
					radioGroup.check(R.id.bt_map2);
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bt_map1:
					viewPager.setCurrentItem(0, true);
					break;
				case R.id.bt_map2:
					viewPager.setCurrentItem(1, true);
					break;

				}

			}
		});

		// fuhao holds add, equals, point, delete, Alipay and WeChat pay, in that order; number[10]
		// is the double-zero key.
		final Button fuhao[] = new Button[6];
		final Button number[] = new Button[11];

		fuhao[0] = (Button) findViewById(R.id.pay_keyboard_jia);

		fuhao[1] = (Button) findViewById(R.id.pay_keyboard_dy);
		fuhao[2] = (Button) findViewById(R.id.pay_keyboard_point);
		fuhao[3] = (Button) findViewById(R.id.pay_keyboard_del);

		fuhao[4] = (Button) findViewById(R.id.zhifubao_pay);
		fuhao[5] = (Button) findViewById(R.id.weixin_pay);

		number[0] = (Button) findViewById(R.id.pay_keyboard_zero);
		number[1] = (Button) findViewById(R.id.pay_keyboard_one);
		number[2] = (Button) findViewById(R.id.pay_keyboard_two);
		number[3] = (Button) findViewById(R.id.pay_keyboard_three);
		number[4] = (Button) findViewById(R.id.pay_keyboard_four);
		number[5] = (Button) findViewById(R.id.pay_keyboard_five);
		number[6] = (Button) findViewById(R.id.pay_keyboard_sex);
		number[7] = (Button) findViewById(R.id.pay_keyboard_seven);
		number[8] = (Button) findViewById(R.id.pay_keyboard_eight);
		number[9] = (Button) findViewById(R.id.pay_keyboard_nine);
		number[10] = (Button) findViewById(R.id.pay_keyboard_zero_zero);

		confirmButton = (Button) findViewById(R.id.dy);
		pay_keyboard_show = (EditText) findViewById(R.id.pay_keyboard_show);

		pay_keyboard_show.addTextChangedListener(textWatcher);

		MyUtil.setPricePoint(pay_keyboard_show);
		// The soft keyboard is hidden because input comes only from the on-screen keys.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pay_keyboard_show.getWindowToken(), 0);
		pay_keyboard_show.setText(str);
		// Alipay key: a blank stored item name is replaced by "其它". After the capture screen
		// starts, the calculator state is cleared and the stored name is reset, so the next sale
		// does not reuse this item name.
		fuhao[4].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (pay_keyboard_show.getText().toString().length() > 0) {
					String name = app.getPay_Name();
					if (!MyUtil.isNotEmpty(name.trim())) {
						name = "其它";
					}

					Bundle bundle = new Bundle();
					bundle.putString("PAY_STAR", "ALIPAY");
					bundle.putString("PAY_NAME", name);
					bundle.putString("PAY_NAME_id", name_id);
					bundle.putString("PAY_MONEY", pay_keyboard_show.getText()
							.toString().trim());
					GlobalUtil.startActivity(Payment_Items_Activity.this,
							CaptureActivity.class, bundle);

					accumulator = 0;
					operator = 0;
					operand = 0;
					str = "";
					flag = 1;
					pay_keyboard_show.setText(str);
					app.setPay_Name("其它");
				} else {
					Toast.makeText(Payment_Items_Activity.this, "请输入金额",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		// Same flow as the Alipay key, but it tags the payment as "WEINXINPAY".
		fuhao[5].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (pay_keyboard_show.getText().toString().length() > 0) {
					String name = app.getPay_Name();
					if (!MyUtil.isNotEmpty(name.trim())) {
						name = "其它";
					}

					Bundle bundle = new Bundle();
					bundle.putString("PAY_STAR", "WEINXINPAY");
					bundle.putString("PAY_NAME", name);
					bundle.putString("PAY_NAME_id", name_id);
					bundle.putString("PAY_MONEY", pay_keyboard_show.getText()
							.toString().trim());
					GlobalUtil.startActivity(Payment_Items_Activity.this,
							CaptureActivity.class, bundle);
					accumulator = 0;
					operator = 0;
					operand = 0;
					str = "";
					flag = 1;
					pay_keyboard_show.setText(str);
					app.setPay_Name("其它");
				} else {
					Toast.makeText(Payment_Items_Activity.this, "请输入金额",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		number[0].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// A fresh entry starts as "0". Otherwise a zero is appended, unless str is exactly
				// "0", so "0" never grows into "00".
				if (flag == 1) {

					str = "";
					str += 0;
					pay_keyboard_show.setText(str);
					flag = 0;
				} else {
					char[] ch1 = str.toCharArray();
					if (ch1.length == 1 && ch1[0] == '0') {

					} else {
						str += 0;
						pay_keyboard_show.setText(str);
					}
				}
				lastClickedView = v;

			}

		});
		// The double-zero key appends "00", but on a fresh or empty entry it writes only a single "0".
		number[10].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (flag == 1 || str.length() == 0) {

					str = "";
					str += 0;
					pay_keyboard_show.setText(str);
					flag = 0;
				} else {
					char[] ch1 = str.toCharArray();
					if (ch1.length == 1 && ch1[0] == '0') {

					} else {
						str += "00";
						pay_keyboard_show.setText(str);
					}
				}
				lastClickedView = v;
			}

		});
		// Digit keys append their int to str through string concatenation: str "12" plus key 3
		// gives "123". When flag is 1, the digit starts a new string instead.
		number[1].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (flag == 1) {
					str = "";
					str += 1;
					pay_keyboard_show.setText(str);
					flag = 0;
				} else {
					str += 1;
					pay_keyboard_show.setText(str);
				}
				lastClickedView = v;
			}
		});
		number[2].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (flag == 1) {
					str = "";
					str += 2;
					pay_keyboard_show.setText(str);
					flag = 0;
				} else {
					str += 2;
					pay_keyboard_show.setText(str);
				}
				lastClickedView = v;

			}
		});
		number[3].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (flag == 1) {
					str = "";
					str += 3;
					pay_keyboard_show.setText(str);
					flag = 0;
				} else {
					str += 3;
					pay_keyboard_show.setText(str);
				}
				lastClickedView = v;

			}
		});
		number[4].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (flag == 1) {
					str = "";
					str += 4;
					pay_keyboard_show.setText(str);
					flag = 0;
				} else {
					str += 4;
					pay_keyboard_show.setText(str);
				}
				lastClickedView = v;
			}
		});
		number[5].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (flag == 1) {
					str = "";
					str += 5;
					pay_keyboard_show.setText(str);
					flag = 0;
				} else {
					str += 5;
					pay_keyboard_show.setText(str);
				}
				lastClickedView = v;
			}
		});

		number[6].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (flag == 1) {
					str = "";
					str += 6;
					pay_keyboard_show.setText(str);
					flag = 0;
				} else {
					str += 6;
					pay_keyboard_show.setText(str);
				}
				lastClickedView = v;
			}
		});
		number[7].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (flag == 1) {
					str = "";
					str += 7;
					pay_keyboard_show.setText(str);
					flag = 0;
				} else {
					str += 7;
					pay_keyboard_show.setText(str);
				}
				lastClickedView = v;

			}
		});
		number[8].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (flag == 1) {
					str = "";
					str += 8;
					pay_keyboard_show.setText(str);
					flag = 0;
				} else {
					str += 8;
					pay_keyboard_show.setText(str);
				}
				lastClickedView = v;
			}
		});
		number[9].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (flag == 1) {
					str = "";
					str += 9;
					pay_keyboard_show.setText(str);
					flag = 0;
					Log.i("demo_user", "flag == 1 9 9=：" + str);
				} else {
					str += 9;
					pay_keyboard_show.setText(str);
					Log.i("demo_user", "flag ！= 19 9=：" + str);
				}
				lastClickedView = v;
			}

		});

		fuhao[3].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The delete key reads the trimmed field text and drops its last character. For
				// example, "12.5" becomes "12."; "5" becomes "" and leaves flag at 2, which is not
				// 1, so the next digit appends.
				flag = 0;
				if (str.length() == 1)
					flag = 2;
				// An empty str is left alone, because substring(0, -1) would throw.
				if (str.length() == 0)
					flag = 0;
				else {
					try {
						str = pay_keyboard_show.getText().toString().trim();
						str = str.substring(0, str.length() - 1);
						pay_keyboard_show.setText(str);
						lastClickedView = v;

					} catch (Exception e) {
						str = "0";
						pay_keyboard_show.setText(str);
						lastClickedView = v;
					}
				}
			}

		});

		fuhao[1].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Recomputes only when there is input and the last key was not an operator key.
				// str is parsed into operand, with 0 used if parsing fails. Then calculater runs
				// and the result is shown with two decimals. For example, "12.5" becomes "12.50".
				if (str != "" && lastClickedView != fuhao[0]
						&& lastClickedView != fuhao[1]
						&& lastClickedView != fuhao[2]
						&& lastClickedView != fuhao[3]) {

					try {
						operand = Double.parseDouble(str);
					} catch (Exception e) {
						operand = 0;
					}
					calculater();

					str = result + "";
					str = String.format("%.2f", result);
					pay_keyboard_show.setText(str);
					flag = 1;
					lastClickedView = v;
				}
				// After computing, equals goes on to pay in the same way as the WeChat key, with
				// PAY_STAR "WEINXINPAY".
				if (pay_keyboard_show.getText().toString().length() > 0) {
					String name = app.getPay_Name();
					if (!MyUtil.isNotEmpty(name.trim())) {
						name = "其它";
					}
					Bundle bundle = new Bundle();
					bundle.putString("PAY_STAR", "WEINXINPAY");
					bundle.putString("PAY_NAME", name);
					bundle.putString("PAY_NAME_id", name_id);
					bundle.putString("PAY_MONEY", pay_keyboard_show.getText()
							.toString().trim());
					GlobalUtil.startActivity(Payment_Items_Activity.this,
							CaptureActivity.class, bundle);
					accumulator = 0;
					operator = 0;
					operand = 0;
					str = "";
					flag = 1;
					pay_keyboard_show.setText(str);

					app.setPay_Name("其它");
				} else {
					Toast.makeText(Payment_Items_Activity.this, "请输入金额",
							Toast.LENGTH_SHORT).show();

				}

			}
		});
		// Equals and confirm share their look: pressing either one switches both backgrounds.
		// Returning false leaves the event unconsumed, so the click listener still fires.
		fuhao[1].setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.keyboard_kb);
					confirmButton.setBackgroundResource(R.drawable.keyboard_kb);
					Log.i("TestAndroid Button", "MotionEvent.ACTION_DOWN");
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.keyboard_kb_press);
					confirmButton
							.setBackgroundResource(R.drawable.keyboard_kb_press);
					Log.i("TestAndroid Button", "MotionEvent.ACTION_UP");
				}
				return false;
			}
		});

		// Same logic as the equals key: compute the two-decimal amount, then start a "WEINXINPAY"
		// capture and reset.
		confirmButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (str != "" && lastClickedView != fuhao[0]
						&& lastClickedView != fuhao[1]
						&& lastClickedView != fuhao[2]
						&& lastClickedView != fuhao[3]) {

					try {
						operand = Double.parseDouble(str);
					} catch (Exception e) {
						operand = 0;
					}
					calculater();

					str = result + "";
					str = String.format("%.2f", result);
					pay_keyboard_show.setText(str);
					flag = 1;
					lastClickedView = v;
				}

				if (pay_keyboard_show.getText().toString().length() > 0) {

					String name = app.getPay_Name();
					if (!MyUtil.isNotEmpty(name.trim())) {
						name = "其它";
					}

					Bundle bundle = new Bundle();
					bundle.putString("PAY_STAR", "WEINXINPAY");
					bundle.putString("PAY_NAME", name);
					bundle.putString("PAY_NAME_id", name_id);
					bundle.putString("PAY_MONEY", pay_keyboard_show.getText()
							.toString().trim());
					GlobalUtil.startActivity(Payment_Items_Activity.this,
							CaptureActivity.class, bundle);
					accumulator = 0;
					operator = 0;
					operand = 0;
					str = "";
					flag = 1;
					pay_keyboard_show.setText(str);

					app.setPay_Name("其它");
				} else {
					Toast.makeText(Payment_Items_Activity.this, "请输入金额",
							Toast.LENGTH_SHORT).show();

				}

			}
		});

		confirmButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.keyboard_kb);
					fuhao[1].setBackgroundResource(R.drawable.keyboard_kb);
					Log.i("TestAndroid Button", "MotionEvent.ACTION_DOWN");
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.keyboard_kb_press);
					fuhao[1].setBackgroundResource(R.drawable.keyboard_kb_press);
					Log.i("TestAndroid Button", "MotionEvent.ACTION_UP");
				}
				return false;
			}
		});

		fuhao[2].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Adds a point only when str has none yet, so "12.5" stays as it is. An empty
				// entry becomes "0.", and flag is set to 0 so the next digit appends after the
				// point.
				if (MyUtil.isNotEmpty(str)) {

					char[] ch1 = str.toCharArray();
					int x = 0;
					for (int i = 0; i < ch1.length; i++) {
						if (ch1[i] == '.') {
							x++;
						}
					}
					if (x == 0) {
						str += ".";
						pay_keyboard_show.setText(str);
					}

				} else {
					str = "0.";
					pay_keyboard_show.setText(str);
					flag = 0;
				}
			}
		});

		fuhao[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The popup is built once, on the first tap, and then reused; onActivityResult
				// builds it the same way if it is still null.
				if (menuWindow == null) {
					menuWindow = new SelectPicPopupWindow(
							Payment_Items_Activity.this, itemsOnClick);
				}
				menuWindow.showAtLocation(
						(View) findViewById(R.id.parent),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

		});
	}

	/**
	 * Applies operator to accumulator and operand: 0 copies operand, 1 to 4 add, subtract,
	 * multiply or divide. It stores the raw value in accumulator and resets operator to 0. Only
	 * after that does it round result to two places with Math.round(x*100)/100, so 12.345 gives
	 * 1234.5, which rounds to 1235, giving 12.35.
	 */
	public double calculater() {
		switch (operator) {
		case 0:
			result = operand;
			break;
		case 1:
			result = accumulator + operand;
			break;

		case 2:
			result = accumulator - operand;
			break;

		case 3:
			result = accumulator * operand;
			break;

		case 4:
			result = accumulator / operand;
			break;

		}
		accumulator = result;
		operator = 0;
		result = Math.round(result * 100.0) / 100.0;
		return result;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SETPAYMONEYS:

				// These extras are read only when resultCode is RESULT_OK.
				str_money = data.getStringExtra("MONEY_RESULT");
				str_emarks = data.getStringExtra("REMARKS_RESULT");

				PAY_STATES = data.getStringExtra("PAY_STATES");

				// When the amount was set, the popup reappears showing the amount and remarks,
				// labelled "清除金额". Its next set-money tap then clears the state instead of opening
				// the set-amount screen.
				if (PAY_STATES.equals("1")) {
					if (menuWindow == null) {
						menuWindow = new SelectPicPopupWindow(
								Payment_Items_Activity.this, itemsOnClick);
					}
					menuWindow.showAtLocation(
							(View) Payment_Items_Activity.this
									.findViewById(R.id.parent), Gravity.BOTTOM
									| Gravity.CENTER_HORIZONTAL, 0, 0);
					menuWindow.upDate(true, "清除金额", str_money, str_emarks);
				}

				break;
			case SETPAYNAME:
				break;
			}
		}

	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Each key handler replaces the whole text with setText, so count equals the new
			// length. An empty string gives 0 and hides the clear icon.
			if (count > 0) {
				tv_img_sc.setVisibility(View.VISIBLE);
			} else if (count == 0) {
				tv_img_sc.setVisibility(View.GONE);
			}
			// The font shrinks as the entry grows: 84 below four characters, 64 for five or six,
			// 44 above six.
			if (count < 4) {
				pay_keyboard_show.setTextSize(84);
			}

			// A count of exactly 4 matches none of these branches, so the previous size stays.
			if (count > 4 && count < 7) {
				pay_keyboard_show.setTextSize(64);
			}
			if (count > 6) {
				pay_keyboard_show.setTextSize(44);
			}

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xxzd:

			GlobalUtil.startActivity(Payment_Items_Activity.this,
					Bill_Activity.class);
			break;

		case R.id.tv_img_sc:

			// The clear icon empties the entry and sets flag to 1; the onTextChanged handler would
			// also hide the icon, since count becomes 0.
			str = "";
			flag = 1;
			tv_img_sc.setVisibility(View.GONE);
			pay_keyboard_show.setText(str);

			break;
		}
	}

}

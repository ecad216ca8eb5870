/*
 * Full-screen amount entry screen for a payment QR code: an on-screen keypad builds the amount in
 * a string, a dialog sets an optional note, and a confirm button hands both back. Every keypad
 * handler edits the shared field str and then copies it into the display field, so while typing
 * str, not the field's own text, holds the amount. Confirm reads the displayed amount and the note
 * label and returns them as extras with result RESULT_OK. It also stores the same values in the
 * application object, then closes the screen.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zbar.lib.app.ActivityManager;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.tools.MyUtil;
import com.zbar.lib.yijiepay.R;

public class SetMoneyQRcode_Activity extends Activity {

	/**
	 * 返回按钮
	 */
	private TextView head_black;

	/**
	 * 自定义你的键盘输入项
	 */
	private EditText pay_keyboard_show;

	/**
	 * 收款标注
	 */
	private TextView pay_name;

	/**
	 * Tapping this label opens the note dialog, and the confirmed text is written into pay_name.
	 */
	private TextView set_name;

	// 、、、、、、、、、、、、、、、、、、、、、、、、、、、、、按键输入、、、、、、、、、、、、、、、、、
	AppContext ac;
	/**
	 * Amount typed so far: starts empty, grows by one character per key press and shrinks by one
	 * on delete.
	 */
	String str = "";
	/**
	 * Last digit or delete button pressed; the decimal point handler does not update it.
	 */
	View lastClickedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers the screen with the app-wide activity list before any window setup.
		ActivityManager.getInstance().addActivity(SetMoneyQRcode_Activity.this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
		// The no-title feature must be requested before setContentView adds content, or Android
		// throws an exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setmoneyqrcode);
		ac = (AppContext) getApplication(); // 初始化全局变量对象
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		pay_keyboard_show = (EditText) findViewById(R.id.et_show);
		head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetMoneyQRcode_Activity.this.finish();
			}
		});
		pay_name = (TextView) findViewById(R.id.pay_name);
		set_name = (TextView) findViewById(R.id.set_name);
		set_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new input box is created on each tap, so each dialog starts blank rather than
				// showing the previous note.
				final EditText noteInput = new EditText(
						SetMoneyQRcode_Activity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SetMoneyQRcode_Activity.this);
				builder.setTitle("添加收款备注")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(noteInput)
						.setNegativeButton("取消", null);
				// Only the confirm button copies the text into pay_name; cancel has a null
				// listener, so it just dismisses the dialog and keeps the old note.
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								pay_name.setText(noteInput.getText()
										.toString());
							}
						});
				builder.show();
			}
		});
		// 设置小数点
		MyUtil.setPricePoint(pay_keyboard_show);
		//隐藏系统键盘的显示
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Keeps the system keyboard hidden so the on-screen keypad buttons below are used for
		// input.
		imm.hideSoftInputFromWindow(pay_keyboard_show.getWindowToken(), 0); 
		// 定义按钮
		final Button number[] = new Button[10];
		final Button fuhao[] = new Button[3];
		number[0] = (Button) findViewById(R.id.pay_keyboard_zero);// 0
		number[1] = (Button) findViewById(R.id.pay_keyboard_one);// 1
		number[2] = (Button) findViewById(R.id.pay_keyboard_two);// 2
		number[3] = (Button) findViewById(R.id.pay_keyboard_three);// 3
		number[4] = (Button) findViewById(R.id.pay_keyboard_four);// 4
		number[5] = (Button) findViewById(R.id.pay_keyboard_five);// 5
		number[6] = (Button) findViewById(R.id.pay_keyboard_sex);// 6
		number[7] = (Button) findViewById(R.id.pay_keyboard_seven);// 7
		number[8] = (Button) findViewById(R.id.pay_keyboard_eight);// 8
		number[9] = (Button) findViewById(R.id.pay_keyboard_nine);// 9
		fuhao[0] = (Button) findViewById(R.id.pay_keyboard_space);// .
		fuhao[1] = (Button) findViewById(R.id.pay_keyboard_del);// 删除
		fuhao[2] = (Button) findViewById(R.id.queding);// 确定
		// 输入0
		number[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				char[] ch1 = str.toCharArray();
				// A lone zero is not doubled: "0" stays "0", while "10" becomes "100" and ""
				// becomes "0".
				if (!((ch1.length == 1) && (ch1[0] == '0'))) {
					str = str + 0;
					pay_keyboard_show.setText(str);
				}
				lastClickedView = v;

			}
		});
		// 输入1
		number[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends the digit to str with no check in this handler, e.g. "0.5" then 3 gives
				// "0.53".
				str = str + 1;
				pay_keyboard_show.setText(str);
				lastClickedView = v;

			}
		});
		// 输入2
		number[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str = str + 2;
				pay_keyboard_show.setText(str);
				lastClickedView = v;
			}
		});
		// 输入3
		number[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str = str + 3;
				pay_keyboard_show.setText(str);
				lastClickedView = v;
			}
		});
		// 输入4
		number[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str = str + 4;
				pay_keyboard_show.setText(str);
				lastClickedView = v;
			}
		});
		// 输入5
		number[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str = str + 5;
				pay_keyboard_show.setText(str);
				lastClickedView = v;
			}
		});
		// 输入6
		number[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str = str + 6;
				pay_keyboard_show.setText(str);
				lastClickedView = v;
			}
		});
		// 输入7
		number[7].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str = str + 7;
				pay_keyboard_show.setText(str);
				lastClickedView = v;
			}
		});
		// 输入8
		number[8].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str = str + 8;
				pay_keyboard_show.setText(str);
				lastClickedView = v;

			}
		});
		// 输入9
		number[9].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str = str + 9;
				pay_keyboard_show.setText(str);
				lastClickedView = v;
			}
		});
		// 输入"."
		fuhao[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the existing points and appends one only if there are none, so "12"
				// becomes "12." but "1.2" is left unchanged.
				if (!str.isEmpty()) {
					int x = 0;
					char[] ch1 = str.toCharArray();
					for (int i = 0; i < ch1.length; i++) {
						if (ch1[i] == '.') {
							x++;
						}
					}
					if (x == 0) {
						str = str + ".";
						pay_keyboard_show.setText(str);
					}
				} else {
					// On empty input the point gets a leading zero, giving "0.".
					str = "0";
					str = str + ".";
					pay_keyboard_show.setText(str);
				}
			}
		});
		// 删除
		fuhao[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing on empty input; otherwise drops the last character, e.g. "12."
				// becomes "12".
				if (!(str.length() == 0)) {
					str = str.substring(0, str.length() - 1);
					pay_keyboard_show.setText(str);
					lastClickedView = v;
				}
			}
		});
		// 点击确定返回数据给主页面
		fuhao[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetMoneyQRcode_Activity.this,
						MainActivity_xin.class);
				// The amount is read from the display field and trimmed, not taken from str; an
				// empty amount is passed on as an empty string.
				String strResult = pay_keyboard_show.getText().toString()
						.trim();
				intent.putExtra("MONEY_RESULT", strResult);
				intent.putExtra("REMARKS_RESULT", pay_name.getText().toString()
						.trim());
				// State "1" is both sent as an extra and saved in the application object, so code
				// that reads either source sees the same values.
				intent.putExtra("PAY_STATES", "1");// 支付状态
				ac.setPay_setMoney_state("1");
				ac.setPay_setMoney_name(pay_name.getText().toString().trim());
				ac.setPay_setMoney_money(strResult);
				// setResult must come before finish for the caller's onActivityResult to receive
				// RESULT_OK and these extras.
				setResult(RESULT_OK, intent);
				SetMoneyQRcode_Activity.this.finish();
			}
		});

	}

}

/*
 * Lets a signed-in shop change its password. The button first checks that the new password and its
 * confirmation agree, then posts the old and new passwords with the shop id from AppContext and
 * shows a modal loading dialog. responseSuccess or responseFail closes that dialog and shows the
 * server's message, and only status 2 also closes the screen.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zbar.lib.app.ActivityManager;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.net.Constants;
import com.zbar.lib.net.DataRequest;
import com.zbar.lib.net.DataRequestListener;
import com.zbar.lib.yijiepay.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Change_Password_Activity extends Activity implements
		DataRequestListener, Constants {
	private TextView head_title;
	private Button fh;
	private Dialog mDialog;
	private EditText ysmm;
	private EditText xmm;
	private EditText qrmm;
	private Button ggmm;
	private TextView head_black;
	private AppContext ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);// 加载到资源池中
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// ac must be set before any click can reach requestMakeAppoint, which reads the shop id
		// from it.
		ac = (AppContext) getApplication();
		// requestWindowFeature has to run before setContentView, or the framework rejects the
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_password);
		initView();
	}

	private void initView() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("修改密码");
		head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fh = (Button) findViewById(R.id.fh);
		fh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ysmm = (EditText) findViewById(R.id.ysmm);
		xmm = (EditText) findViewById(R.id.xmm);
		qrmm = (EditText) findViewById(R.id.qrmm);
		ggmm = (Button) findViewById(R.id.ggmm);
		ggmm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both sides are compared after trimming, so "abc " and "abc" count as equal. Two
				// empty fields also match, and a request is still sent.
				if (xmm.getText().toString().trim()
						.equals(qrmm.getText().toString().trim())) {
					requestMakeAppoint();
				} else {
					// On a mismatch the old password is cleared too, so the user re-enters all
					// three fields.
					ysmm.setText("");
					xmm.setText("");
					qrmm.setText("");
					Toast.makeText(Change_Password_Activity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	// 修改密码网络请求
	private void requestMakeAppoint() {
		// The dialog is not cancelable, so the screen stays blocked until one of the two callbacks
		// dismisses it.
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);

		Map<String, String> params = new HashMap<String, String>();
		params.put("old_password", ysmm.getText().toString());
		params.put("new_password", xmm.getText().toString());
		// The values are sent as typed, without the trim used in the comparison.
		params.put("id", ac.getShop_id());

		// Replies arrive on this activity's responseSuccess or responseFail, and neither checks
		// the request code.
		DataRequest.create(this).setUrl("http://api.example/Api/Shop/update_password_two")
				.setMethod("post").setRequestCode(10003).setParameters(params)
				.setCallback(this).excute();
	}

	@Override
	public void responseSuccess(int status, int requestCode, String result,
			String cacheUrl) {
		Log.i("appdebug", "result=" + result);
		// Dismissing before parsing closes the dialog even when the body is not valid JSON.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(result);
			int status_c = obj.getInt("status");
			String error = obj.getString("error");
			// Only status 2 finishes the activity. Every other status, known or not, just shows
			// the server's error text and leaves the form filled.
			if (status_c == 2) {
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				finish();
			} else if (status_c == 3){
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			} else if(status_c == 1){
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "状态错误", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void responseFail(int status, int requestCode, String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Home and search key events are consumed here. Together with
				// setCancelable(false), this keeps the dialog up until code dismisses it.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};

		// Each call builds a new dialog and overwrites mDialog, so only the latest one can be
		// dismissed through the field.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCancelable(false);
		mDialog.show();
		// The layout is set after show() so it replaces the content AlertDialog installs when
		// first shown.
		mDialog.setContentView(layout);
	}
}

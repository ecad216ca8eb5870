/*
 * Resets a forgotten password in two steps that share one callback. The send link checks account
 * and email, then posts them to request a code. A status 4 reply starts a 60-second TimeCount that
 * keeps the link disabled, and it reveals the ll section. The verify button checks account, email,
 * code and new password in that order, then posts all four; a status 2 reply opens LoginActivity.
 * Both requests use the same request code, so responseSuccess tells the steps apart only by the
 * status value in the reply.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zbar.lib.app.ActivityManager;
import com.zbar.lib.net.Constants;
import com.zbar.lib.net.DataRequest;
import com.zbar.lib.net.DataRequestListener;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.yijiepay.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Forget_Password_Activity extends Activity implements DataRequestListener, Constants {
	private TextView head_title;
	private TextView head_black;
	private Button fh;
	private EditText register_email;
	private EditText register_name;
	private EditText register_yzm;
	private TextView fs;
	private EditText xdmm;
	private Dialog mDialog;
	private Button yz;
	private LinearLayout ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);// 加载到资源池中
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must be called before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_password);
		initView();
	}

	private void initView() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("忘记密码");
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
		
		yz = (Button) findViewById(R.id.yz);
		// The handler reads fields that are looked up further down. This works because clicks
		// arrive only after initView has returned.
		yz.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are trimmed only for these checks. The first failing check shows its own
				// toast and stops.
				if (!register_name.getText().toString().trim().equals("")) {
					if (isEmail(register_email.getText().toString().trim())) {
						if (!register_yzm.getText().toString().trim().equals("")) {
							if (!xdmm.getText().toString().trim().equals("")) {
								requestMakeAppoint_MM();
							} else {
								Toast.makeText(Forget_Password_Activity.this, "请输入新的密码", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(Forget_Password_Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(Forget_Password_Activity.this, "请输入正确邮箱", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Forget_Password_Activity.this, "账户不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Runs for 60000 ms in 1000 ms steps. It is created once and reused for every code
		// request.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		fs = (TextView) findViewById(R.id.fs);
		register_name = (EditText) findViewById(R.id.register_name);
		register_email = (EditText) findViewById(R.id.register_email);
		register_yzm = (EditText) findViewById(R.id.register_yzm);
		xdmm = (EditText) findViewById(R.id.xdmm);

		fs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 发送验证码网络请求，如果网络请求成功开始执行时间定时，并显示定时器

				if (!register_name.getText().toString().trim().equals("")) {
					if (isEmail(register_email.getText().toString().trim())) {
						requestMakeAppoint();
					} else {
						Toast.makeText(Forget_Password_Activity.this, "请输入正确邮箱", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Forget_Password_Activity.this, "账户不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ll = (LinearLayout) findViewById(R.id.ll);
	}
	
	public boolean isEmail(String email){
        String regex="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
         
        // The pattern is compiled on every call, and matches() requires the whole string to fit.
        return Pattern.compile(regex).matcher(email).matches();
    }
	
	// 获取验证码网络请求
	private void requestMakeAppoint() {
			// Blocking dialog, dismissed by responseSuccess or responseFail.
			showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("login_name", register_name.getText().toString());
			params.put("email", register_email.getText().toString());

			// Uses the same request code as the password update, so its reply goes through the
			// same status switch.
			DataRequest.create(this).setUrl("http://api.example/Api/Shop/yzm").setMethod("post")
					.setRequestCode(10003).setParameters(params)
					.setCallback(this).excute();
	}
	
	// 获取忘记密码网络请求
	private void requestMakeAppoint_MM() {
			showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);

			Map<String, String> params = new HashMap<String, String>();
			params.put("login_name", register_name.getText().toString());
			params.put("emial", register_email.getText().toString());
			// All four values are sent as typed, untrimmed.
			params.put("password", xdmm.getText().toString());
			params.put("yzm", register_yzm.getText().toString());

			DataRequest.create(this).setUrl("http://api.example/Api/Shop/update_password").setMethod("post")
					.setRequestCode(10003).setParameters(params)
					.setCallback(this).excute();
	}

	@Override
	public void responseSuccess(int status, int requestCode, String result,
			String cacheUrl) {
		Log.i("appdebug", "result=" + result);
		if (mDialog != null) {
			mDialog.dismiss();
		}
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(result);
			int status_c = obj.getInt("status");
			String error = obj.getString("error");
			// Status 1 and 3 clear only the new-password field. Status 2 opens the login screen
			// without finishing this one. Status 4 starts the countdown and shows ll. Status 5, 6
			// and any other value only show the message.
			switch (status_c) {
			case 1:
				xdmm.setText("");
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				break;
				
			case 2:
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				GlobalUtil.startActivity(this, LoginActivity.class);
				break;
				
			case 3:
				xdmm.setText("");
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				break;
			
			case 4:
				// While ticking, the link is unclickable, so no further code can be requested
				// until onFinish.
				time.start();
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				ll.setVisibility(View.VISIBLE);
				break;
				
			case 5:
				Toast.makeText(this, error + "", Toast.LENGTH_SHORT).show();
				break;
				
			case 6:
				Toast.makeText(this, error + "", Toast.LENGTH_SHORT).show();
				break;

			default:
				Toast.makeText(this, error + "", Toast.LENGTH_SHORT).show();
				break;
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
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};

		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCancelable(false);
		mDialog.show();
		mDialog.setContentView(layout);
	}
	
	/**
	 * time.start is called only from a status 4 reply.
	 */
	private TimeCount time;
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {//计时完毕时触发
        	// Re-enables the link so the user can ask for another code.
        	fs.setText("重新验证");
        	fs.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
        	fs.setClickable(false);
        	// Integer division drops the remainder, so 59400 ms left shows 59.
        	fs.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}

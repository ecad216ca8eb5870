/*
 * Signs a user in. It restores the saved institution code and account name, then validates the
 * form and posts the account and password. When the reply has status 3, it compares the
 * institution code with the returned shop_id before storing the user in AppContext and opening the
 * main screen. The activity is both the click listener and the DataRequest callback. mDialog is
 * the loading dialog that requestMakeAppoint shows and either callback dismisses. Editing the
 * account name clears the password field.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.User;
import com.zbar.lib.net.Constants;
import com.zbar.lib.net.DataRequest;
import com.zbar.lib.net.DataRequestListener;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.yijiepay.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类作用描述 登录页面
 */
public class LoginActivity extends Activity implements OnClickListener,Constants,DataRequestListener {

	private Button user_login, user_register ;
	private EditText login_name, login_password,jg;
	private TextView consulting_service,wjmm;
	private Dialog mDialog;
	
	private AppContext ac;
	/**
	 * Preferences file shared by SaveUserDate and LoadUserDate.
	 */
	private static final String PREFS_NAME = "MyUserInfo"; 
	String text = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		initView();
		ac=(AppContext)getApplicationContext();
	}

	private void initView() {
		consulting_service=(TextView)findViewById(R.id.consulting_service);
		wjmm=(TextView)findViewById(R.id.wjmm);
		user_login = (Button) findViewById(R.id.user_login);
		user_register = (Button) findViewById(R.id.user_register);
		
		login_name =(EditText)findViewById(R.id.login_name);
		jg=(EditText)findViewById(R.id.jg);
		login_password =(EditText)findViewById(R.id.login_password);
		
		user_login.setOnClickListener(this);
		user_register.setOnClickListener(this);
		wjmm.setOnClickListener(this);
		consulting_service.setOnClickListener(this);
		// The watcher is attached before LoadUserDate restores the name, so that restore also
		// fires it and clears the password.
		login_name.addTextChangedListener(textWatcher);
		//加载保存的用户信息
		LoadUserDate();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		 case R.id.wjmm:
				GlobalUtil.startActivity(LoginActivity.this, Forget_Password_Activity.class);
			 break;
		case R.id.user_login:
			//保存用户信息
			SaveUserDate();
			// The institution code is checked first, then the account name. The password is not
			// checked, so an empty one is still sent.
			if( jg.getText().toString().trim()!=null&&!jg.getText().toString().trim().equals(""))
			{
				if( login_name.getText().toString().trim()!=null&&!login_name.getText().toString().trim().equals(""))
				{
					requestMakeAppoint();
				}
				else
				{
					Toast.makeText(LoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(LoginActivity.this, "机构代码不能为空", Toast.LENGTH_SHORT).show();
			}
		break;
		case R.id.user_register:
			GlobalUtil.startActivity(LoginActivity.this, Immediate_Handling_Activity.class);
			break;
		case R.id.consulting_service:
			 // ACTION_CALL dials directly instead of opening the dialer, which Android allows only
			 // with the CALL_PHONE permission.
			 Uri uri = Uri.parse("tel:4000000000");
			    Intent call = new Intent(Intent.ACTION_CALL, uri);
			    startActivity(call);	
			break;
		
		
		}
	}
	
	
	private void requestMakeAppoint() {
		// The dialog appears before the request starts, and both responseSuccess and responseFail
		// dismiss it.
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_name", login_name.getText().toString().trim());
		params.put("password", login_password.getText().toString().trim());
		DataRequest.create(LoginActivity.this).setUrl("http://shop.example/Api/Shop/login")
				.setMethod("post").setRequestCode(10003).setParameters(params).setCallback(this).excute();
	}
	
	@Override
	public void responseSuccess(int status, int requestCode, String result, String cacheUrl) {
		Log.i("LoginActivity","result="+result);
		if (mDialog != null)
			mDialog.dismiss();
		
		JSONObject obj = new JSONObject();
		try {
			// getInt and getString throw if a key is missing, so the reply must carry status,
			// error, zileiid and name even when it is a failure. A thrown exception is only
			// printed: no toast appears, but the dialog has already been dismissed.
			obj = new JSONObject(result);
			int status_c=obj.getInt("status");
			String error=obj.getString("error");
			String zileiid=obj.getString("zileiid");
			String gname=obj.getString("name");
			// Only status 3 counts as a successful login. Any other status shows the server's
			// error text.
			if(status_c==3)
			{
				User user =new User();
				user.setJgdm(jg.getText().toString().trim());
				user.setName(login_name.getText().toString().trim());
				user.setPassword(login_password.getText().toString().trim());
				user.setZileiid(zileiid.toString().trim());
				user.setShop_id(""+obj.getString("shop_id"));
				user.setDw_name(""+obj.getString("name"));
				user.setRememberMe(true);
				// The code must equal the fixed prefix followed by shop_id. With shop_id 17, for
				// example, the prefix plus "17" passes, and anything else shows the "wrong
				// institution code" toast.
				if(jg.getText().toString().trim()!=null&&jg.getText().toString().trim().equals("yy2015"+obj.getString("shop_id")))
				{
					// The user is persisted and the screen replaced only after both the status
					// check and the code check pass.
					ac.saveLoginInfo(user);
					GlobalUtil.startActivity(LoginActivity.this, MainActivity_xin.class);
					finish();
				}
				else
				{
					Toast.makeText(this, "请输入正确机构代码", Toast.LENGTH_SHORT).show();
				}
			}
			else
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show() ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void responseFail(int status, int requestCode, String result) {
		Toast.makeText(this, "登录失败,请检查网络环境", Toast.LENGTH_SHORT).show() ;
		if (mDialog != null)
			mDialog.dismiss();
	}
	
	private TextWatcher textWatcher=new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change to the name, including setText from code, empties the password field.
				login_password.setText("");
				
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
		 * Only the code and the name are written. The password key is removed, so a password never
		 * stays in these preferences.
		 */
		private void SaveUserDate()
		{
				SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); 
				//存入数据 
				SharedPreferences.Editor spEd = sp.edit(); 
				spEd.putBoolean("isSave", true); 
				spEd.putString("jg", jg.getText().toString());
				spEd.putString("name", login_name.getText().toString());
				spEd.remove("password");
				spEd.commit(); 
		}
		
		private void LoadUserDate()
		{
			//加载保存的机构代码和用户名
						SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						boolean isSave=sp.getBoolean("isSave", false);
						if(isSave)
						{
							//读取数据 
							String userjg=sp.getString("jg", "");
							String username=sp.getString("name", "");
							String userpassword=sp.getString("password", "");
							// Because SaveUserDate removes the password, userpassword is normally
							// empty. In practice the fields are restored only when a non-empty
							// name was saved, and otherwise even the code stays blank.
							if(("".equals(username))&&("".equals(userpassword))) { 
							}else{
								jg.setText(userjg);
								login_name.setText(username);
								login_password.setText("");
							}
						}
		}
		
		
		public void showRoundProcessDialog(Context mContext, int layout) {
			OnKeyListener keyListener = new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// HOME and SEARCH key events are consumed while the dialog is up. Back is
					// still allowed, and since the dialog is cancelable, Back dismisses it.
					if (keyCode == KeyEvent.KEYCODE_HOME
							|| keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}
			};

			mDialog = new AlertDialog.Builder(mContext).create();
			mDialog.setOnKeyListener(keyListener);
			mDialog.setCancelable(true);
			mDialog.show();
			// The custom layout is set after show() because AlertDialog installs its own content
			// when first shown, which would otherwise replace this layout.
			mDialog.setContentView(layout);
		}

}

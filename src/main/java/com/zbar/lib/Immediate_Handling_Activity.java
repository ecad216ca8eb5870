/*
 * Collects a contact form and posts it to the server as string parameters through DataRequest.
 * initView binds the header and the six fields and wires the submit button. The click handler
 * checks four fields in a fixed order and calls requestMakeAppoint only when all of them are
 * filled. requestMakeAppoint builds the parameter map and closes the screen once the server
 * reports success.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zbar.lib.net.DataRequest;
import com.zbar.lib.net.DataRequestListener;
import com.zbar.lib.yijiepay.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 类作用描述
 * 立即办理
 */
public class Immediate_Handling_Activity extends Activity{
	private TextView head_title;
	private TextView head_black;
	private EditText et_name,et_danwei,et_dizhi,et_tel,et_qq,et_em;
	private Button tijiao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		        WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		setContentView(R.layout.activity_immediate_handling);
		initView();
	}

	private void initView() {
		head_title=(TextView) findViewById(R.id.head_title);
		head_title.setText("立即办理");
		
		head_black=(TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
			// Going back this way finishes the screen without sending anything.
			Immediate_Handling_Activity.this.finish();
			}
		});
		
		
		et_name=(EditText) findViewById(R.id.et_name);
		et_danwei=(EditText) findViewById(R.id.et_danwei);
		et_dizhi=(EditText) findViewById(R.id.et_dizhi);
		et_tel=(EditText) findViewById(R.id.et_tel);
		et_qq=(EditText) findViewById(R.id.et_qq);
		et_em=(EditText) findViewById(R.id.et_em);
		
		tijiao=(Button) findViewById(R.id.tijiao);
		tijiao.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
			
				// Fields are checked in the order et_name, et_danwei, et_dizhi, et_tel. The first
				// empty one gets its toast and stops the submit. Text is compared without
				// trimming, so a field holding only spaces passes. et_qq and et_em are never
				// checked.
				if(!et_name.getText().toString().equals(""))
				{
						if(!et_danwei.getText().toString().equals(""))
						{
							if(!et_dizhi.getText().toString().equals(""))
							{
								if(!et_tel.getText().toString().equals(""))
								{
									requestMakeAppoint();
								}
								else
								{
									Toast.makeText(Immediate_Handling_Activity.this,"电话不能为空", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(Immediate_Handling_Activity.this,"地址不能为空", Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(Immediate_Handling_Activity.this,"单位不能为空", Toast.LENGTH_SHORT).show();
						}
				}
				else
				{
					Toast.makeText(Immediate_Handling_Activity.this,"姓名不能为空", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	//提交
	private void requestMakeAppoint() {
		// Values are sent exactly as typed, so an empty QQ or email goes out as an empty string.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username",et_name.getText().toString());
		params.put("company_url",et_danwei.getText().toString());
		params.put("url",et_dizhi.getText().toString());
		params.put("tel", et_tel.getText().toString());
		params.put("qq",et_qq.getText().toString());
		params.put("email",et_em.getText().toString());
		DataRequest.create(Immediate_Handling_Activity.this).setUrl("http://shop.example/Api/Shop/contact")
				.setMethod("post").setRequestCode(10002).setParameters(params).setCallback(new DataRequestListener() {

					@Override
					public void responseSuccess(int status, int requestCode, String result, String cacheUrl) {
						// Success closes the screen without reading the response body.
						Toast.makeText(Immediate_Handling_Activity.this, "提交成功!", 1000).show();
						Immediate_Handling_Activity.this.finish();
					}

					@Override
					public void responseFail(int status, int requestCode, String result) {
						// On failure the screen stays open with the typed text intact, so the user
						// can press submit again.
						Toast.makeText(Immediate_Handling_Activity.this, "提交失败!", 1000).show();
					}
				}).excute();
	}
}

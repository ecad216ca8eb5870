/*
 * Exit confirmation screen. The first button closes this screen and then every activity registered
 * with ActivityManager. The second button only closes this screen.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zbar.lib.app.ActivityManager;
import com.zbar.lib.yijiepay.R;

/**
 * 退出确认框：确定退出应用，取消关闭对话框
 */
public class Exit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);

		findViewById(R.id.exitBtn0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				ActivityManager.getInstance().exit();
			}
		});

		findViewById(R.id.exitBtn1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Discovery screen with three entries. The Alipay and WeChat entries both open
 * Receivables_Activity and differ only in the channel string put under PAY_STAR, the key
 * CaptureActivity later reads. The scan entry opens Scan_Payment_Activity with no extras.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.yijiepay.R;

/**
 * 发现：进入支付宝收款、微信收款和扫码收款
 */
public class Find_Activity extends Activity implements OnClickListener {

	private TextView alipay, weixin, layoutscan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find);
		alipay = (TextView) findViewById(R.id.alipay);
		alipay.setOnClickListener(this);
		weixin = (TextView) findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		layoutscan = (TextView) findViewById(R.id.layoutscan);
		layoutscan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh bundle is made for each tap, so no channel from an earlier tap carries over.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.alipay:
			bundle.putString("PAY_STAR", "ALIPAY");
			GlobalUtil.startActivity(this, Receivables_Activity.class, bundle);
			break;
		case R.id.weixin:
			bundle.putString("PAY_STAR", "WEINXINPAY");
			GlobalUtil.startActivity(this, Receivables_Activity.class, bundle);
			break;
		case R.id.layoutscan:
			GlobalUtil.startActivity(this, Scan_Payment_Activity.class);
			break;
		}
	}

}

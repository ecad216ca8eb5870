/*
 * Shows a web page inside the app, loading the URL from the WEB_URL extra. The plain WebViewClient
 * keeps followed links inside this WebView instead of handing them to a browser.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zbar.lib.yijiepay.R;

/**
 * 精选条目：在页面内打开 WEB_URL
 */
public class Selected_Item_Activity extends Activity {

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_item);
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("WEB_URL"));
	}
}

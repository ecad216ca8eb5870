/*
 * Lets the user add and remove custom charge items stored through DBManager and shown in a
 * ListView. Adding an item or tapping a row changes the database first. The list is then reloaded
 * with selectSQL and handed to one shared adapter, and upData broadcasts the change. showUpda
 * fills the list once at startup, and the adapter is created lazily by whichever path runs first.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zbar.lib.adapter.Payment_Term_Adapter;
import com.zbar.lib.bean.PaymentOptions;
import com.zbar.lib.service.DBManager;
import com.zbar.lib.tools.MyUtil;
import com.zbar.lib.tools.T;
import com.zbar.lib.yijiepay.R;

import java.util.List;

public class PayItems_Activity extends Activity {
	private ListView list;

	private List<PaymentOptions> mPaymentOptions;
	private Payment_Term_Adapter mPayment_Term_Adapter = null;
	private TextView head_black, head_title;
	private Button but;
	private EditText et;

	DBManager mContentManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.activity_payitems);
		list = (ListView) findViewById(R.id.list);

		mContentManager = new DBManager(this);

		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("收费项设置");
		head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayItems_Activity.this.finish();
			}
		});

		but = (Button) findViewById(R.id.but);
		et = (EditText) findViewById(R.id.et);
		// Item names are capped at five characters.
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name gets the warning toast; only a name with text is added.
				if (!MyUtil.isNotEmpty(et.getText().toString())) {
					T.showShort(PayItems_Activity.this, "不能为空");
				} else {
					// Each item is stored with 0 and the fixed label 支付项. After saving, the whole
					// list is reloaded from the database rather than patched, and the field is
					// cleared for the next entry.
					mContentManager.addPayTerm(0, et.getText().toString(), "支付项");
					mPaymentOptions = mContentManager.selectSQL();
					if (mPayment_Term_Adapter == null)
						mPayment_Term_Adapter = new Payment_Term_Adapter(
								getApplication(), mPaymentOptions);

					list.setAdapter(mPayment_Term_Adapter);
					mPayment_Term_Adapter.setList(mPaymentOptions);
					mPayment_Term_Adapter.notifyDataSetChanged();
					upData();
					et.setText("");

				}
			}
		});
		list.setOnItemClickListener(new ListClickListener());
		showUpda();
	}

	/**
	 * Broadcasts action Custom_Charge_Item_Fragment with extra isyes=1 after every add or delete,
	 * so a receiver for that action can reload the items.
	 */
	private void upData() {
		Log.i("TAG", "发送的广播数据");
		Intent intent = new Intent();
		// 设置Intent对象要传递的目的Action
		intent.setAction("Custom_Charge_Item_Fragment");
		// 添加要传递的数字
		intent.putExtra("isyes", 1);
		// 发送Broadcast
		sendBroadcast(intent);
	}

	private void showUpda() {
		mPaymentOptions = mContentManager.selectSQL();
		// The adapter is built only once; later calls just swap its list and notify.
		if (mPayment_Term_Adapter == null)
			mPayment_Term_Adapter = new Payment_Term_Adapter(getApplication(),
					mPaymentOptions);

		list.setAdapter(mPayment_Term_Adapter);
		mPayment_Term_Adapter.setList(mPaymentOptions);
		mPayment_Term_Adapter.notifyDataSetChanged();
	}

	class ListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i("tag", parent.getItemAtPosition(position) + "");

			// The row to delete is found by running selectSQL again and taking the same index, so
			// this relies on the query returning rows in the order shown: tapping position 1
			// deletes the second row's p_id.
			mContentManager
					.deleteNews(mContentManager.selectSQL().get(position).getP_id());
			mPaymentOptions = mContentManager.selectSQL();
			list.setAdapter(mPayment_Term_Adapter);
			mPayment_Term_Adapter.setList(mPaymentOptions);
			mPayment_Term_Adapter.notifyDataSetChanged();
			upData();
		}
	}

}

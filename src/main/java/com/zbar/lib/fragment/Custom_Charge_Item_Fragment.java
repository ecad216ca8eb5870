/*
 * Shows charge items stored in the database through DBManager as a single-choice grid and
 * publishes the chosen item's text through AppContext.setPay_Name. onCreateView registers a
 * broadcast receiver, loads the items (seeding four defaults when the table is empty) and builds
 * the grid from mPaymentOptions in list order, so grid positions index that list. A click clears
 * the mark on the icon held in showView and marks the new one. The receiver reloads the list on
 * either of its two actions and gives the adapter a rebuilt data list, and onDestroyView
 * unregisters it.
 */
package com.zbar.lib.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zbar.lib.adapter.Custom_Charge_Item_Adapter;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.PaymentOptions;
import com.zbar.lib.service.DBManager;
import com.zbar.lib.yijiepay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义缴费项
 *
 */
@SuppressLint("ValidFragment")
public class Custom_Charge_Item_Fragment extends Fragment {

	private GridView gridView;

	private Custom_Charge_Item_Adapter mCustom_Charge_Item_Adapter;

	/**
	 * The online_iv of the last clicked cell, or null before any click, which lets the next click
	 * clear its mark.
	 */
	View showView = null;

	// 存储要展现的图片信息
	private int[] images = { R.drawable.ic_null };

	private String pay_name = "";// 支付项

	private AppContext app;

	DBManager mContentManager = null;

	/**
	 * Loaded by getBaiKe and replaced on each broadcast. Its order defines the grid positions that
	 * showImg uses as indexes.
	 */
	private List<PaymentOptions> mPaymentOptions = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (AppContext) getActivity().getApplication();

		mContentManager = new DBManager(getActivity());

		// The receiver is registered before the view exists, while the gridView and adapter it
		// reads are assigned later in this method.
		filter();// 广播

		// This must run before the loop below, which reads mPaymentOptions.size().
		getBaiKe();// 从数据库中查找缴费项，如果没有，则创建以后在查找

		View view = inflater.inflate(R.layout.brand_all, container, false);
		gridView = (GridView) view.findViewById(R.id.gridView_all);

		// 新建List
		ArrayList<HashMap<String, Object>> imagelist = new ArrayList<HashMap<String, Object>>();
		// 获取数据

		for (int i = 0; i < mPaymentOptions.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("images", images[0]);
			map.put("text", mPaymentOptions.get(i).getP_content());
			imagelist.add(map);
		}

		gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				if (showView != null) {
					showView.setBackgroundResource(R.drawable.ic_null);
				}

				showImg(v, position); // 标记选中的项
			}
		});
		mCustom_Charge_Item_Adapter = new Custom_Charge_Item_Adapter(getActivity(),imagelist);

		gridView.setAdapter(mCustom_Charge_Item_Adapter);// 设置GridView的数据适配器
		return view;
	}

	/**
	 * 获取SharedPreference
	 * 
	 * @param key
	 */
	public String[] getSharedPreference(String key) {
		// Splits the stored string on "#". setSharedPreference stores a trailing "#", which
		// String.split drops, so ["a","b"] is stored as "a#b#" and read back as two elements.
		String regularEx = "#";
		SharedPreferences sp = getActivity().getSharedPreferences("data",
				android.content.Context.MODE_PRIVATE);
		return sp.getString(key, "").split(regularEx);
	}

	/**
	 * 存储SharedPreference
	 * 
	 * @param key
	 * @param values
	 */
	public void setSharedPreference(String key, String[] values) {
		String regularEx = "#";
		String str = "";
		SharedPreferences sp = getActivity().getSharedPreferences("data",
				android.content.Context.MODE_PRIVATE);
		// A null or empty array writes nothing and leaves any earlier value under key in place.
		if (values != null && values.length > 0) {
			for (String value : values) {
				str += value;
				str += regularEx;
			}
			SharedPreferences.Editor et = sp.edit();
			et.putString(key, str);
			et.commit();
		}
	}

	/**
	 * 从数据库中查询缴费项内容，如果没有查询到，则添加默认的内容
	 */
	private void getBaiKe() {
		mPaymentOptions = mContentManager.selectSQL();

		// The four defaults are added with 0 and "支付项" as their other arguments, and then the
		// table is read again so the list reflects the rows as stored.
		if (mPaymentOptions.size() == 0) {// 如果没有则添加几条数据
			mContentManager.addPayTerm(0, "挂号费", "支付项");
			mContentManager.addPayTerm(0, "门诊费", "支付项");
			mContentManager.addPayTerm(0, "服务费", "支付项");
			mContentManager.addPayTerm(0, "其它", "支付项");
			mPaymentOptions = mContentManager.selectSQL();
		}
	}

	/**
	 * 标记被点击的项，并记录其支付项名称
	 * 
	 * @param v
	 *            被点击的项
	 * @param position
	 *            被点击项的位置
	 */
	private void showImg(final View v, int position) {
		// Marks the new cell, keeps its icon for the next click and stores that item's text as the
		// pay name. position indexes mPaymentOptions, so the list must match the one the grid was
		// built from.
		v.findViewById(R.id.online_iv).setBackgroundResource(
				R.drawable.ic_duigou_true);

		// 记录当前点击的项
		showView = v.findViewById(R.id.online_iv);

		// 记录具体text信息
		app.setPay_Name(mPaymentOptions.get(position).getP_content().toString());
	}

	/*
	 * 广播
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getIntExtra("ID", 0);
			// Both registered actions reach the reload below, but only this one is logged.
			if (intent.getAction().equals("Custom_Charge_Item_Fragment")) {
				Log.i("TAG", "广播1号");
			}

			// 更新GridView
			mPaymentOptions = mContentManager.selectSQL();
			// 新建List
			ArrayList<HashMap<String, Object>> imagelist = new ArrayList<HashMap<String, Object>>();
			// 获取数据
			for (int i = 0; i < mPaymentOptions.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("images", images[0]);
				map.put("text", mPaymentOptions.get(i).getP_content());
				imagelist.add(map);
			}
			// This is the same adapter object, and setList swaps its data for the rebuilt list
			// before it is notified.
			gridView.setAdapter(mCustom_Charge_Item_Adapter);
			mCustom_Charge_Item_Adapter.setList(imagelist);
			mCustom_Charge_Item_Adapter.notifyDataSetChanged();
		}
	};

	/**
	 * 注册广播接收器
	 */
	private void filter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("Custom_Charge_Item_Fragment");
		filter.addAction("move");
		getActivity().registerReceiver(myReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// registered in onCreateView: a new view registers again
		getActivity().unregisterReceiver(myReceiver);
	}
}

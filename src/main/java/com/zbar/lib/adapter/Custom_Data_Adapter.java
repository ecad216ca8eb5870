/*
 * Feeds a list view with rows built from a list of Data_zhangdan_list records. getCount sizes the
 * list from that list. getView inflates a row or reuses a recycled one, keeps its text views in a
 * ViewHolder stored as the row's tag, and fills in type, name and amount. It also sets a status
 * label chosen from the record's result code and status.
 */
package com.zbar.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zbar.lib.bean.Data_zhangdan_list;
import com.zbar.lib.yijiepay.R;

import java.util.List;

public class Custom_Data_Adapter extends BaseAdapter {

	private Context contxet;
	BitmapUtils bitmapUtils;
	private LayoutInflater mInflater;
	/**
	 * The constructor keeps the caller's list reference without copying it. A null list makes
	 * getCount return zero, so the list shows no rows.
	 */
	private List<Data_zhangdan_list> mData_zhangdan_list;

	public Custom_Data_Adapter(Context contxet,
			List<Data_zhangdan_list> data_zhangdan_list) {
		super();
		this.contxet = contxet;
		this.mData_zhangdan_list = data_zhangdan_list;
		bitmapUtils = new BitmapUtils(contxet);
	}

	@Override
	public int getCount() {
		return mData_zhangdan_list == null ? 0 : mData_zhangdan_list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mInflater = (LayoutInflater) contxet
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// views are looked up once. Recycled rows reuse the holder kept in their tag and skip
		// repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_custom_data_item,
					null);
			holder.type = (TextView) convertView.findViewById(R.id.pay_type);
			holder.name = (TextView) convertView.findViewById(R.id.pay_name);
			holder.moeny = (TextView) convertView.findViewById(R.id.pay_je);
			holder.result_code = (TextView) convertView
					.findViewById(R.id.state);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.type.setText(mData_zhangdan_list.get(position).getType());
		holder.name.setText(mData_zhangdan_list.get(position).getName());
		holder.moeny.setText(mData_zhangdan_list.get(position).getMoeny());
		// The result code wins: a trimmed "SUCCESS" shows the success label whatever the status
		// is. Otherwise the trimmed string form of status picks one of four labels. For example,
		// status " 2 " trims to "2" and shows the awaiting-payment label.
		if (mData_zhangdan_list.get(position).getResult_code().trim()
				.equals("SUCCESS")) {
			holder.result_code.setText("支付成功");
		} else if (mData_zhangdan_list.get(position).getStatus().toString()
				.trim().equals("0")) {
			holder.result_code.setText("下单失败");
		} else if (mData_zhangdan_list.get(position).getStatus().toString()
				.trim().equals("1")) {
			holder.result_code.setText("支付成功");
		} else if (mData_zhangdan_list.get(position).getStatus().toString()
				.trim().equals("2")) {
			holder.result_code.setText("下单成功等待支付");
		} else if (mData_zhangdan_list.get(position).getStatus().toString()
				.trim().equals("3")) {
			holder.result_code.setText("下单支付失败");
		}

		holder.moeny.setText(mData_zhangdan_list.get(position).getMoeny());

		return convertView;
	}

	/**
	 * Holds a row's text views so a recycled row can be refilled without looking them up again.
	 */
	public static class ViewHolder {
		TextView name, id, create_time, type, moeny, result_code;
	}
}

/*
 * Binds points-record rows to a list view. Each row shows a record's name, its points with the 分
 * suffix, and its time, and a null list counts as empty. Row views are recycled with a ViewHolder
 * kept in the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.zbar.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zbar.lib.bean.Integral_Record_List;
import com.zbar.lib.yijiepay.R;

import java.util.List;

/**
 * 积分记录列表
 */
public class Integral_Record_Adapter extends BaseAdapter {

	private Context context;
	private List<Integral_Record_List> mIntegral_Record_List;

	public Integral_Record_Adapter(Context context,
			List<Integral_Record_List> integral_Record_List) {
		super();
		this.context = context;
		this.mIntegral_Record_List = integral_Record_List;
	}

	@Override
	public int getCount() {
		// A null list yields 0 rows, so getItem and getView are not asked for any position.
		return mIntegral_Record_List == null ? 0 : mIntegral_Record_List.size();
	}

	@Override
	public Object getItem(int position) {
		return mIntegral_Record_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_integral_record_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.pay_name);
			holder.integral = (TextView) convertView.findViewById(R.id.jf);
			holder.time = (TextView) convertView.findViewById(R.id.data);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Integral_Record_List item = mIntegral_Record_List.get(position);
		holder.name.setText(item.getName());
		// Points "20" are shown as "20分".
		holder.integral.setText(item.getIntegral() + "分");
		holder.time.setText(item.getTime());

		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	public static class ViewHolder {
		TextView name, integral, time;
	}
}

/*
 * Adapter for a list of bill records grouped by date. Each row shows the name, the amount, a
 * payment-type icon, and a state icon and label, and a date header appears on the first row of
 * each run of equal dates. getView fills a cached ViewHolder from the record at the position and
 * maps the type and status strings to icons, text and colours. It then asks needTitle whether to
 * show the header. needTitle compares each record only with the one before it, so headers group
 * correctly only when the list is ordered by date.
 */
package com.zbar.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.Zhangdanlist;
import com.zbar.lib.yijiepay.R;

import java.util.List;

public class CustomAdapter extends BaseAdapter {

	/**
	 * Views of one row, found once when the row is inflated and then reused through the view's
	 * tag.
	 */
	private class ViewHolder {

		TextView title; // 时间

		ImageView title1; // 空白

		TextView title3; // 空白

		TextView content; // 名称

		TextView state; // 交易状态

		TextView money; // 金额

		ImageView iv_stater;// 交易状态图标

		ImageView iv_icon;// 交易图标
	}

	private AppContext app;
	List<Zhangdanlist> mzhangdanlist1;
	private Context mContext;

	private LayoutInflater mLayoutInflater;

	public CustomAdapter(Context pContext, List<Zhangdanlist> mzhangdanlist) {
		this.app = (AppContext) pContext.getApplicationContext();// 初始化全局变量对象
		this.mContext = pContext;
		this.mzhangdanlist1 = mzhangdanlist;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mzhangdanlist1 != null ? mzhangdanlist1.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of an exception.
		return (mzhangdanlist1 != null && position < getCount()) ? mzhangdanlist1
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.title3 = (TextView) convertView.findViewById(R.id.tltle3);
			viewHolder.title1 = (ImageView) convertView.findViewById(R.id.title1);
			viewHolder.state = (TextView) convertView.findViewById(R.id.state);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.money = (TextView) convertView.findViewById(R.id.money);
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.iv_stater = (ImageView) convertView
					.findViewById(R.id.iv_stater);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Zhangdanlist itemEntity = (Zhangdanlist) getItem(position);
		viewHolder.content.setText(itemEntity.getName());
		// The money is shown with a yuan prefix, e.g. 12.50 becomes "¥ 12.50". The type check that
		// follows sets an icon only for the two listed names; any other type leaves the icon
		// unchanged, so a recycled row keeps its old one.
		viewHolder.money.setText("¥ " + itemEntity.getMoney());
		// 交易类型
		if (itemEntity.getType().toString().trim().equals("支付宝支付")) {
			viewHolder.iv_icon.setImageResource(R.drawable.zhifu);
		} else if (itemEntity.getType().toString().trim().equals("微信支付")) {
			viewHolder.iv_icon.setImageResource(R.drawable.weixin);
		}
		// 交易状态
		if (itemEntity.getResult_code().toString().trim().equals("SUCCESS")) {
			// A result_code of SUCCESS is checked first and wins over status; only otherwise is
			// status "0" to "3" mapped, with grey text for success and red text for the other
			// states. If nothing matches, the state icon and label keep their previous values.
			viewHolder.iv_stater.setImageResource(R.drawable.ic_dui);
			viewHolder.state.setText("支付成功");
			viewHolder.state.setTextColor(Color.rgb(170, 170, 170));
		} else if (itemEntity.getStatus().toString().trim().equals("0")) {// 0为下单失败
			viewHolder.iv_stater.setImageResource(R.drawable.ic_dd);
			viewHolder.state.setText("下单失败");
			viewHolder.state.setTextColor(Color.rgb(231, 83, 63));
		} else if (itemEntity.getStatus().toString().trim().equals("1")) { // 1为支付成功
			viewHolder.iv_stater.setImageResource(R.drawable.ic_dui);
			viewHolder.state.setText("支付成功");
			viewHolder.state.setTextColor(Color.rgb(170, 170, 170));
		} else if (itemEntity.getStatus().toString().trim().equals("2")) { // 2为交易未成功
			viewHolder.iv_stater.setImageResource(R.drawable.ic_dd);
			viewHolder.state.setText("交易未成功");
			viewHolder.state.setTextColor(Color.rgb(231, 83, 63));
		} else if (itemEntity.getStatus().toString().trim().equals("3")) {// 3为下单支付失败
			viewHolder.iv_stater.setImageResource(R.drawable.ic_cuo);
			viewHolder.state.setText("下单支付失败");
			viewHolder.state.setTextColor(Color.rgb(231, 83, 63));
		} 

		// The header views are hidden with GONE rather than INVISIBLE, so rows without a header
		// take up no space for it.
		if (needTitle(position)) {
			viewHolder.title.setText(itemEntity.getDate());
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.title3.setVisibility(View.VISIBLE); 
			viewHolder.title1.setVisibility(View.VISIBLE); 
		} else {
			viewHolder.title.setVisibility(View.GONE);
			viewHolder.title3.setVisibility(View.GONE);
			viewHolder.title1.setVisibility(View.GONE);
		}

		return convertView;
	}

	private boolean needTitle(int position) {

		// The first row always starts a date group, so it always gets a header.
		if (position == 0) {
			return true;
		}
		if (position < 0) {
			return false;
		}

		// Otherwise a header is shown only when this record's date differs from the previous
		// record's date; with dates A, A, B, headers appear at positions 0 and 2. A missing record
		// or date suppresses the header.
		Zhangdanlist ce = (Zhangdanlist) getItem(position);
		Zhangdanlist po = (Zhangdanlist) getItem(position - 1);

		if (ce == null || po == null) {
			return false;
		}

		String ctitle = ce.getDate();
		String ptitle = po.getDate();
		if (ptitle == null || ctitle == null) {
			return false;
		}
		if (ctitle.equals(ptitle)) {
			return false;
		}

		return true;
	}
}

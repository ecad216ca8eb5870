/*
 * Lists charge items by showing each PaymentOptions entry's p_content in one text row, and counts
 * a null list as empty. setList swaps in a new list, but the view shows it only after the caller
 * calls notifyDataSetChanged.
 */
package com.zbar.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zbar.lib.bean.PaymentOptions;
import com.zbar.lib.yijiepay.R;

import java.util.List;

/**
 * 收费项列表的适配器，每行显示一个收费项的名称
 */
public class Payment_Term_Adapter extends BaseAdapter {

	private Context context;
	private List<PaymentOptions> mPaymentOptions;

	public Payment_Term_Adapter(Context context, List<PaymentOptions> mPaymentOptions) {
		this.context = context;
		this.mPaymentOptions = mPaymentOptions;
	}

	public int getCount() {
		return mPaymentOptions == null ? 0 : mPaymentOptions.size();
	}

	public Object getItem(int position) {
		return mPaymentOptions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and because no holder is kept, the text view is
		// looked up again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_payment_term_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item)).setText(mPaymentOptions.get(position).getP_content());
		return convertView;
	}

	/**
	 * Only swaps the backing list; the caller calls notifyDataSetChanged.
	 */
	public void setList(List<PaymentOptions> mPaymentOptions) {
		this.mPaymentOptions = mPaymentOptions;
	}

}

/*
 * Feeds the featured grid with one cell per Selected_List entry, showing its name, and treats a
 * null list as empty. Cells are recycled, and their TextView is cached in a holder stored as the
 * view's tag.
 */
package com.zbar.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zbar.lib.bean.Selected_List;
import com.zbar.lib.yijiepay.R;

import java.util.List;

/**
 * 精选网格
 */
public class MyGridAdapter extends BaseAdapter {

	private Context context;
	private List<Selected_List> mSelected_List;

	public MyGridAdapter(Context context, List<Selected_List> selected_List) {
		super();
		this.context = context;
		this.mSelected_List = selected_List;
	}

	@Override
	public int getCount() {
		return mSelected_List == null ? 0 : mSelected_List.size();
	}

	@Override
	public Object getItem(int position) {
		return mSelected_List.get(position);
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
			// Passing the parent with attach set to false lets the cell keep the layout parameters
			// from grid_item without the grid adding it twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item,
					parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_item);
			// The tag is what lets recycled cells skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(mSelected_List.get(position).getName());

		return convertView;
	}
}

/*
 * List adapter that renders one icon-and-label row for each map in imagelist, like the other
 * image-list adapter, and also lets the caller swap the backing list.
 */
package com.zbar.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zbar.lib.yijiepay.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Custom_Charge_Item_Adapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context contxet;
	private ArrayList<HashMap<String, Object>> imagelist;
	BitmapUtils bitmapUtils;

	public Custom_Charge_Item_Adapter(Context contxet,
			ArrayList<HashMap<String, Object>> imagelist) {
		this.contxet = contxet;
		this.imagelist = imagelist;
		bitmapUtils = new BitmapUtils(contxet);
	}

	/**
	 * A null list counts as empty, and the count comes from whichever list setList last stored.
	 */
	public int getCount() {
		return imagelist == null ? 0 : imagelist.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		mInflater = (LayoutInflater) contxet
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;
		// Rows are inflated once and their two views are cached in the tag, so recycled rows skip
		// the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.brand_all_item, null);
			holder.online_iv = (ImageView) convertView
					.findViewById(R.id.online_iv);
			holder.online_tv = (TextView) convertView
					.findViewById(R.id.online_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each map must supply an Integer drawable id under "images" and a String under "text".
		holder.online_iv.setBackgroundResource((Integer) imagelist
				.get(position).get("images"));
		holder.online_tv.setText((String) imagelist.get(position).get("text"));

		return convertView;
	}

	public static class ViewHolder {

		ImageView online_iv;

		TextView online_tv;

	}

	/**
	 * Only replaces the reference; the list view keeps its old rows until notifyDataSetChanged is
	 * called on this adapter.
	 */
	public void setList(ArrayList<HashMap<String, Object>> mimagelist) {
		imagelist = mimagelist;
	}

}

/*
 * Lets the user pick any number of eight fixed charge items in a grid and publishes their names as
 * one string through AppContext.setPay_Name. The images and text arrays are index-aligned, and the
 * grid is built from both in that order. Each click flips one per-position flag in showImg, which
 * then rebuilds the name from all eight flags in setPayName. onResume clears every flag and
 * republishes the name, so a selection does not survive leaving and returning to the fragment.
 */
package com.zbar.lib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zbar.lib.adapter.Charge_Item_Adapter;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.yijiepay.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Charge_Item_Fragment extends Fragment {

	private String tag = Charge_Item_Fragment.class.toString();

	private GridView gridView;

	private Charge_Item_Adapter mCharge_Item_Adapter;

	// 存储要展现的图片信息
	private int[] images = { R.drawable.ic_duigou_true,
			 R.drawable.ic_duigou_true,
			 R.drawable.ic_duigou_true,
			 R.drawable.ic_duigou_true,
			 R.drawable.ic_duigou_true,
			 R.drawable.ic_duigou_true,
			 R.drawable.ic_duigou_true,
			 R.drawable.ic_duigou_true };

	/**
	 * Index i here matches images[i], grid position i and flag is{i}. The loop in onCreateView
	 * reads exactly 8 entries from both arrays.
	 */
	private String[] text = { "挂号费", "检查费", "治疗费", "药费", "住院费", "门诊费", "材料费", "其它" };// 支付项

	/**
	 * One flag per grid position, where true means the item is currently counted in the pay name.
	 */
	private boolean is0 = false;
	private boolean is1 = false;
	private boolean is2 = false;
	private boolean is3 = false;
	private boolean is4 = false;
	private boolean is5 = false;
	private boolean is6 = false;
	private boolean is7 = false;
	
	private String pay_name = "";
	
	private AppContext app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (AppContext) getActivity().getApplication();
		View view = inflater.inflate(R.layout.brand_all, container, false);
		gridView = (GridView) view.findViewById(R.id.gridView_all);

		// 新建List
		ArrayList<HashMap<String, Object>> imagelist = new ArrayList<HashMap<String, Object>>();
		// 获取数据
		for (int i = 0; i < 8; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("images", images[i]);
			map.put("text", text[i]);
			imagelist.add(map);
		}

		gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// position comes straight from the grid, which is built in text-array order, so it
				// selects the matching flag.
				showImg(v,position); // 切换该项的选中状态
			}
		});
		mCharge_Item_Adapter = new Charge_Item_Adapter(getActivity(), imagelist);

		gridView.setAdapter(mCharge_Item_Adapter);// 设置GridView的数据适配器
		return view;
	}

	/**
	 * 切换被点击项的选中标记，并更新支付项名称
	 * 
	 * @param v
	 *            被点击的项
	 * @param position
	 *            被点击项的位置
	 */
	private void showImg(final View v, int position) {
		v.findViewById(R.id.online_iv).setBackgroundResource(
				R.drawable.ic_duigou_true);
		// Each case flips its flag: a first click hides online_iv and sets the flag, and a second
		// click shows the icon again and clears the flag. A position outside 0 to 7 changes no
		// flag but still rebuilds the name.
		switch (position) {
		case 0:
			if (is0) {
				v.findViewById(R.id.online_iv).setVisibility(View.VISIBLE);
				is0 = false;
			} else {
				v.findViewById(R.id.online_iv).setVisibility(View.GONE);
				is0 = true;
			}
			break;
		case 1:
			if (is1) {
				v.findViewById(R.id.online_iv).setVisibility(View.VISIBLE);
				is1 = false;
			} else {
				v.findViewById(R.id.online_iv).setVisibility(View.GONE);
				is1 = true;
			}
			break;
		case 2:
			if (is2) {
				v.findViewById(R.id.online_iv).setVisibility(View.VISIBLE);
				is2 = false;
			} else {
				v.findViewById(R.id.online_iv).setVisibility(View.GONE);
				is2 = true;
			}
			break;
		case 3:
			if (is3) {
				v.findViewById(R.id.online_iv).setVisibility(View.VISIBLE);
				is3 = false;
			} else {
				v.findViewById(R.id.online_iv).setVisibility(View.GONE);
				is3 = true;
			}
			break;
		case 4:
			if (is4) {
				v.findViewById(R.id.online_iv).setVisibility(View.VISIBLE);
				is4 = false;
			} else {
				v.findViewById(R.id.online_iv).setVisibility(View.GONE);
				is4 = true;
			}
			break;
		case 5:
			if (is5) {
				v.findViewById(R.id.online_iv).setVisibility(View.VISIBLE);
				is5 = false;
			} else {
				v.findViewById(R.id.online_iv).setVisibility(View.GONE);
				is5 = true;
			}

			break;
		case 6:

			if (is6) {
				v.findViewById(R.id.online_iv).setVisibility(View.VISIBLE);
				is6 = false;
			} else {
				v.findViewById(R.id.online_iv).setVisibility(View.GONE);
				is6 = true;
			}
			break;
		case 7:

			if (is7) {
				v.findViewById(R.id.online_iv).setVisibility(View.VISIBLE);
				is7 = false;
			} else {
				v.findViewById(R.id.online_iv).setVisibility(View.GONE);
				is7 = true;
			}
			break;
		}
		// The name is rebuilt after every click, so AppContext reflects all eight flags and not
		// only the one just changed.
		setPayName();
	}

	/**
	 * 用于生成支付项的名字
	 */
	public void setPayName(){
		// The name starts from one space, and each selected name is appended in array order
		// followed by two spaces. With is1 and is3 set the result is " 检查费  药费  ", and with none
		// set it is a single space.
		pay_name = " ";
		// AppContext holds an empty name until the rebuilt string is stored at the end.
		app.setPay_Name("");
		
		if(is0)
			pay_name += text[0].toString() + "  ";
		if(is1)
			pay_name += text[1].toString() + "  ";
		if(is2)
			pay_name += text[2].toString() + "  ";
		if(is3)
			pay_name += text[3].toString() + "  ";
		if(is4)
			pay_name += text[4].toString() + "  ";
		if(is5)
			pay_name += text[5].toString() + "  ";
		if(is6)
			pay_name += text[6].toString() + "  ";
		if(is7)
			pay_name += text[7].toString() + "  ";
		
		app.setPay_Name(pay_name);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 第N次进入的时候初始化adapter
		gridView.setAdapter(mCharge_Item_Adapter);
		mCharge_Item_Adapter.notifyDataSetChanged();

		is0 = false;
		is1 = false;
		is2 = false;
		is3 = false;
		is4 = false;
		is5 = false;
		is6 = false;
		is7 = false;
		setPayName();// the pay name follows the cleared flags
	}

}

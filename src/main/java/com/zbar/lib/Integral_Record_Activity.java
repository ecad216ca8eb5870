/*
 * Shows a pull-to-refresh list of point records for the signed-in account. Records are fetched
 * with xUtils HttpUtils using the zileiid held in AppContext. onCreate loads once, and the list's
 * refresh listener calls getData again. Each successful parse replaces both the list and the
 * adapter. Completion reaches the list through a Handler message, which closes its refresh header
 * on the main thread.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zbar.lib.adapter.Integral_Record_Adapter;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.Integral_Record;
import com.zbar.lib.bean.Integral_Record_List;
import com.zbar.lib.tools.JsonUtil;
import com.zbar.lib.view.CustomListView;
import com.zbar.lib.yijiepay.R;

import java.util.List;

/**
 * 类作用描述：积分记录
 */
public class Integral_Record_Activity extends Activity {
	AppContext ac;
	CustomListView listView;
	/**
	 * Message codes for handler: LOAD_DATA_FINISH ends a load-more, and REFRESH_DATA_FINISH ends a
	 * pull-to-refresh.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private Integral_Record resultObj;
	private List<Integral_Record_List> mIntegral_Record_List = null;
	Integral_Record_Adapter mIntegral_Record_Adapter =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_record);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTitle("积分记录");

		// The cast only works when the application class is AppContext; anything else throws
		// ClassCastException here.
		ac=(AppContext)getApplication();
		listView = (CustomListView)findViewById(R.id.listview);
		 listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			   @Override
			   public void onRefresh() {
				getData();
			   }
			  });
		 getData(); 	
	}
	private void getData() {
		 HttpUtils http = new HttpUtils();
		 // The account's zileiid is appended as the last path segment, so each account gets its
		 // own records.
		 http.send(HttpRequest.HttpMethod.GET,
				   "http://shop.example/Api/Shop/IntegralSource/zileiid/"+ac.getZileiid(),
				   new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						LogUtils.d("onLoading()");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null or empty body skips parsing and keeps the previous adapter, but
						// the refresh header is still closed below.
						if(responseInfo.result!=null&&!responseInfo.result.equals(""))
						{
							resultObj  =JsonUtil.json2Bean(responseInfo.result,new TypeToken<Integral_Record>() {});
							
							if(resultObj!=null)
							{
								
								mIntegral_Record_List=resultObj.getList();
							
								// A fresh adapter is built on every successful load rather than
								// updating the old one in place.
								mIntegral_Record_Adapter=new Integral_Record_Adapter(getApplication(),mIntegral_Record_List);
								listView.setAdapter(mIntegral_Record_Adapter);
							}
						}
						// the refresh header closes a second later, without holding up the main thread
						handler.sendEmptyMessageDelayed(REFRESH_DATA_FINISH, 1000);
					}
					@Override
					public void onStart() {
						LogUtils.d("onStart()");
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the header closes at once, with no delay, and the list keeps
						// whatever it last showed.
						handler.sendEmptyMessage(REFRESH_DATA_FINISH);
					}
				});
	 }
	
	/**
	 * The Handler is created while the activity is constructed on the main thread, so it is bound
	 * to that thread's looper and may touch the list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				// The adapter exists only after the first successful parse, so both cases guard
				// against null before notifying.
				if(mIntegral_Record_Adapter!=null)
					mIntegral_Record_Adapter.notifyDataSetChanged();
				listView.onLoadComplete();
				break;
			case REFRESH_DATA_FINISH:
				if(mIntegral_Record_Adapter!=null)
					mIntegral_Record_Adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				break;
			}
		};
	};

}

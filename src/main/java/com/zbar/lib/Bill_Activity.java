/*
 * Lists one month of bills for the shop from an HTTP GET, whose URL joins bill_url, year Y, month
 * M and the shop and sub-category ids from AppContext. getBaiKe is the only fetch path. onCreate,
 * the date picker, pull-to-refresh and the type dialog call it after changing Y, M or bill_url. It
 * shows a loading dialog, parses the JSON into Zhangdan, then shows the total and a new adapter.
 * Both response callbacks post REFRESH_DATA_FINISH to the handler, which closes the list's refresh
 * header. A row click opens Bill_Details_Activity with the row's id, name and type code.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zbar.client.PickDialog;
import com.zbar.client.PickDialogListener;
import com.zbar.lib.adapter.CustomAdapter;
import com.zbar.lib.app.ActivityManager;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.Zhangdan;
import com.zbar.lib.bean.Zhangdanlist;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.tools.JsonUtil;
import com.zbar.lib.tools.MyUtil;
import com.zbar.lib.view.CustomListView;
import com.zbar.lib.view.DoubleDatePickerDialog;
import com.zbar.lib.yijiepay.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Bill_Activity extends Activity implements AbsListView.OnScrollListener{
	private TextView head_title,right_title,year,month,head_black;
	private TextView s_money;
	/**
	 * Stays null until the first parsed response. The row listener reads it at position - 1,
	 * treating list position 0 as the header row.
	 */
	private List<Zhangdanlist> mzhangdanlist=null;
	private Dialog mDialog;
	private LinearLayout set_date;
	CustomAdapter customAdapter;
	CustomListView listView;
	private PickDialog pickDialog;
	/**
	 * Type labels for the pick dialog, in the order total, then the two payment types.
	 * onListItemClick finds the chosen type by comparing a label with the string constants below,
	 * so the resource text must equal those constants.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	AppContext ac;
	private String bill_url;
	private int Y;
	/**
	 * Y and M hold the year and month sent in the request. M is 1-based: getData("month") gets one
	 * added here, in the month label and in the date picker, so a value of 0 becomes 1.
	 */
	private int M;
	/**
	 * Set to "0", "1" or "2" alongside the matching setPay_Bill value when a type is picked.
	 */
	private String pay_sta="1";
	private static final String ZONG_BILL = "总账单";
	private static final String ALIPAY = "支付宝";
	private static final String WEIXIN = "微信";
	private static final String ALIPAY_PAY = "支付宝支付";
	private static final String WEIXIN_PAY = "微信支付";
	private static final String YEAR = "年";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        list.add(getString(R.string.ba_zdd));
        list.add(getString(R.string.ba_zfb));
        list.add(getString(R.string.ba_wx));
		ac=(AppContext) getApplication();
		Y=MyUtil.getData("year");
		M=MyUtil.getData("month")+1;
		setContentView(R.layout.activity_bill);
		bill_url="http://fwc.pay.example/Wxpay/Index/monthsManey/";
		// Runs before initView. Its callbacks use s_money and listView, and they arrive after
		// onCreate has returned, when both are assigned.
		getBaiKe();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getString(R.string.ba_zd));
		head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		right_title = (TextView) findViewById(R.id.right_title);
		right_title.setText(getString(R.string.ba_zdd));
		right_title.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bill_Activity.this.finish();
			}
		});
		right_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
		s_money=(TextView) findViewById(R.id.s_money);
		year=(TextView) findViewById(R.id.year);
		year.setText(MyUtil.getData("year")+"年");
		month=(TextView) findViewById(R.id.month);
		month.setText(MyUtil.getData("month")+1+"");
		set_date=(LinearLayout) findViewById(R.id.set_date);
		set_date.setOnClickListener(new View.OnClickListener() {
			// 初始化Calendar日历对象
			Calendar c = Calendar.getInstance();
			
			@Override
			public void onClick(View v) {
				DoubleDatePickerDialog dialog = new DoubleDatePickerDialog(
						Bill_Activity.this, 0, new DoubleDatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker StartDatePicker, int startYear,
									int startMonthOfYear, int startDayOfMonth,
									DatePicker endDatePicker, int endYear, int endMonthOfYear,
									int endDayOfMonth) {
								// 参数依次是：开始日期控件、开始年、开始月、开始日、
								// 结束日期控件、结束年、结束月、结束日
								int selectedMonth=startMonthOfYear+1;
								Y=startYear;
								M=selectedMonth;
								year.setText(startYear+"年");
								month.setText(selectedMonth+"");
								getBaiKe();
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), false);
				dialog.show();
			}
		});
		
		listView=(CustomListView) findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only rows typed with one of the two payment labels open details, with BILL_NAME
				// "1" or "2"; other rows do nothing.
				if(mzhangdanlist.get(position - 1).getType().equals(ALIPAY_PAY)){	
					Bundle bundle = new Bundle();  
					bundle.putString("BILL_ID", mzhangdanlist.get(position - 1).getId());
					bundle.putString("BILL_XM", mzhangdanlist.get(position - 1).getName());
					bundle.putString("BILL_NAME", "1");
					GlobalUtil.startActivity(Bill_Activity.this, Bill_Details_Activity.class, bundle);  			
				}else if(mzhangdanlist.get(position - 1).getType().equals(WEIXIN_PAY)){
					Bundle bundle = new Bundle();  
					bundle.putString("BILL_ID", mzhangdanlist.get(position - 1).getId());
					bundle.putString("BILL_XM", mzhangdanlist.get(position - 1).getName());
					bundle.putString("BILL_NAME", "2");
					GlobalUtil.startActivity(Bill_Activity.this, Bill_Details_Activity.class, bundle);  
				}
			}
		});
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getBaiKe();
			}
		});
	}

	/**
	 * 获取账单并添加到界面listview
	 */
	private void getBaiKe() {
		showRoundProcessDialog(Bill_Activity.this,R.layout.loading_process_dialog_anim);
		HttpUtils http = new HttpUtils();
		// The path asks for page 1 with up to 1000 rows, e.g. bill_url + "/page/1/num/1000/Y/" + Y
		// + "/M/" + M + "/shop_id/…/zileiid/…", so a month is fetched as one page.
		http.send(HttpRequest.HttpMethod.GET, bill_url+"/page/1/num/1000/Y/"+Y+"/M/"+M+"/shop_id/"+ac.getShop_id()+"/zileiid/"+ac.getZileiid(), new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.d("onLoading()");
				Log.i("appdebug", bill_url+"/page/1/num/1000/Y/"+Y+"/M/"+M+"/shop_id/"+ac.getShop_id()+"/zileiid/"+ac.getZileiid());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				Zhangdan resultObj;

				// A null or empty body skips parsing. The old list and adapter stay, but the
				// refresh still finishes below.
				if(responseInfo.result != null && !responseInfo.result.equals("")){
					resultObj = JsonUtil.json2Bean(responseInfo.result, new TypeToken<Zhangdan>(){});
					if(resultObj!=null){
						// Each good response replaces the list and builds a new adapter; rows are
						// never appended.
						mzhangdanlist = resultObj.getList();
						
						s_money.setText(resultObj.getMoney()+"");
						customAdapter = new CustomAdapter(getApplication(), mzhangdanlist);
						listView.setAdapter(customAdapter);
					}
				}
				if (customAdapter != null) {
					customAdapter.notifyDataSetChanged();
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
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				// On failure the refresh header closes at once, without the one-second delay used
				// on success, and the earlier rows stay.
				handler.sendEmptyMessage(REFRESH_DATA_FINISH);
				LogUtils.d("onFailure()");
			}
		});
	}

	/**
	 * 加载进度条
	 * 
	 * @param mContext
	 * @param layout
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Swallows the HOME and SEARCH keys while loading; Back still closes the dialog because it
		// is cancelable.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};

		// A new dialog is built on every fetch and replaces the mDialog reference, so the
		// callbacks dismiss only the most recent one.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCancelable(true);
		mDialog.show();
		// Called after show so the custom loading layout replaces the alert's own content.
		mDialog.setContentView(layout);
	}
	
	/**
	 * 类型弹出框
	 */
	private void showDialog(){
	    pickDialog = new PickDialog(this, getString(R.string.title),new PickDialogListener() {
			
			@Override
			public void onRightBtnClick() {
				
				
			}
			
			@Override
			public void onListItemLongClick(int position, String string) {
				
			}
			
			@Override
			public void onListItemClick(int position, String string) {
				// Each choice sets the URL, pay_sta and the AppContext bill type together, then
				// the shared code below refetches and relabels the title.
				if(list.get(position).equals(ZONG_BILL)){
					pay_sta="0";
					bill_url="http://fwc.pay.example/Wxpay/Index/monthsManey/";
					ac.setPay_Bill("0");
					
				}else if(list.get(position).equals(ALIPAY)){
					pay_sta="1";
					bill_url="http://zfb.pay.example/Api/Shop/zfb_orderfour";
					ac.setPay_Bill("1");
				}else if(list.get(position).equals(WEIXIN)){
					pay_sta="2";	
					bill_url="http://fwc.pay.example/Wxpay/Index/wxlist/";
					ac.setPay_Bill("2");
				}
				getBaiKe();
				right_title.setText(""+list.get(position));
			}
			
			@Override
			public void onLeftBtnClick() {
				
			}
			
			@Override
			public void onCancel() {
			}
		});
	    pickDialog.show();
	    // A zero delay still runs initListViewData on a later pass of the main looper, after show
	    // has returned.
	    new Handler().postDelayed(new Runnable() {
	        public void run() {
	        	pickDialog.initListViewData(list);
	        }
	    }, 0);
	}

	/**
	 * Built on the main thread, so the list refresh calls below run there even when posted with a
	 * delay.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Clears the list's load-more footer, as REFRESH_DATA_FINISH clears the
			// pull-to-refresh header.
			case LOAD_DATA_FINISH:
				if (customAdapter != null) {
					customAdapter.notifyDataSetChanged();
				}
				listView.onLoadComplete();
				break;
			case REFRESH_DATA_FINISH:
				if (customAdapter != null) {
					customAdapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Scroll callbacks only log; paging is not driven from here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i("appdebug", "scrollState:" + scrollState);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.i("appdebug", "第一可见项:" + firstVisibleItem + ";可见项计数:"
				+ visibleItemCount + ";总代理人数:" + totalItemCount);
	}
}

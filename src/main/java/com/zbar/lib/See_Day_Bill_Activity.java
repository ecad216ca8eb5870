/*
 * Shows one day's bill list and prints it. A date picker sets year, month and day; each change
 * builds zero-padded date strings and fetches that day's bill from the server, with the shop id
 * and zileiid taken from AppContext. The JSON reply becomes a Data_zhangdan whose list is bound to
 * a CustomListView, and pull-to-refresh repeats the fetch. The title button prints the bill when
 * MainActivity_xin.pl reports state 3 and otherwise opens PrintSettingActivity. Tapping a row
 * opens Bill_Details_Activity with a code for the pay type.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.zbar.lib.adapter.Custom_Data_Adapter;
import com.zbar.lib.app.ActivityManager;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.Data_zhangdan;
import com.zbar.lib.bean.Data_zhangdan_list;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.tools.JsonUtil;
import com.zbar.lib.view.CustomListView;
import com.zbar.lib.view.CustomListView.OnRefreshListener;
import com.zbar.lib.yijiepay.R;

import java.util.Calendar;
import java.util.List;

/**
 * 
 * 查看账单
 * 
 */
public class See_Day_Bill_Activity extends Activity {
	AppContext ac;
	private TextView head_black, right_title;
	/**
	 * SHOW_DATAPICK is a message code for saleHandler; DATE_DIALOG_ID is the managed-dialog id
	 * passed to showDialog and onCreateDialog.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * For either code, the handler refreshes the adapter and then closes the list's footer (load)
	 * or header (refresh).
	 */
	private static final int LOAD_DATA_FINISH = 10;// 加载数据
	private static final int REFRESH_DATA_FINISH = 11;// 刷新数据
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView data,s_money;
	/**
	 * Mark whether each pay type's section header has already been printed during the current
	 * print run.
	 */
	private Boolean wx = false, zhifubao = false;
	CustomListView listView;
	Custom_Data_Adapter mCustom_Data_Adapter;
	/**
	 * Zero-padded date parts placed in the request path; for example, month index 2 and day 5 give
	 * "03" and "05".
	 */
	private String str_mYear, str_mMonth, str_mDay;
	Data_zhangdan resultObj;
	private LinearLayout pickDate= null;
	private List<Data_zhangdan_list> mData_zhangdan_list = null;// 数据
	/**
	 * Created during construction, so it is bound to the main looper and its list updates run on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if (mCustom_Data_Adapter != null) {
					mCustom_Data_Adapter.notifyDataSetChanged();
				}
				listView.onLoadComplete();
				break;

			case REFRESH_DATA_FINISH:
				if (mCustom_Data_Adapter != null) {
					mCustom_Data_Adapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// AppContext must be set before any fetch, because the request reads the shop id and
		// zileiid from it.
		ac = (AppContext) getApplication();
		getBaiKe();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_see_day_bill);
		s_money = (TextView) findViewById(R.id.s_money);

		head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_title = (TextView) findViewById(R.id.right_title);
		right_title.setText("打印");
		right_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 3: printer connected
				if (MainActivity_xin.pl.getState() == 3) {
					if (resultObj == null) {
						return;// the day's bill has not come yet: nothing to print
					}
					// The header has the day's total and date; each row below has name, amount and
					// a time.
					MainActivity_xin.pl.printText("对账单\r");
					MainActivity_xin.pl.printText("总金额 :"
							+ resultObj.getZong_money() + "元 \r" + "日期 :"
							+ resultObj.getTime() + "\r");
					// A type's header is printed when its first row is met, so section order
					// follows the order of the list.
					for (int i = 0; i < mData_zhangdan_list.size(); i++) {
						if (mData_zhangdan_list.get(i).getType()
								.equals("微信支付")) {
							if (!wx) {
								MainActivity_xin.pl.printText("微信支付"
										+ "    " + "金额："
										+ resultObj.getWx_zongmoney() + "元 \r");
								wx = true;
							}
							// The time is cut from create_time characters 8–9, 10–11 and 12–13 and
							// joined with colons; if those characters are "143022", it prints
							// 14:30:22. A create_time shorter than 14 characters throws here.
							MainActivity_xin.pl.printText(mData_zhangdan_list
									.get(i).getName()
									+ "   "
									+ mData_zhangdan_list.get(i).getMoeny()
									+ "    "
									+ get_SubString(mData_zhangdan_list.get(i)
											.getCreate_time(), 8, 10)
									+ ":"
									+ get_SubString(mData_zhangdan_list.get(i)
											.getCreate_time(), 10, 12)
									+ ":"
									+ get_SubString(mData_zhangdan_list.get(i)
											.getCreate_time(), 12, 14) + "\r");
						} else if (mData_zhangdan_list.get(i).getType()
								.equals("支付宝支付")) {
							if (!zhifubao) {
								MainActivity_xin.pl.printText("  \r");
								MainActivity_xin.pl.printText("  \r");
								MainActivity_xin.pl.printText("  \r");
								MainActivity_xin.pl.printText("支付宝支付"
										+ "    " + "金额："
										+ resultObj.getZfb_zongmoney() + "元 \r");
								zhifubao = true;
							}
						}
						// WeChat rows are printed above, whatever their status
						if (!mData_zhangdan_list.get(i).getType().equals("微信支付")
								&& mData_zhangdan_list.get(i).getStatus().equals("1")) {
							MainActivity_xin.pl.printText(mData_zhangdan_list
									.get(i).getName()
									+ "   "
									+ mData_zhangdan_list.get(i).getMoeny()
									+ "    "
									+ get_SubString(mData_zhangdan_list.get(i)
											.getCreate_time(), 8, 10)
									+ ":"
									+ get_SubString(mData_zhangdan_list.get(i)
											.getCreate_time(), 10, 12)
									+ ":"
									+ get_SubString(mData_zhangdan_list.get(i)
											.getCreate_time(), 12, 14)
									+ "\r");
						}
					}
					// Reset so the next print run prints both headers again.
					wx = false;
					zhifubao = false;
					MainActivity_xin.pl.printText("  \r");
					MainActivity_xin.pl.printText("  \r");
					MainActivity_xin.pl.printText("  \r");
				} else {
					// Any state other than 3 opens the print settings screen instead of printing.
					Intent intent = new Intent();
					intent.setClass(See_Day_Bill_Activity.this, 
							PrintSettingActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});

		data = (TextView) findViewById(R.id.year);
		pickDate = (LinearLayout) findViewById(R.id.but_showDate);
		pickDate.setOnClickListener(new DateButtonOnClickListener());

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// setDateTime ends in updateDisplay, which fills the date strings and fetches today's
		// bill.
		setDateTime();
		listView = (CustomListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Data rows start at list position 1, so position-1 indexes mData_zhangdan_list.
				if(mData_zhangdan_list.get(position-1).getType().equals("支付宝支付")){
					Bundle bundle = new Bundle();
					bundle.putString("BILL_ID",mData_zhangdan_list.get(position-1).getId());
					bundle.putString("BILL_XM",mData_zhangdan_list.get(position-1).getName());
					// Bill_Details_Activity receives BILL_NAME "1" for Alipay rows and "2" for
					// WeChat rows; rows of other types open nothing.
					bundle.putString("BILL_NAME","1");
					GlobalUtil.startActivity(See_Day_Bill_Activity.this, Bill_Details_Activity.class, bundle);
				}else if(mData_zhangdan_list.get(position-1).getType().equals("微信支付")){
					Bundle bundle = new Bundle();
					bundle.putString("BILL_ID",mData_zhangdan_list.get(position-1).getId());
					bundle.putString("BILL_XM",mData_zhangdan_list.get(position-1).getName());
					bundle.putString("BILL_NAME","2");
					GlobalUtil.startActivity(See_Day_Bill_Activity.this, Bill_Details_Activity.class, bundle);
				}
			}

		});
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh reuses the date strings already chosen, so it reloads the day on screen.
				getBaiKe();
			}
		});
	}
	 private void setDateTime() {
	        final Calendar c = Calendar.getInstance();
	        mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);

	        updateDisplay();
	    }
		
		 private void updateDisplay() {
			 // mMonth is zero-based and both parts are padded to two digits; mMonth 2 and mDay 5
			 // show "03月05日".
			 data.setText(mYear + "年" + "\n"
					// Month is 0 based so add 1
	            + ((mMonth + 1)<10 ? "0"+(mMonth + 1):(mMonth + 1)) + "月"
	            + (mDay<10 ? "0"+(mDay):(mDay)) + "日");
			 str_mYear=String.valueOf(mYear);
			 // The ternary mixes String and int, so its result is boxed; String.valueOf still
			 // gives "03" or "12".
			 str_mMonth= String.valueOf((mMonth + 1)<10 ? "0"+(mMonth + 1):(mMonth + 1));
			 str_mDay= String.valueOf(mDay<10 ? "0"+(mDay):(mDay));
			 // Every date change, whether from the picker or from setDateTime, triggers a new
			 // fetch.
			 getBaiKe();
		 }
	
		 class DateButtonOnClickListener implements OnClickListener{

			@Override
			public void onClick(View v) {
				
				Message msg = new Message();
				// A new Message has what equal to 0, which is also SHOW_DATAPICK, so the dialog
				// opens whichever view was clicked.
				if (pickDate.equals(v)) {
					msg.what=SHOW_DATAPICK;
				}				
				// The picker is shown by posting to saleHandler, which calls showDialog on the
				// main looper.
				saleHandler.sendMessage(msg);
			}

		}
		/**
		 * A managed dialog is built only once per id, so onPrepareDialog below resets its date
		 * each time it is shown.
		 */
		@Override
	    protected Dialog onCreateDialog(int id) {
	        switch (id) {
	        case DATE_DIALOG_ID:
	            return new DatePickerDialog(this,
	                        mDateSetListener,
	                        mYear, mMonth, mDay);
	        }
	        return null;
	    }

	    @Override
	    protected void onPrepareDialog(int id, Dialog dialog) {
	        switch (id) {
	        case DATE_DIALOG_ID:
	            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	            break;
	        }
	    }

	    private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	                // The picker's month is zero-based as well, so it can be stored in mMonth
	                // without adjustment.
	                mYear = year;
	                mMonth = monthOfYear;
	                mDay = dayOfMonth;
	                updateDisplay();
	            }
	        };
	        
	        Handler saleHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
				
					case SHOW_DATAPICK:
						showDialog(DATE_DIALOG_ID);
						break;

					}
				}
	        	
	        }; 

			private void getBaiKe() {
				HttpUtils http = new HttpUtils();
				// The path carries Y, M and D from the date strings, plus shop_id and zileiid from
				// AppContext.
				http.send(HttpRequest.HttpMethod.GET,"http://pay.example/Wxpay/Index/daymaney"+"/Y/"+str_mYear+"/M/"+str_mMonth+"/D/"+str_mDay+"/shop_id/"+ac.getShop_id()+"/zileiid/"+ac.getZileiid(), new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.d("onLoading()");
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						// A null or empty body skips parsing, but the old list stays and the
						// refresh header still closes.
						if (responseInfo.result != null && !responseInfo.result.equals("")) {
							resultObj = JsonUtil.json2Bean(
									responseInfo.result,
									new TypeToken<Data_zhangdan>() {
									});
							if (resultObj != null) {
								// Each successful reply replaces both the list and the adapter, so
								// the ListView never shows rows from an earlier date.
								mData_zhangdan_list = resultObj.getList();
								s_money.setText(resultObj.getZong_money()+"");
								mCustom_Data_Adapter = new Custom_Data_Adapter(
										getApplication(),mData_zhangdan_list);
								listView.setAdapter(mCustom_Data_Adapter);
							}
						} 
						if (mCustom_Data_Adapter != null) {
							mCustom_Data_Adapter
									.notifyDataSetChanged();
						}
						// the refresh header closes a second later, without holding up the main thread
						handler.sendEmptyMessageDelayed(REFRESH_DATA_FINISH, 1000);
					}

					@Override
					public void onStart() {
						LogUtils.d("onStart()");
					}
					@Override
					public void onFailure(HttpException error,
							String msg) {
						// On failure, the refresh header closes at once and the previous data
						// stays on screen.
						handler.sendEmptyMessage(REFRESH_DATA_FINISH);
					}
				});
			}
			/**
			 * Throws if source is null or shorter than endIndex.
			 */
			private String get_SubString(String source,int beginIndex,int endIndex){
				return source.substring(beginIndex, endIndex);
			}
					
}

/*
 * Hosts the app's five-tab main screen and keeps one shared printer connection alive behind it.
 * onCreate sets up the window and wake lock, then setDevice builds the printer handlers, starts a
 * status-polling thread and creates the static PrinterClass pl. After that, setupViews builds the
 * tabs, an update check runs, the push SDK starts and a saved Bluetooth address is connected.
 * Printer events arrive on mhandler (state and read data) and on handler (discovered devices).
 * checkState gates the polling: it is cleared when the link drops and set again in onRestart,
 * while onResume reacquires the wake lock and reconnects if needed.
 */
package com.zbar.lib;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.zbar.lib.app.ActivityManager;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.service.PreferencesService;
import com.zbar.lib.service.UpdateManager;
import com.zbar.lib.tools.MyUtil;
import com.zbar.lib.yijiepay.R;
import com.zkc.helper.printer.Device;
import com.zkc.helper.printer.PrintService;
import com.zkc.helper.printer.PrinterClass;
import com.zkc.helper.printer.PrinterClassFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainActivity_xin extends TabActivity implements View.OnClickListener {

	// 消息类型常量
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	/**
	 * Tab tags, also shown as the tab labels; their call order in initTabContent fixes each tab's
	 * index.
	 */
	private static final String MAIN_SCAN_CONSULATION = "Find_Activity";
	private static final String MAIN_FINANCIAL_APPOINTMET = "Financial_Selection_Activity";
	private static final String MAIN_PAYMENT_ACTIVITY = "Payment_Items_Activity";
	private static final String MAIN_PERSONALSET_SPOT = "PersonalSet_Activity";
	private static final String MAIN_REPORT_FORM_Activity = "Report_Form_Activity";
	private RadioButton mRadioButton0;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton radio_button3;
	private RadioButton mRadioButton4;
	private TabHost mTabHost;
	private PreferencesService service;
	AppContext ac;
	private static final String PREFS_NAME = "MyUserInfo";
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static MainActivity_xin instance = null;
	/**
	 * Gates the polling thread's UI update: it runs only while true, is cleared when the printer
	 * reports state 4 or 5, and is set again by onRestart and setDevice.
	 */
	public static boolean checkState = true ;
	/**
	 * Single printer connection held statically; created in setDevice and used by both handlers,
	 * the state label, onResume and onDestroy.
	 */
	public static PrinterClass pl = null ;
	//打印机连接状态
	TextView textView_state ;
	/**
	 * mhandler takes printer state changes and read data, handler takes discovered devices; both
	 * are handed to PrinterClassFactory.create.
	 */
	Handler mhandler = null;
	Handler handler = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK is acquired in each onResume and released only in onDestroy.
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		wakeLock.setReferenceCounted(false);// however many resumes, one release frees it
		
		ActivityManager.getInstance().addActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.x_activity_main);
		service = new PreferencesService(this.getApplicationContext());
		ac = (AppContext) getApplication();
		if (!ac.isNetworkConnected()) {
			Toast.makeText(MainActivity_xin.this, "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
		}
		instance = this;
		//init printer
		setDevice();
		setupViews();
		updateApp();
		
		/*长连接加开始*/		
		Log.d("GetuiSdkDemo", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
        /*长连接加结束*/
		
    
        setConnect_Bluetooth();

        
	}

	/**
	 * 设置按钮样式和监听
	 */
	private void setupViews() {
		mTabHost = getTabHost();
		mRadioButton0 = (RadioButton) findViewById(R.id.radio_button0);
		mRadioButton1 = (RadioButton) findViewById(R.id.radio_button1);
		mRadioButton2 = (RadioButton) findViewById(R.id.radio_button2);
		radio_button3 = (RadioButton) findViewById(R.id.radio_button3);
		mRadioButton4 = (RadioButton) findViewById(R.id.radio_button4);
		
		initTabContent();
		
		mRadioButton0.setOnClickListener(this);
		mRadioButton1.setOnClickListener(this);
		mRadioButton2.setOnClickListener(this);
		radio_button3.setOnClickListener(this);
		mRadioButton4.setOnClickListener(this);
	}

	/**
	 * 初始化选项卡
	 */
	protected void initTabContent() {
		// Indices follow call order: 0 report form, 1 find, 2 payment items, 3 financial
		// selection, 4 personal settings, so the default tab 2 opens Payment_Items_Activity and
		// onClick maps radio_buttonN to index N.
		addTab(MAIN_REPORT_FORM_Activity, Report_Form_Activity.class);
		addTab(MAIN_SCAN_CONSULATION, Find_Activity.class);
		addTab(MAIN_PAYMENT_ACTIVITY, Payment_Items_Activity.class);
		addTab(MAIN_FINANCIAL_APPOINTMET, Financial_Selection_Activity.class);
		addTab(MAIN_PERSONALSET_SPOT, PersonalSet_Activity.class);
		// 默认以第三个选项卡为初始选项卡
		mTabHost.setCurrentTab(2);
	}

	/**
	 * 添加选项卡
	 * 
	 * @param labelId
	 *            选项卡标签
	 * @param c
	 *            选项卡要打开的Activity类
	 */
	private void addTab(String labelId, Class<?> c) {
		// Each tab hosts a whole activity started from this intent, and the tag doubles as the
		// visible label.
		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = mTabHost.newTabSpec(labelId);
		spec.setIndicator(labelId);
		spec.setContent(intent);
		mTabHost.addTab(spec);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_button0:
			mTabHost.setCurrentTab(0);
			break;
		case R.id.radio_button1:
			mTabHost.setCurrentTab(1);
			break;
		case R.id.radio_button2:
			mTabHost.setCurrentTab(2);
			break;
		case R.id.radio_button3:
			mTabHost.setCurrentTab(3);
			break;
		case R.id.radio_button4:
			mTabHost.setCurrentTab(4);
			break;
		default:
			break;
		}
	}
	
	private void setDevice() {
		
		textView_state = (TextView) this.findViewById(R.id.textView_state);
		// The state label starts hidden; clicking it opens PrintSettingActivity for a result when
		// pl is not in state 3, otherwise it disconnects the printer.
		textView_state.setVisibility(View.GONE);
		textView_state.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   if (pl.getState() != 3) {
						    Intent intent = new Intent();
							intent.setClass(MainActivity_xin.this, PrintSettingActivity.class);
						 	MainActivity_xin.this.startActivityForResult(intent, 0);
					   }else{
						  pl.disconnect();
					   }
						
			   }  
		});
		  mhandler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {	 
		      // For MESSAGE_STATE_CHANGE, arg1 carries the printer state; for MESSAGE_READ, it
		      // carries the number of bytes received.
		      switch (msg.what) {
		      case MESSAGE_STATE_CHANGE:
		        switch (msg.arg1) {
		        case 6:
		              // On state 6 this fixed command is written to the printer first, then the
		              // success text is toasted and stored in AppContext for display.
		              pl.write(new byte[]{0x1B,0x2B});
		              Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_succonnect), Toast.LENGTH_SHORT).show();
		              ac.setPrint_name_show(getResources().getString(R.string.str_succonnect));
			          break;
		        case 2:
			          Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_connecting), Toast.LENGTH_SHORT).show();
			          ac.setPrint_name_show(getResources().getString(R.string.str_connecting));
			          break;
		            case 5:
		    	      Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_faileconnect), Toast.LENGTH_SHORT).show();
		    	      ac.setPrint_name_show(getResources().getString(R.string.str_faileconnect));
		    	      break;
		            case 4:	
		    	      Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_lose), Toast.LENGTH_SHORT).show();
		    	      ac.setPrint_name_show(getResources().getString(R.string.str_lose));
	    	          break;
		        }		        
		        break;
		      case MESSAGE_READ:
		        byte[] readBuf = (byte[]) msg.obj;
		        // A lone control byte toggles PrintService.isFUll (0x13 sets it, 0x11 clears it);
		        // any other reply is treated as text.
		        if (readBuf[0] == 0x13){
		        	PrintService.isFUll = true;
				}else if(readBuf[0] == 0x11){
					PrintService.isFUll = false;
				}else{
			        // Only the first arg1 bytes are valid. A reply containing "800" sets
			        // imageWidth to 72, one containing "580" sets it to 48, and anything else
			        // leaves it unchanged.
			        String readMessage = new String(readBuf, 0, msg.arg1);			        
			        if(readMessage.contains("800")){
			        	PrintService.imageWidth = 72;
			        }else if(readMessage.contains("580")){
			        	PrintService.imageWidth = 48;
			        }
				}
		        break;
		      }
		      super.handleMessage(msg);
		    }
		  };
		  
		  
		  handler = new Handler() {  
			public void handleMessage(Message msg) {  
			    super.handleMessage(msg);
			    switch(msg.what){
				case 1:       
				 // msg.what 1 delivers a found Device. It is appended to the static
				 // PrintSettingActivity.deviceList, which is created on first use, unless
				 // checkData finds its address already there.
				 Device d = (Device) msg.obj  ;
				 if(d != null){
					 if(PrintSettingActivity.deviceList==null){
						 PrintSettingActivity.deviceList = new ArrayList<Device>();
					 }      
				    boolean isSame = checkData(PrintSettingActivity.deviceList , d);
					if(!isSame){
						PrintSettingActivity.deviceList.add(d);
					}
				 }			 
				break ;
			    }
			}  
		};
		
		tv_update = new Thread() {
			public void run() {	
				// Every 500 ms while checkState holds, posts a UI update: state 3 shows connected,
				// 2 shows connecting, 4 or 5 shows disconnected and brings up
				// PrintSettingActivity, and any other state shows disconnected.
				while (!isInterrupted()){// onDestroy interrupts it
					if (checkState == true) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							// An interrupt during the sleep ends the thread.
							return;
						}
						textView_state.post(new Runnable(){
							public void run(){
								// pl stays null until PrinterClassFactory.create returns, since
								// this thread is started first.
								if(pl != null){
									if (pl.getState() == 3) {
										textView_state.setText(getResources().getString(R.string.str_connected));
									}else if (pl.getState() == 2) {
										textView_state.setText(getResources().getString(R.string.str_connecting));
									}else if (pl.getState() == 4 || pl.getState() == 5) {
										// Clearing checkState stops later polls from relaunching
										// the settings screen each half second; onRestart turns
										// polling back on.
										checkState = false ; 
										textView_state.setText(getResources().getString(R.string.str_disconnected));
										Intent intent = new Intent();
						                intent.setClass(MainActivity_xin.this, PrintSettingActivity.class);
						                // REORDER_TO_FRONT brings an existing PrintSettingActivity
						                // forward instead of stacking a new one.
						                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						                startActivity(intent);
									}else {
										textView_state.setText(getResources().getString(R.string.str_disconnected));
									}
								}
							}
						} );
					}
				}
			}
		};
		tv_update.start(); 
		// Creates the shared printer with both handlers as callbacks, then re-arms polling for the
		// new connection.
		pl = PrinterClassFactory.create(1, this, mhandler, handler);
		checkState = true ;	
		
	}
	
	/**
	 * Linear search by deviceAddress: with addresses A and B in the list, a device with address B
	 * returns true and is not added; an empty list returns false.
	 */
	private boolean checkData(List<Device> dl ,Device d  ){
		boolean isS = false ;
		for(Device d1 : dl){
			if(d1.deviceAddress.equals(d.deviceAddress) ){
				isS = true ;
				break ;
			}
		}
		
		return isS ;
	}

	@Override
	protected void onRestart() {
		// Coming back after being stopped, for example from PrintSettingActivity, re-arms status
		// polling.
		checkState = true ;
		super.onRestart();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		//返回键将应用移到后台
    		if(e.getKeyCode() == KeyEvent.KEYCODE_BACK){
    			// Back sends the whole task to the background instead of finishing; because false
    			// is returned without calling super, no key event reaches the views.
    			moveTaskToBack(true);
    		}  
    		return false;
    }
	
	private Thread tv_update ;
    
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 
		// The printer connection, the wake lock and the status polling all end with this activity.
		pl.disconnect();
		wakeLock.release();
		// Interrupting ends the polling loop or its current sleep.
		tv_update.interrupt();
	}
	
	//检查软件更新
	private void updateApp(){	
		new UpdateManager(this).checkUpdate();
	}
	
	private void setConnect_Bluetooth(){
		// A non-empty "Bluetooth" preference is taken as the printer address to connect.
		Map<String, String> prefs = service.getPreferences(); // 获取保存的蓝牙设备信息
		// 判断蓝牙是否需要自动连接
		if (MyUtil.isNotEmpty(prefs.get("Bluetooth"))) {
			pl.connect(prefs.get("Bluetooth"));
		} 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		Map<String, String> prefs = service.getPreferences(); // 获取保存的蓝牙设备信息
		// 判断蓝牙是否需要自动连接
		if(pl.getState() != 3){
			if (MyUtil.isNotEmpty(prefs.get("Bluetooth"))) {
				pl.connect(prefs.get("Bluetooth"));
			}
		}
	}
}

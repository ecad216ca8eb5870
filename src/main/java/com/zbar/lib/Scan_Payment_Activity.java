/*
 * Shows a two-page pager of QR-code fragments, WeChat on page 0 and Alipay on page 1, and keeps a
 * radio group in step with the visible page. The title-bar button toggles a fixed amount: in state
 * "0" it opens SetMoneyQRcode_Activity for a result, and in state "1" it clears the amount. The
 * result handler reads the amount, remarks and new state from the returned intent. After either
 * change, both fragments have onResume called directly on them.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.zbar.lib.app.ActivityManager;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.fragment.Alipay_QR_Code_Fragment;
import com.zbar.lib.fragment.WeiX_QR_Code_Fragment;
import com.zbar.lib.yijiepay.R;

import java.util.ArrayList;

/**
 * 扫码收款
 * 
 */
public class Scan_Payment_Activity extends FragmentActivity{
	/**
	 * Request code for SetMoneyQRcode_Activity; onActivityResult matches it to know which result
	 * came back.
	 */
	private static final int SETPAYMONEYS = 0;//设置成功付款金额
	private static final int SETPAYNAME = 10;
	private ViewPager viewPager; //定义viewPager对象
	private FragmentAdapter_brand fAdapter_main;// 自定义fragment的适配器
	private ArrayList<Fragment> arrayFragmentlList;
	private RadioGroup radioGroup;
	private ImageView iv;
	Bitmap qrCodeBitmap;
	private TextView head_title,right_title;
	private Bitmap bitmap = null;
	private Boolean isSetJe = false;
	String str_money,str_emarks;
	/**
	 * "0" means no amount is set and the button offers to set one; "1" means an amount is set and
	 * the button offers to clear it.
	 */
	String PAY_STATES= "0";
	/**
	 * Both fragments are created in initData, which onCreate calls last, so they exist before any
	 * click or result reaches the handlers that use them.
	 */
	Fragment weix =null;
	Fragment alipay =null;
	AppContext ac;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager. getInstance().addActivity( this);
		
		 ActivityManager. getInstance().addActivity( this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan_payment);
		ac = (AppContext) getApplication();
		right_title = (TextView) findViewById(R.id.right_title);
		right_title.setText("设置金额");
		right_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any value other than "0" or "1" makes the click do nothing.
				if (PAY_STATES.equals("0")) {
					Intent intent = new Intent(Scan_Payment_Activity.this, SetMoneyQRcode_Activity.class);
					startActivityForResult(intent, SETPAYMONEYS);
				}else if(PAY_STATES.equals("1")){
					// Clearing resets both the local state and the shared state in AppContext
					// before the fragments are resumed.
					PAY_STATES = "0";
					ac.setPay_setMoney_state("0");
					right_title.setText("设置金额");
					weix.onResume();
					alipay.onResume();
				}
				
			}
		});
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//是否选择，没选择就不会继续
		if (resultCode == Activity.RESULT_OK) {
			//判断requestCode
			switch (requestCode) {
			case SETPAYMONEYS:
				str_money = data.getStringExtra("MONEY_RESULT");
				str_emarks = data.getStringExtra("REMARKS_RESULT");
				// The state comes from the returned intent, so the caller decides whether the
				// amount counts as set; any value other than "1" leaves the button text as it was.
				PAY_STATES = data.getStringExtra("PAY_STATES");
				if(PAY_STATES.equals("1")){
					right_title.setText("清除金额");
					weix.onResume();
					alipay.onResume();
				}
				break;
			}
		}
	}
	private void initData() {
		// The add order fixes the page indices, WeChat 0 and Alipay 1, which both listeners below
		// depend on.
		arrayFragmentlList = new ArrayList<Fragment>();
		weix = new WeiX_QR_Code_Fragment();
		alipay = new Alipay_QR_Code_Fragment();
		arrayFragmentlList.add(weix);
		arrayFragmentlList.add(alipay);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		fAdapter_main = new FragmentAdapter_brand(
				getSupportFragmentManager(), arrayFragmentlList);
		viewPager.setAdapter(fAdapter_main);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A swipe checks the matching radio button, which fires onCheckedChanged; that
				// asks for the page already showing, so the two listeners do not loop.
				switch (position) {
				case 0:
					radioGroup.check(R.id.bt_map1);
					break;
				case 1:
					radioGroup.check(R.id.bt_map2);
					break;
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		//为这个组件的选项设置按钮事件
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bt_map1:
					viewPager.setCurrentItem(0, true);
					break;
				case R.id.bt_map2:
					viewPager.setCurrentItem(1, true);
					break;
				default:
					break;
				}
			}
		});
	}

}

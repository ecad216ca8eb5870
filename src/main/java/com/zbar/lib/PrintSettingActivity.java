/*
 * Bluetooth printer picker. The scan button clears the shared device list, starts a scan through
 * MainActivity_xin.pl and starts a once-a-second refresh that rebuilds the visible rows from
 * deviceList. Tapping a row stops the refresh and the scan, connects to that device, saves its
 * address with type 1 through PreferencesService and closes the screen.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zbar.lib.service.PreferencesService;
import com.zbar.lib.yijiepay.R;
import com.zkc.helper.printer.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印设置：搜索蓝牙打印机，连接选中的一台并记住它，下次启动时自动连接
 */
public class PrintSettingActivity extends Activity {

	// 搜索到的设备，由MainActivity_xin的handler加入
	public static List<Device> deviceList = new ArrayList<Device>();

	private ArrayAdapter<String> adapter;
	private Handler handler = new Handler();

	// 搜索中每秒刷新一次设备列表
	private Runnable refresh = new Runnable() {

		@Override
		public void run() {
			// Rows are rebuilt in deviceList order, so a row's position is also the index of its
			// device in the list.
			adapter.clear();
			for (Device d : deviceList) {
				adapter.add(d.deviceName + "\n" + d.deviceAddress);
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printsetting);

		adapter = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView listView = (ListView) findViewById(R.id.new_devices);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The refresh is stopped first so the rows cannot be rebuilt while the chosen
				// device is being read.
				handler.removeCallbacks(refresh);
				MainActivity_xin.pl.stopScan();
				String address = deviceList.get(position).deviceAddress;
				MainActivity_xin.pl.connect(address);
				// 1：蓝牙打印机
				new PreferencesService(getApplicationContext()).save(address, 1);
				finish();
			}
		});

		findViewById(R.id.button_scan).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						deviceList.clear();
						MainActivity_xin.pl.scan();
						// Removing any pending refresh before posting keeps repeated taps from
						// running two refresh loops at once.
						handler.removeCallbacks(refresh);
						handler.post(refresh);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Stops the self-rescheduling refresh so it does not keep running against this finished
		// screen.
		handler.removeCallbacks(refresh);
		super.onDestroy();
	}
}

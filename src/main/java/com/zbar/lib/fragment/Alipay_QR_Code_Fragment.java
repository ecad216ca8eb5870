/*
 * Shows and prints a payment QR code for the current shop, reading the shop id and pay settings
 * from the AppContext application object. onCreateView always draws the fixed-address code at
 * imageWidth * 10, saves it to QRcode.JPEG and shows it in iv_test. onResume then redraws it from
 * the pay_setMoney state: "0" keeps the fixed code and hides amount and note, while "1" builds a
 * code that also carries the amount and note. The print button reads the shared bitmap field, so
 * it prints whichever code was drawn last.
 */
package com.zbar.lib.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zbar.lib.MainActivity_xin;
import com.zbar.lib.PrintSettingActivity;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.tools.MyUtil;
import com.zbar.lib.yijiepay.R;
import com.zkc.helper.printer.BarcodeCreater;
import com.zkc.helper.printer.PrintService;

public class Alipay_QR_Code_Fragment extends Fragment {

	private static final int SETPAYMONEYS = 0;

	private static final int SETPAYNAME = 10;

	Bitmap qrCodeBitmap;

	private ImageView iv;

	/**
	 * The most recently drawn code, replaced by onCreateView and by onResume and read by the print
	 * listener.
	 */
	private Bitmap bitmap = null;

	private Button but_print;

	private TextView right_title, head_title;

	AppContext ac;
	private TextView pay_je;
	private TextView pay_name;

	private Boolean isSetJe = false;// 判断是否有输入金额

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alipay_qr_code, container,
				false);

		but_print = (Button) view.findViewById(R.id.but_print);
		pay_je = (TextView) view.findViewById(R.id.pay_je);
		pay_name =  (TextView) view.findViewById(R.id.pay_name);

		getResources();
		ac = (AppContext) getActivity().getApplication();

		but_print.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// State 3 counts as connected, and any other value opens PrintSettingActivity for
				// a result with request code 0. The print step below sits outside this branch, so
				// it runs after the check either way.
				if (MainActivity_xin.pl.getState() != 3) {// 如果未连接打印机，则跳转打印设置，连接打印机
					Intent intent = new Intent();
					intent.setClass(getActivity(), PrintSettingActivity.class);// 打印设置Activity
					Alipay_QR_Code_Fragment.this.startActivityForResult(intent,
							0);
				}
				// 打印二维码
				if (bitmap != null)
					MainActivity_xin.pl.printImage(bitmap);
			}
		});

		iv = (ImageView) view.findViewById(R.id.iv_test);

		// This runs before onResume, so iv shows a code even when the state is neither "0" nor
		// "1", and in that case this code stays.
		bitmap = BarcodeCreater.encode2dAsBitmap(
				"http://zfb.pay.example/Api/Shop/Zfbsaoma/shop_id/"
						+ ac.getShop_id(), PrintService.imageWidth * 10,
				PrintService.imageWidth * 10, 2);

		BarcodeCreater.saveBitmap2file(bitmap, "QRcode.JPEG");// 保存二维码到文件

		iv.setImageBitmap(bitmap);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		String pay_name_string = "";
		// Any other state value leaves the current bitmap, iv and both text views as they were.
		if (ac.getPay_setMoney_state().equals("0")) {// 码上付(免输金额)
			pay_je.setVisibility(View.GONE);
			pay_name.setVisibility(View.GONE);
			bitmap = BarcodeCreater.encode2dAsBitmap(
					"http://zfb.pay.example/Api/Shop/Zfbsaoma/shop_id/"
							+ ac.getShop_id(), PrintService.imageWidth * 10,
					PrintService.imageWidth * 10, 2);
			BarcodeCreater.saveBitmap2file(bitmap, "QRcode.JPEG");// 保存二维码到文件
			iv.setImageBitmap(bitmap);

		} else if (ac.getPay_setMoney_state().equals("1")) {// 扫码下单(输入金额)
			pay_je.setVisibility(View.VISIBLE);
			// A blank note is neither shown nor sent; the body segment stays empty.
			if (MyUtil.isNotEmpty(ac.getPay_setMoney_name())) {
				// This branch is skipped for a blank note, so pay_name keeps whatever visibility
				// it already had.
				pay_name.setVisibility(View.VISIBLE);
				pay_name.setText("收款备注： " + ac.getPay_setMoney_name());
				pay_name_string = ac.getPay_setMoney_name();
			}

			// The amount shown here is the same string that is joined into the code below. For
			// example, shop id 12, amount 5.00 and note "a b" give the path tail
			// .../shop_id/12/total_amount/5.00/body/a%20b.
			pay_je.setText("¥ " + ac.getPay_setMoney_money());

			// This code is drawn at imageWidth * 8, smaller than the fixed code. The amount is
			// joined into the path as it is; the note is percent-encoded into one path segment.
			bitmap = BarcodeCreater.encode2dAsBitmap(
					"http://zfb.pay.example/Api/Shop/ZfbsaomaTwo/shop_id/"
							+ ac.getShop_id() + "/total_amount/"
							+ ac.getPay_setMoney_money() + "/body/"
							+ Uri.encode(pay_name_string), PrintService.imageWidth * 8,
					PrintService.imageWidth * 8, 2);
			// This uses the same file name as the fixed code, so the file on disk always holds the
			// code drawn last.
			BarcodeCreater.saveBitmap2file(bitmap, "QRcode.JPEG");// 保存二维码到文件
			iv.setImageBitmap(bitmap);

		}
	}
}

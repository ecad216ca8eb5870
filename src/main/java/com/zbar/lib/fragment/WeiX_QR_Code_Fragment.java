/*
 * Shows, prints and enlarges a payment QR code for the current shop, taking the shop id and pay
 * settings from AppContext. onCreateView draws the fixed code at imageWidth * 10, saves it to
 * QRcode.JPEG and shows it. onResume redraws it from the pay_setMoney state: "0" gives the fixed
 * code with amount and note hidden, and "1" gives a code whose query string carries the amount and
 * note. Print and enlarge both act on the shared bitmap field, so they use the code drawn last.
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
import com.zbar.lib.Picture_View_Activity;
import com.zbar.lib.PrintSettingActivity;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.tools.MyUtil;
import com.zbar.lib.yijiepay.R;
import com.zkc.helper.printer.BarcodeCreater;
import com.zkc.helper.printer.PrintService;

import java.io.ByteArrayOutputStream;

public class WeiX_QR_Code_Fragment extends Fragment {

	Bitmap qrCodeBitmap;
	private ImageView iv;

	/**
	 * The last drawn code, written by onCreateView and onResume and read by both click listeners.
	 */
	private Bitmap bitmap = null;

	private Button but_print;

	AppContext ac;
	private TextView pay_je;
	private TextView pay_name;

	private Boolean isSetJe = false;// 判断是否有输入金额


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weix_qr_code, container,
				false);
		
		but_print = (Button) view.findViewById(R.id.but_print);
		pay_je = (TextView) view.findViewById(R.id.pay_je);
		pay_name =  (TextView) view.findViewById(R.id.pay_name);
		
	
		getResources();
		ac = (AppContext) getActivity().getApplication();
		
		but_print.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// State 3 is treated as connected, and otherwise PrintSettingActivity opens with
				// request code 0. The print step below follows in both cases.
				if (MainActivity_xin.pl.getState() != 3) {// 如果未连接打印机，则跳转打印设置，连接打印机
					Intent intent = new Intent();
					intent.setClass(getActivity(), PrintSettingActivity.class);// 打印设置Activity
					WeiX_QR_Code_Fragment.this.startActivityForResult(intent,
							0);
				}
				// 打印二维码
				if (bitmap != null)
					MainActivity_xin.pl.printImage(bitmap);
			}
		});


		iv = (ImageView) view.findViewById(R.id.iv_test);

		// Enlarging passes the code to Picture_View_Activity as PNG bytes in the "bitmap" extra.
		// PNG is lossless, so the quality argument 100 has no effect.
		iv.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				if (bitmap != null) {
					Intent intent = new Intent(getActivity(),Picture_View_Activity.class);
					ByteArrayOutputStream baos=new  ByteArrayOutputStream();  
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
					intent.putExtra("bitmap",baos.toByteArray());
					startActivity(intent);
				}
			}
		});
		
		// This runs before onResume, so a state other than "0" or "1" leaves this code in place.
		bitmap = BarcodeCreater.encode2dAsBitmap(
				"http://fwc.pay.example/WxpayAPI_php_v32/example/jszf.php?id="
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
		// Other state values leave bitmap, iv and both text views as they were.
		if (ac.getPay_setMoney_state().equals("0")) {// 码上付(免输金额)
			pay_je.setVisibility(View.GONE);
			pay_name.setVisibility(View.GONE);
			bitmap = BarcodeCreater.encode2dAsBitmap(
					"http://fwc.pay.example/WxpayAPI_php_v32/example/jszf.php?id="
							+ ac.getShop_id(), PrintService.imageWidth * 10,
					PrintService.imageWidth * 10, 2);
			BarcodeCreater.saveBitmap2file(bitmap, "QRcode.JPEG");// 保存二维码到文件
			iv.setImageBitmap(bitmap);
		} else if (ac.getPay_setMoney_state().equals("1")) {// 扫码下单(输入金额)
			pay_je.setVisibility(View.VISIBLE);
			// A blank note leaves the body empty.
			if (MyUtil.isNotEmpty(ac.getPay_setMoney_name())){
				// This is skipped for a blank note, so pay_name keeps whatever visibility it
				// already had.
				pay_name.setVisibility(View.VISIBLE);
				pay_name.setText("收款备注： " + ac.getPay_setMoney_name());
				pay_name_string = ac.getPay_setMoney_name();
			}

			// For example, shop id 12, amount 5.00 and note "a b" give the query
			// ?id=12&money=5.00&body=a%20b on jsap_x.php.
			pay_je.setText("¥ " + ac.getPay_setMoney_money());
			
			// id and money are joined into the query string as they are, the note percent-encoded.
			// The code is drawn at imageWidth * 8.
			bitmap = BarcodeCreater.encode2dAsBitmap(
					"http://fwc.pay.example/WxpayAPI_php_v32/example/jsap_x.php?id="
							+ ac.getShop_id() + "&money="
							+ ac.getPay_setMoney_money() + "&body="
							+ Uri.encode(pay_name_string), PrintService.imageWidth * 8,
					PrintService.imageWidth * 8, 2);
			// This overwrites the same file written for the fixed code, so it always holds the
			// code drawn last.
			BarcodeCreater.saveBitmap2file(bitmap, "QRcode.JPEG");// 保存二维码到文件
			iv.setImageBitmap(bitmap);
		}
	}

}

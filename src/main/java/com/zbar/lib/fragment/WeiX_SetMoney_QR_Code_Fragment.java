/*
 * Shows a QR code that links to a payment page for the current shop and lets the user print it.
 * onCreateView builds the code bitmap from the shop id held by the application object, saves it to
 * a file and shows it in an image view. It also keeps the bitmap in a field that the print
 * button's listener reads.
 */
package com.zbar.lib.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zbar.lib.MainActivity_xin;
import com.zbar.lib.PrintSettingActivity;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.yijiepay.R;
import com.zkc.helper.printer.BarcodeCreater;
import com.zkc.helper.printer.PrintService;

public class WeiX_SetMoney_QR_Code_Fragment extends Fragment {
	private ImageView iv;
	Bitmap qrCodeBitmap;
	AppContext ac;
	private Button but_print;
	private Bitmap bitmap = null;
	private Boolean isSetJe=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.fragment_weix_setmoney_qr_code, container, false);
		
		but_print=(Button) view.findViewById(R.id.but_print);
		
		getResources();
		ac = (AppContext) getActivity().getApplication();
		
		// The listener reads bitmap only when clicked, so assigning it further down in this method
		// is enough for it to be set by then.
		but_print.setOnClickListener(new View.OnClickListener() {

 			@Override
			public void onClick(View v) {
				// Printer not connected: open the printer settings first
				if(MainActivity_xin.pl.getState()!=3){
					Intent intent = new Intent();
					intent.setClass(getActivity(),PrintSettingActivity.class);
					startActivityForResult(intent,0);
				}
				
				// This check runs whether or not the settings screen was just opened, so a print
				// is still attempted in both cases.
				if(bitmap!=null){
					MainActivity_xin.pl.printImage(bitmap);
				}
				
			}
		});
		iv = (ImageView) view.findViewById(R.id.iv_test);
		// The code is square, ten times the printer image width on each side, and the shop id is
		// appended as the id query value, so each shop gets its own code.
		bitmap = BarcodeCreater.encode2dAsBitmap("http://payserver.example/WxpayAPI_php_v32/example/jszf.php?id="+ac.getShop_id(), PrintService.imageWidth*10, PrintService.imageWidth*10, 2);
		BarcodeCreater.saveBitmap2file(bitmap, "QRcode.JPEG");
		iv.setImageBitmap(bitmap);
		return view;
	}

}

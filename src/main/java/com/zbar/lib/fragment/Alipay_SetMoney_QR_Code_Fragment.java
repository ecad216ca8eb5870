/*
 * Draws one QR code for the current shop when the view is created, at imageWidth * 10, saves it to
 * mypic1.JPEG and shows it in iv_test. It uses the same address as the fixed code in
 * WeiX_QR_Code_Fragment and has no onResume, so the code is never redrawn. It reuses the
 * fragment_alipay_qr_code layout but attaches no listeners.
 */
package com.zbar.lib.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zbar.lib.app.AppContext;
import com.zbar.lib.yijiepay.R;
import com.zkc.helper.printer.BarcodeCreater;
import com.zkc.helper.printer.PrintService;

public class Alipay_SetMoney_QR_Code_Fragment extends Fragment{

	private static final int SETPAYMONEYS = 0;

	private static final int SETPAYNAME = 10;

	Bitmap qrCodeBitmap;
	private ImageView iv;

	private Bitmap bitmap = null;

	private TextView right_title, head_title;

	AppContext ac;

	private Boolean isSetJe = false;// 判断是否有输入金额

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alipay_qr_code, container,
				false);

	
		getResources();
		ac = (AppContext) getActivity().getApplication();
		
		
		iv = (ImageView) view.findViewById(R.id.iv_test);

		iv = (ImageView) view.findViewById(R.id.iv_test);
		// Only the shop id varies, and the code is built once for each created view.
		bitmap = BarcodeCreater.encode2dAsBitmap(
				"http://fwc.pay.example/WxpayAPI_php_v32/example/jszf.php?id="
						+ ac.getShop_id(), PrintService.imageWidth * 10,
				PrintService.imageWidth * 10, 2);

		BarcodeCreater.saveBitmap2file(bitmap, "mypic1.JPEG");// 保存二维码到文件
		iv.setImageBitmap(bitmap);
		return view;
	}

	

}

/*
 * Builds a bottom popup that shows a payment QR code for the current shop and lets the user print
 * it, view it full screen or save it to the gallery. The constructor inflates the layout, wires
 * the buttons and generates a default QR bitmap from the shop id held by the application object.
 * upDate later replaces that bitmap with either the same default code or one carrying a preset
 * amount and item name. Printing, viewing and saving all read the shared bitmap field, so each
 * uses whichever code was generated last.
 */
package com.zbar.lib.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidzhang.zxingframe.BitmapUtil;
import com.google.zxing.WriterException;
import com.zbar.lib.MainActivity_xin;
import com.zbar.lib.Picture_View_Activity;
import com.zbar.lib.PrintSettingActivity;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.tools.MyUtil;
import com.zbar.lib.yijiepay.R;
import com.zkc.helper.printer.BarcodeCreater;
import com.zkc.helper.printer.PrintService;

import java.io.ByteArrayOutputStream;

public class SelectPicPopupWindow extends PopupWindow {
	private LinearLayout show_ll;
	private TextView set_je;
	private TextView set_bz;
	private Button btn_take_photo;
	private Button btn_black;
	private Button btn_take_setmoney;
	private Button btn_cancel;
	private ImageView imav_qr;
	
	private View mMenuView;
	/**
	 * Latest generated QR image: set by the constructor and by every upDate call, and read by each
	 * click handler.
	 */
	private Bitmap bitmap = null;
	private boolean isShowMoney = false;

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		mContext = context;
		// The cast requires the activity's application to be an AppContext, which supplies the
		// shop id and preset payment values.
		ac = (AppContext) context.getApplication();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_pic_layout, null);
		show_ll = (LinearLayout) mMenuView.findViewById(R.id.show_ll);
		set_je = (TextView) mMenuView.findViewById(R.id.set_je);
		set_bz = (TextView) mMenuView.findViewById(R.id.set_bz);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_black = (Button) mMenuView.findViewById(R.id.btn_black);
		btn_take_setmoney = (Button) mMenuView
				.findViewById(R.id.btn_take_setmoney);
		imav_qr = (ImageView) mMenuView.findViewById(R.id.imav_qr);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// Clicks on the back and set-amount buttons go to the caller's listener rather than being
		// handled here.
		btn_black.setOnClickListener(itemsOnClick);
		btn_take_photo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 3: printer connected
				if (MainActivity_xin.pl.getState() != 3) {
					Intent intent = new Intent();
					intent.setClass(mContext, PrintSettingActivity.class);
					((Activity) mContext).startActivityForResult(intent, 0);
					return;// nothing to print on until it is connected
				}
				
				if (bitmap != null) {
					MainActivity_xin.pl.printImage(bitmap);	
				}
			}
		});
		// 设置金额
		btn_take_setmoney.setOnClickListener(itemsOnClick);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Touches are compared with the top edge of the dialog content, so an ACTION_UP
				// whose y is smaller than that top counts as a tap outside and closes the popup.
				int height = mMenuView.findViewById(R.id.dialog_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every event, so the touch is always consumed.
				return true;
			}
		});
		
		// The side length is ten times the printer image width in both dimensions, and upDate uses
		// the same size.
		bitmap = BarcodeCreater.encode2dAsBitmap(
				"http://qr.shop.example/WxpayAPI_php_v32/example/jszf.php?id="
						+ ac.getShop_id(), PrintService.imageWidth*10,
				PrintService.imageWidth*10, 2);

		// Writes the image to a file named QRcode.JPEG, which every later upDate overwrites under
		// the same name.
		BarcodeCreater.saveBitmap2file(bitmap, "QRcode.JPEG");

		imav_qr.setImageBitmap(bitmap);
		imav_qr.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bitmap != null) {
					Intent intent = new Intent(mContext,Picture_View_Activity.class);; 
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The viewer activity receives the image as lossless PNG bytes in the extra
					// named bitmap.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					intent.putExtra("bitmap", baos.toByteArray());
					mContext.startActivity(intent);//呼叫第二個Activity 
				}
				
			}
		});
		
		imav_qr.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press only asks for confirmation, and the gallery save runs in the
				// confirm callback using the bitmap current at that moment.
				MyUtil.showConfirmCancelDialog(mContext, "保存二维码", "保存成功请到相册查看！", new  DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						MyUtil.saveImageToGallery(mContext, bitmap);
					}

				});
				return true;
			}
		});
	}
	
	private void showQR(){
		Bitmap mBitmap;
		try {
			mBitmap = BitmapUtil.createQRCode("123", 300);
			if (mBitmap != null)
				imav_qr.setImageBitmap(mBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
	}
	
	private AppContext ac;
	private Context mContext;
	private String money;

	
	/**
	 * With showMoney false, it hides the amount and remark row and regenerates the shop-only code.
	 * Otherwise it shows the money and remark text and encodes the shop id, the stored preset
	 * amount and the trimmed name. The displayed amount is the money argument, but the encoded
	 * amount is read from the application object.
	 */
	public boolean upDate(Boolean showMoney,String buttonText,String money,String remark) {
		isShowMoney = showMoney;
		this.money = money;
		btn_take_setmoney.setText(buttonText);
		if (showMoney == false) {
			show_ll.setVisibility(View.GONE);
			bitmap = BarcodeCreater.encode2dAsBitmap(
					"http://qr.shop.example/WxpayAPI_php_v32/example/jszf.php?id="
							+ ac.getShop_id(), PrintService.imageWidth*10,
							PrintService.imageWidth*10, 2);

			BarcodeCreater.saveBitmap2file(bitmap, "QRcode.JPEG");

			imav_qr.setImageBitmap(bitmap);
		}else {
			show_ll.setVisibility(View.VISIBLE);
			// trim is called directly, so the stored name must be non-null here.
			String name = ac.getPay_setMoney_name().trim();
			set_je.setText("¥ "+money);
			set_bz.setText("备注:"+remark);
			
			bitmap = BarcodeCreater.encode2dAsBitmap(
					"http://qr.shop.example/WxpayAPI_php_v32/example/jsap_x.php?id="
							+ ac.getShop_id() + "&money=" + ac.getPay_setMoney_money() + "&body=" + Uri.encode(name), PrintService.imageWidth*10,
							PrintService.imageWidth*10, 2);
			
			BarcodeCreater.saveBitmap2file(bitmap, "QRcode.JPEG");
			
			imav_qr.setImageBitmap(bitmap);
		}
		return false;
	}

}

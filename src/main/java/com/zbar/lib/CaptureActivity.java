/*
 * Scans a customer's code with the camera and passes it on for payment. onCreate copies the
 * channel, item name, item id and amount from the extras. The camera opens only once the preview
 * surface exists and the activity is in front, and it closes on pause or when the surface goes.
 * Each preview frame is decoded with ZXing, and the first success stops the camera and opens
 * Pay_Activity with the code and the copied values.
 */
package com.zbar.lib;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.yijiepay.R;

import java.io.IOException;

/**
 * 扫描客户的付款码（二维码或条形码），读到后带着金额和项目去支付
 */
public class CaptureActivity extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Lets onResume start the camera only when surfaceCreated has already run; otherwise
	 * surfaceCreated starts it itself.
	 */
	private boolean hasSurface = false;
	private MultiFormatReader reader = new MultiFormatReader();

	private String pay_star, pay_name, pay_name_id, pay_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_qr_scan);

		Bundle bundle = getIntent().getExtras();
		pay_star = bundle.getString("PAY_STAR");
		pay_name = bundle.getString("PAY_NAME");
		pay_name_id = bundle.getString("PAY_NAME_id");
		pay_money = bundle.getString("PAY_MONEY");

		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			startCamera();
		}
	}

	@Override
	protected void onPause() {
		stopCamera();
		super.onPause();
	}

	// 预览界面准备好后再打开摄像头
	private void startCamera() {
		// Both onResume and surfaceCreated call this, so the guard stops a second open while a
		// camera is already held.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	private void stopCamera() {
		if (camera != null) {
			// Clearing the callback first keeps frames from arriving for a camera that is being
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		stopCamera();
	}

	/**
	 * 每一帧预览（NV21）取亮度部分解码，读不出就等下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 data begins with the full-resolution luminance plane, so the whole frame is read
		// with no crop; at 640x480 that is the first 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code was found in this frame, so the method returns and the next frame tries
			// again.
			return;
		}
		// Stopping before the next screen opens means no later frame can decode and open
		// Pay_Activity a second time.
		stopCamera();

		Bundle bundle = new Bundle();
		bundle.putString(Pay_Activity.PAY_QR_code, result.getText());
		bundle.putString(Pay_Activity.PAY_MONEY, pay_money);
		bundle.putString(Pay_Activity.PAY_NAME, pay_name);
		bundle.putString(Pay_Activity.PAY_CHANNEL, pay_star);
		bundle.putString(Pay_Activity.PAY_NAM_ID, pay_name_id);
		GlobalUtil.startActivity(this, Pay_Activity.class, bundle);
		finish();
	}
}

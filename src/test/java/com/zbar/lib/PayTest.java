package com.zbar.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zbar.client.PickDialog;
import com.zbar.lib.service.PreferencesService;
import com.zbar.lib.yijiepay.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Scanning the customer's payment code and taking the payment; receipts; printer settings. */
public class PayTest extends AppTestBase {
	/** Codes the stand-in takes: Alipay 16-24 digits from 25-30, WeChat 18 digits from 10-15. */
	private static final String ALIPAY_CODE = "286512345678901234", WEIXIN_CODE = "134567890123456789";
	private static final int[] DIGITS = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
			R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex,
			R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };

	@Test
	public void alipayPaymentFromTheCashierKeypad() throws Exception {
		Pay_Activity pay = scan(cashier("12.5", R.id.zhifubao_pay), frame(ALIPAY_CODE, BarcodeFormat.QR_CODE));
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("交易成功"));
		assertEquals("12.50", text(pay, R.id.pay_money_results));
		assertEquals("其它", text(pay, R.id.pay_project_results));
		assertTrue(text(pay, R.id.pay_date_results).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(text(pay, R.id.pay_ddh).startsWith("ZFB"));
		assertEquals("支付宝", text(pay, R.id.pay_jfqd));
	}

	@Test
	public void weixinPaymentFromTheCashierKeypad() throws Exception {
		Pay_Activity pay = scan(cashier("8.8", R.id.weixin_pay), frame(WEIXIN_CODE, BarcodeFormat.CODE_128));
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("交易成功"));
		assertEquals("8.80", text(pay, R.id.pay_money_results));
		assertEquals("其它", text(pay, R.id.pay_project_results));
		assertTrue(text(pay, R.id.pay_date_results).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(text(pay, R.id.pay_ddh).matches("\\d+"));
		assertEquals("微信", text(pay, R.id.pay_jfqd));
	}

	@Test
	public void scannerKeepsReadingUntilAFrameHoldsACode() throws Exception {
		CaptureActivity capture = cashier("5", R.id.zhifubao_pay);
		Camera camera = startPreview(capture);
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertFalse(capture.isFinishing());
		assertNull(shadowOf(capture).getNextStartedActivity());
		shadowOf(camera).invokePreviewCallback(frame(ALIPAY_CODE, BarcodeFormat.CODE_128));
		assertTrue(capture.isFinishing());
		assertEquals(ALIPAY_CODE, shadowOf(capture).getNextStartedActivity().getStringExtra(Pay_Activity.PAY_QR_code));
	}

	@Test
	public void refusedCodes() throws Exception {
		Pay_Activity alipay = scan(cashier("3", R.id.zhifubao_pay), frame(WEIXIN_CODE, BarcodeFormat.QR_CODE));
		waitUntil(() -> text(alipay, R.id.pay_mes_results).equals("下单失败"));
		assertEquals("刷新订单状态", text(alipay, R.id.pay));
		assertFalse(alipay.findViewById(R.id.cardholder_d).isShown());

		Pay_Activity weixin = scan(cashier("3", R.id.weixin_pay), frame(ALIPAY_CODE, BarcodeFormat.QR_CODE));
		waitUntil(weixin::isFinishing);
		assertEquals("此二维码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weixinPaymentOf1000WaitsForThePassword() throws Exception {
		Pay_Activity pay = scan(cashier("1000", R.id.weixin_pay), frame(WEIXIN_CODE, BarcodeFormat.QR_CODE));
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("请客户输入密码"));
		assertEquals("刷新订单状态", text(pay, R.id.pay));
		assertFalse(pay.findViewById(R.id.merchant_p).isShown());
		pay.findViewById(R.id.pay).performClick();
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("交易成功"));
		assertEquals("1000.00", text(pay, R.id.pay_money_results));
		assertEquals("确定", text(pay, R.id.pay));
	}

	@Test
	public void receiptPrintsAfterConnectingThePrinter() throws Exception {
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("Receipt printer");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
		Pay_Activity pay = scan(cashier("6", R.id.weixin_pay), frame(WEIXIN_CODE, BarcodeFormat.QR_CODE));
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("交易成功"));

		// not connected: the receipt key opens the printer settings
		pay.findViewById(R.id.cardholder_d).performClick();
		PrintSettingActivity settings = next(pay, PrintSettingActivity.class);
		settings.findViewById(R.id.button_scan).performClick();
		ListView devices = settings.findViewById(R.id.new_devices);
		waitUntil(() -> devices.getCount() == 1);
		assertEquals("Receipt printer\n00:11:22:33:44:55", devices.getItemAtPosition(0));
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		waitUntil(() -> MainActivity_xin.pl.getState() == 3);
		assertTrue(settings.isFinishing());
		assertEquals("00:11:22:33:44:55", new PreferencesService(settings).getPreferences().get("Bluetooth"));

		ShadowLog.clear();
		pay.findViewById(R.id.merchant_p).performClick();
		String printed = ShadowLog.getLogsForTag("Printer").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
		assertTrue(printed, printed.contains("商户存根") && printed.contains(text(pay, R.id.pay_ddh))
				&& printed.contains("RMB:6.00"));

		// the main screen's printer line disconnects a connected printer
		MainActivity_xin.instance.findViewById(R.id.textView_state).performClick();
		assertEquals(0, MainActivity_xin.pl.getState());
		// at the next start the saved printer is connected again
		signIn();
		waitUntil(() -> MainActivity_xin.pl.getState() == 3);
	}

	@Test
	public void receivablesWithAChargeItem() throws Exception {
		Find_Activity find = (Find_Activity) tab(signIn(), R.id.radio_button1);
		find.findViewById(R.id.weixin).performClick();
		Receivables_Activity receivables = next(find, Receivables_Activity.class);
		assertEquals("微信收款", text(receivables, R.id.head_title));
		((EditText) receivables.findViewById(R.id.amount)).setText("20");
		receivables.findViewById(R.id.diog).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PickDialog);
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.blend_dialog_preview);
		waitUntil(() -> items.getCount() == 3);
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		assertEquals("服务费", text(receivables, R.id.diog));
		receivables.findViewById(R.id.next).performClick();

		CaptureActivity capture = next(receivables, CaptureActivity.class);
		assertEquals("1", capture.getIntent().getStringExtra("PAY_NAME_id"));
		Pay_Activity pay = scan(capture, frame(WEIXIN_CODE, BarcodeFormat.QR_CODE));
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("交易成功"));
		assertEquals("20.00", text(pay, R.id.pay_money_results));
		assertEquals("服务费", text(pay, R.id.pay_project_results));
	}

	/** Signs in, types the amount on the cashier keypad (tab 收银) and presses the channel's key. */
	private static CaptureActivity cashier(String amount, int channelKey) {
		Payment_Items_Activity items = (Payment_Items_Activity) tab(signIn(), R.id.radio_button2);
		for (char c : amount.toCharArray()) {
			items.findViewById(c == '.' ? R.id.pay_keyboard_point : DIGITS[c - '0']).performClick();
		}
		items.findViewById(channelKey).performClick();
		return next(items, CaptureActivity.class);
	}

	/** Presses the tab's button and starts the activity the chosen tab holds, as the TabHost does. */
	@SuppressWarnings("unchecked")
	private static Activity tab(MainActivity_xin main, int button) {
		main.findViewById(button).performClick();
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The preview surface comes up and the camera opens; returns the camera. */
	private static Camera startPreview(CaptureActivity capture) {
		SurfaceView preview = capture.findViewById(R.id.capture_preview);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		return ReflectionHelpers.getField(capture, "camera");
	}

	/** The camera delivers the frame; returns the payment screen the scanner opens. */
	private static Pay_Activity scan(CaptureActivity capture, byte[] frame) {
		shadowOf(startPreview(capture)).invokePreviewCallback(frame);
		return next(capture, Pay_Activity.class);
	}

	/** The code rendered by zxing, dark on white, in the middle of a 640x480 NV21 preview frame. */
	private static byte[] frame(String code, BarcodeFormat format) throws Exception {
		int w = 640, h = 480;
		BitMatrix m = new MultiFormatWriter().encode(code, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 200);
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		int left = (w - m.getWidth()) / 2, top = (h - m.getHeight()) / 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int mx = x - left, my = y - top;
				boolean dark = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
				nv21[y * w + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

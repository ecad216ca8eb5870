/*
 * Runs payments end to end: cashier keypad to CaptureActivity, a camera frame holding a code to
 * Pay_Activity, and the order outcome shown there. The helpers pay, cashier, scan, frame,
 * startPreview, bondPrinter, connectPrinter and printed come from AppTestBase, as do WEIXIN_CODE,
 * ALIPAY_CODE and PRINTER. Outcomes are awaited with waitUntil because server answers arrive on
 * another thread. The tests also cover refused codes, a WeChat payment that waits for the
 * customer's password, a receipt printed over a bonded Bluetooth printer, and picking a charge
 * item on the receivables screen.
 */
package com.zbar.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.zbar.client.PickDialog;
import com.zbar.lib.service.PreferencesService;
import com.zbar.lib.yijiepay.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Scanning the customer's payment code and taking the payment; receipts; printer settings. */
public class PayTest extends AppTestBase {
	@Test
	public void alipayPaymentFromTheCashierKeypad() throws Exception {
		Pay_Activity pay = pay(signIn(), "12.5", R.id.zhifubao_pay);
		// The typed "12.5" is shown padded to two decimals.
		assertEquals("12.50", text(pay, R.id.pay_money_results));
		assertEquals("其它", text(pay, R.id.pay_project_results));
		// The date must match the yyyy-MM-dd HH:mm:ss pattern.
		assertTrue(text(pay, R.id.pay_date_results).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Alipay order numbers start with "ZFB"; the WeChat test expects digits only.
		assertTrue(text(pay, R.id.pay_ddh).startsWith("ZFB"));
		assertEquals("支付宝", text(pay, R.id.pay_jfqd));
	}

	@Test
	public void weixinPaymentFromTheCashierKeypad() throws Exception {
		// WeChat also accepts the code when it arrives as a CODE_128 barcode.
		Pay_Activity pay = scan(cashier(signIn(), "8.8", R.id.weixin_pay), frame(WEIXIN_CODE, BarcodeFormat.CODE_128));
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("交易成功"));
		assertEquals("8.80", text(pay, R.id.pay_money_results));
		assertEquals("其它", text(pay, R.id.pay_project_results));
		assertTrue(text(pay, R.id.pay_date_results).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(text(pay, R.id.pay_ddh).matches("\\d+"));
		assertEquals("微信", text(pay, R.id.pay_jfqd));
	}

	@Test
	public void scannerKeepsReadingUntilAFrameHoldsACode() throws Exception {
		CaptureActivity capture = cashier(signIn(), "5", R.id.zhifubao_pay);
		Camera camera = startPreview(capture);
		// A blank frame of 640 × 480 × 3/2 bytes (one YUV 4:2:0 preview frame) holds no code, so
		// the scanner stays open and starts nothing.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertFalse(capture.isFinishing());
		assertNull(shadowOf(capture).getNextStartedActivity());
		// The first frame that decodes finishes the capture and hands the code on in the
		// PAY_QR_code extra.
		shadowOf(camera).invokePreviewCallback(frame(ALIPAY_CODE, BarcodeFormat.CODE_128));
		assertTrue(capture.isFinishing());
		assertEquals(ALIPAY_CODE, shadowOf(capture).getNextStartedActivity().getStringExtra(Pay_Activity.PAY_QR_code));
	}

	@Test
	public void refusedCodes() throws Exception {
		// On the Alipay flow a WeChat code gets as far as an order that fails; the button turns
		// into a refresh key and the receipt key stays hidden.
		Pay_Activity alipay = scan(cashier(signIn(), "3", R.id.zhifubao_pay), frame(WEIXIN_CODE, BarcodeFormat.QR_CODE));
		waitUntil(() -> text(alipay, R.id.pay_mes_results).equals("下单失败"));
		assertEquals("刷新订单状态", text(alipay, R.id.pay));
		assertFalse(alipay.findViewById(R.id.cardholder_d).isShown());

		// On the WeChat flow an Alipay code is refused up front with a toast, and the screen
		// closes.
		Pay_Activity weixin = scan(cashier(signIn(), "3", R.id.weixin_pay), frame(ALIPAY_CODE, BarcodeFormat.QR_CODE));
		waitUntil(weixin::isFinishing);
		assertEquals("此二维码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weixinPaymentOf1000WaitsForThePassword() throws Exception {
		// With 1000 the order first answers that the customer must enter a password, and no
		// receipt key is shown yet.
		Pay_Activity pay = scan(cashier(signIn(), "1000", R.id.weixin_pay), frame(WEIXIN_CODE, BarcodeFormat.QR_CODE));
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("请客户输入密码"));
		assertEquals("刷新订单状态", text(pay, R.id.pay));
		assertFalse(pay.findViewById(R.id.merchant_p).isShown());
		// The refresh key queries the order again; once it is paid, the key reads "确定".
		pay.findViewById(R.id.pay).performClick();
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("交易成功"));
		assertEquals("1000.00", text(pay, R.id.pay_money_results));
		assertEquals("确定", text(pay, R.id.pay));
	}

	@Test
	public void weixinAnswersShowTheirOwnOutcome() throws Exception {
		Pay_Activity pay = scan(cashier(signIn(), "1000", R.id.weixin_pay), frame(WEIXIN_CODE, BarcodeFormat.QR_CODE));
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("请客户输入密码"));
		// Keeps the real order id so the hand-built answer below can name it.
		String id = ReflectionHelpers.getField(pay, "pay_str_id");

		// an order the server does not know is not paid: no success, no receipt
		ReflectionHelpers.setField(pay, "pay_str_id", "0");
		pay.findViewById(R.id.pay).performClick();
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("下单支付失败"));
		assertFalse(pay.findViewById(R.id.merchant_p).isShown());
		assertEquals("刷新订单状态", text(pay, R.id.pay));

		// a paid order's answer without err_code goes on to the order query
		pay.responseSuccess(200, 10003, "{\"return_code\":\"SUCCESS\",\"result_code\":\"SUCCESS\","
				+ "\"return_msg\":\"OK\",\"out_trade_no\":\"" + id + "\"}", null);
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("交易成功"));
		assertEquals("1000.00", text(pay, R.id.pay_money_results));
	}

	@Test
	public void receiptPrintsAfterConnectingThePrinter() throws Exception {
		// The printer is bonded first so that the settings screen can list it.
		bondPrinter();
		Pay_Activity pay = pay(signIn(), "6", R.id.weixin_pay);

		// not connected: the receipt key opens the printer settings
		pay.findViewById(R.id.cardholder_d).performClick();
		PrintSettingActivity settings = connectPrinter(pay);
		// The first row shows the device name and address on two lines.
		assertEquals("Receipt printer\n" + PRINTER, ((ListView) settings.findViewById(R.id.new_devices)).getItemAtPosition(0));
		assertTrue(settings.isFinishing());
		// The chosen address is saved under "Bluetooth", which is how a later start can reconnect.
		assertEquals(PRINTER, new PreferencesService(settings).getPreferences().get("Bluetooth"));

		// Clearing the log leaves only this receipt's lines for printed() to read.
		ShadowLog.clear();
		pay.findViewById(R.id.merchant_p).performClick();
		String printed = String.join("\n", printed());
		assertTrue(printed, printed.contains("商户存根") && printed.contains(text(pay, R.id.pay_ddh))
				&& printed.contains("RMB:6.00"));

		// the main screen's printer line disconnects a connected printer
		MainActivity_xin.instance.findViewById(R.id.textView_state).performClick();
		// pl is static on MainActivity_xin, so one printer connection is shared by every screen.
		assertEquals(0, MainActivity_xin.pl.getState());
		// at the next start the saved printer is connected again
		signIn();
		// The reconnect after sign-in happens asynchronously, so the test polls the state.
		waitUntil(() -> MainActivity_xin.pl.getState() == 3);
	}

	@Test
	public void receivablesWithAChargeItem() throws Exception {
		Find_Activity find = (Find_Activity) tab(signIn(), 1);
		find.findViewById(R.id.weixin).performClick();
		Receivables_Activity receivables = next(find, Receivables_Activity.class);
		assertEquals("微信收款", text(receivables, R.id.head_title));
		((EditText) receivables.findViewById(R.id.amount)).setText("20");
		receivables.findViewById(R.id.diog).performClick();
		// The pick dialog appears only after the item list arrives.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PickDialog);
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.blend_dialog_preview);
		waitUntil(() -> items.getCount() == 3);
		// Position 1 of the three-item pick list is "服务费"; its label replaces the diog text.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		assertEquals("服务费", text(receivables, R.id.diog));
		receivables.findViewById(R.id.next).performClick();

		CaptureActivity capture = next(receivables, CaptureActivity.class);
		// The picked item's id travels to the scanner as "1".
		assertEquals("1", capture.getIntent().getStringExtra("PAY_NAME_id"));
		Pay_Activity pay = scan(capture, frame(WEIXIN_CODE, BarcodeFormat.QR_CODE));
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("交易成功"));
		assertEquals("20.00", text(pay, R.id.pay_money_results));
		assertEquals("服务费", text(pay, R.id.pay_project_results));
	}
}

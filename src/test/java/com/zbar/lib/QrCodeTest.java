/*
 * Drives the cashier's QR code screens under Robolectric and checks each code by decoding its
 * bitmap with ZXing, so a test passes only when the image itself carries the expected link. popup
 * opens the SelectPicPopupWindow from the cashier tab. setAmount plays the 设置金额 activity that the
 * popup or the scan page started, then hands its result back to the starting activity with
 * receiveResult. press turns a string into key clicks. After the result arrives, the tests query
 * imav_qr again on the same popup view to see the redrawn code.
 */
package com.zbar.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.view.SelectPicPopupWindow;
import com.zbar.lib.yijiepay.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The shop's QR codes: the cashier's popup, 设置金额, 扫码收款, enlarge and save. */
public class QrCodeTest extends AppTestBase {
	/**
	 * A character's index in KEYS picks the entry of KEY_IDS at the same index, so both must keep
	 * the same length and order: '.' is index 10 (pay_keyboard_space) and '<' is index 11, delete.
	 * A character missing from KEYS gives indexOf -1, and press then throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String KEYS = "0123456789.<";
	/**
	 * Entries 0 to 9 follow the digits; pay_keyboard_sex is the key for six, at index 6.
	 */
	private static final int[] KEY_IDS = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
			R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex,
			R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine, R.id.pay_keyboard_space,
			R.id.pay_keyboard_del };

	/** The text of the QR code in a bitmap. */
	private static String decode(Bitmap bm) throws Exception {
		int w = bm.getWidth(), h = bm.getHeight();
		// getPixels copies the ARGB pixels row by row with stride w, filling all w * h entries.
		int[] px = new int[w * h];
		bm.getPixels(px, 0, w, 0, 0, w, h);
		// RGBLuminanceSource turns the pixels into grey levels and HybridBinarizer thresholds
		// them. QRCodeReader throws NotFoundException, ChecksumException or FormatException when
		// no readable code is found, which fails the calling test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))))
				.getText();
	}

	private static String decode(View iv) throws Exception {
		// Works only on an ImageView whose drawable is a BitmapDrawable; any other view or
		// drawable throws ClassCastException.
		return decode(((BitmapDrawable) ((ImageView) iv).getDrawable()).getBitmap());
	}

	/** Signs in and opens the cashier tab. */
	private static Payment_Items_Activity cashier() {
		return tab(signIn(), 2);
	}

	/** The cashier's + key opens the popup. */
	private static View popup(Payment_Items_Activity pay) {
		pay.findViewById(R.id.pay_keyboard_jia).performClick();
		// The popup is read back from the activity's menuWindow field, so the + click must create
		// and show it synchronously; isShowing fails the test if the click left it closed.
		SelectPicPopupWindow popup = pay.menuWindow;
		assertTrue(popup.isShowing());
		// Callers look up imav_qr, show_ll, set_je and the buttons in this content view, not in
		// the activity.
		return popup.getContentView();
	}

	private static void press(Activity set, String keys) {
		for (char c : keys.toCharArray()) {
			// One click per character, in order: "12.5" clicks one, two, point, five. The keypad's
			// own rules decide what the field then shows.
			set.findViewById(KEY_IDS[KEYS.indexOf(c)]).performClick();
		}
	}

	/** The 设置金额 screen that {@code from} started: types keys and the note (if any), confirms, hands the result back. */
	private static void setAmount(Activity from, String keys, String note) {
		// Takes, and so consumes, the activity that from last started for a result; if it is not
		// the 设置金额 screen the assertion fails before anything is typed.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(SetMoneyQRcode_Activity.class.getName(), started.intent.getComponent().getClassName());
		// The screen is built from the very intent that was started, so the caller's extras reach
		// it; setup runs create, start and resume.
		SetMoneyQRcode_Activity set = Robolectric.buildActivity(SetMoneyQRcode_Activity.class, started.intent)
				.setup().get();
		press(set, keys);
		if (note != null) {
			// The note goes through the set_name dialog: its view is the EditText, and the
			// positive button takes the text. Idling the main looper lets work the dialog posted
			// run before the screen is confirmed.
			set.findViewById(R.id.set_name).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) shadowOf(dialog).getView()).setText(note);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// queding must finish the screen; only then are the result code and intent read next set.
		set.findViewById(R.id.queding).performClick();
		assertTrue(set.isFinishing());
		// Delivers the result as if the screen had returned, using the same intent as the request
		// so the request code matches; from's onActivityResult runs before this returns.
		shadowOf(from).receiveResult(started.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
	}

	@Test
	public void cashierPopupShowsTheShopCode() throws Exception {
		View popup = popup(cashier());
		// With no amount set, the code carries only the shop link for id 8 and show_ll is GONE.
		assertTrue(decode(popup.findViewById(R.id.imav_qr)).endsWith("/jszf.php?id=8"));
		assertEquals(View.GONE, popup.findViewById(R.id.show_ll).getVisibility());
	}

	@Test
	public void popupPrintsTheCodeOnceThePrinterIsConnected() {
		// The first click happens before the printer is connected and must open
		// PrintSettingActivity instead of printing.
		bondPrinter();
		Payment_Items_Activity pay = cashier();
		View popup = popup(pay);
		popup.findViewById(R.id.btn_take_photo).performClick();
		assertEquals(PrintSettingActivity.class.getName(),
				shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

		MainActivity_xin.pl.connect(PRINTER);
		// The log is cleared after connecting, so the check on printed().get(0) concerns only the
		// next click.
		ShadowLog.clear();
		popup.findViewById(R.id.btn_take_photo).performClick();
		// Once connected, the same button starts no activity; the first printed line names the QR
		// bitmap by its width and height.
		assertNull(shadowOf(pay).getNextStartedActivity());
		Bitmap qr = ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.imav_qr)).getDrawable()).getBitmap();
		assertEquals("[image " + qr.getWidth() + "x" + qr.getHeight() + "]",
				printed().get(0));
	}

	@Test
	public void popupSetAmountThenClear() throws Exception {
		Payment_Items_Activity pay = cashier();
		View popup = popup(pay);
		popup.findViewById(R.id.btn_take_setmoney).performClick();
		// Amount 12.5 and note 午餐 come back through the result; the popup must stay open and show
		// both.
		setAmount(pay, "12.5", "午餐");
		assertTrue(pay.menuWindow.isShowing());
		assertEquals("¥ 12.5", text(popup, R.id.set_je));
		assertEquals("备注:午餐", text(popup, R.id.set_bz));
		// The note is percent-encoded as UTF-8 in the body parameter: three bytes per Chinese
		// character, so 午餐 becomes six %XX groups.
		assertTrue(decode(popup.findViewById(R.id.imav_qr)).endsWith("?id=8&money=12.5&body=%E5%8D%88%E9%A4%90"));
		assertEquals("清除金额", text(popup, R.id.btn_take_setmoney));

		// With an amount set, the same button clears it: the link goes back to the bare shop code,
		// and AppContext's state goes back to "0" (the keypad test shows it is "1" after an amount
		// is set).
		popup.findViewById(R.id.btn_take_setmoney).performClick();
		assertEquals(View.GONE, popup.findViewById(R.id.show_ll).getVisibility());
		assertTrue(decode(popup.findViewById(R.id.imav_qr)).endsWith("/jszf.php?id=8"));
		assertEquals("设置金额", text(popup, R.id.btn_take_setmoney));
		assertEquals("0", ((AppContext) pay.getApplication()).getPay_setMoney_state());
	}

	@Test
	public void popupCodeEnlargesAndSavesToGallery() throws Exception {
		Payment_Items_Activity pay = cashier();
		View qr = popup(pay).findViewById(R.id.imav_qr);
		String code = decode(qr);
		// A plain click opens Picture_View_Activity, whose iv must decode to the same text, so
		// enlarging keeps the content.
		qr.performClick();
		assertEquals(code, decode(next(pay, Picture_View_Activity.class).findViewById(R.id.iv)));

		// a long press (finger held, then lifted) asks first and opens nothing else
		long t = SystemClock.uptimeMillis();
		// DOWN, then idling the looper past the long-press timeout plus 100 ms fires the
		// long-press callback, then UP. Both events share downTime t, so the view treats them as
		// one gesture.
		qr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		qr.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press must not also count as a click, so no activity may start.
		assertNull(shadowOf(pay).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("保存二维码", shadowOf(dialog).getTitle().toString());
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// File names present before saving are recorded, so a picture left by an earlier run is
		// not mistaken for the new one; exactly one new file must appear and decode to the same
		// text.
		List<String> before = dir.exists() ? Arrays.asList(dir.list()) : List.of();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> saved = new ArrayList<>(Arrays.asList(dir.list()));
		saved.removeAll(before);
		assertEquals(1, saved.size());
		assertEquals(code, decode(BitmapFactory.decodeFile(new File(dir, saved.get(0)).getPath())));
	}

	@Test
	public void scanPaymentPagesSetAndClearTheAmount() throws Exception {
		Find_Activity find = tab(signIn(), 1);
		find.findViewById(R.id.layoutscan).performClick();
		Scan_Payment_Activity scan = next(find, Scan_Payment_Activity.class);
		// Pending main-looper work runs before weix and alipay are asked for their views.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(decode(scan.weix.getView().findViewById(R.id.iv_test)).endsWith("/jszf.php?id=8"));
		assertTrue(decode(scan.alipay.getView().findViewById(R.id.iv_test)).endsWith("/Zfbsaoma/shop_id/8"));

		TextView title = (TextView) scan.findViewById(R.id.right_title);
		// right_title works as a toggle whose text tells what the next click does: 设置金额 opens the
		// keypad screen, 清除金额 clears the amount.
		title.performClick();
		setAmount(scan, "8.8", null);
		assertEquals("清除金额", title.getText().toString());
		// With no note the body parameter is still present but empty: the WeChat link ends in
		// &body= and the Alipay path in /body/.
		assertTrue(decode(scan.weix.getView().findViewById(R.id.iv_test)).endsWith("?id=8&money=8.8&body="));
		assertTrue(decode(scan.alipay.getView().findViewById(R.id.iv_test)).endsWith("/shop_id/8/total_amount/8.8/body/"));
		assertEquals("¥ 8.8", text(scan.weix.getView(), R.id.pay_je));

		title.performClick();
		assertEquals("设置金额", title.getText().toString());
		assertTrue(decode(scan.weix.getView().findViewById(R.id.iv_test)).endsWith("/jszf.php?id=8"));
		assertTrue(decode(scan.alipay.getView().findViewById(R.id.iv_test)).endsWith("/Zfbsaoma/shop_id/8"));

		// a note with a space and a slash stays one value of the link
		title.performClick();
		// The slash is encoded as %2F and the space as %20 (not +), so the note stays one query
		// value in the WeChat link and one path segment in the Alipay one.
		setAmount(scan, "6", "2/3 号");
		assertTrue(decode(scan.weix.getView().findViewById(R.id.iv_test)).endsWith("&money=6&body=2%2F3%20%E5%8F%B7"));
		assertTrue(decode(scan.alipay.getView().findViewById(R.id.iv_test))
				.endsWith("/total_amount/6/body/2%2F3%20%E5%8F%B7"));
	}

	@Test
	public void keypadTakesOnePointNoDoubleZeroAndDeletes() {
		// Built without a starting intent, unlike in setAmount, so the screen must cope with
		// missing extras.
		SetMoneyQRcode_Activity set = Robolectric.buildActivity(SetMoneyQRcode_Activity.class).setup().get();
		EditText shown = (EditText) set.findViewById(R.id.et_show);
		// The keypad refuses a second leading zero, a second point, and deletes on empty text:
		// "00" shows "0", ".5.." then shows "0.5", four deletes empty it, and a point typed first
		// becomes "0.".
		press(set, "00");
		assertEquals("0", shown.getText().toString());
		press(set, ".5..");
		assertEquals("0.5", shown.getText().toString());
		press(set, "<<<<");
		assertEquals("", shown.getText().toString());
		press(set, ".");
		assertEquals("0.", shown.getText().toString());
		// Two deletes clear "0."; then zeros after a non-zero digit are kept, giving "100".
		press(set, "<<100");
		assertEquals("100", shown.getText().toString());

		// Confirming with no note gives an empty REMARKS_RESULT, PAY_STATES "1" and the amount. It
		// also stores the state and amount in AppContext, so they can be read there as well as
		// from the result intent.
		set.findViewById(R.id.queding).performClick();
		Intent result = shadowOf(set).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertEquals("100", result.getStringExtra("MONEY_RESULT"));
		assertEquals("", result.getStringExtra("REMARKS_RESULT"));
		assertEquals("1", result.getStringExtra("PAY_STATES"));
		AppContext ac = (AppContext) set.getApplication();
		assertEquals("1", ac.getPay_setMoney_state());
		assertEquals("100", ac.getPay_setMoney_money());
	}
}

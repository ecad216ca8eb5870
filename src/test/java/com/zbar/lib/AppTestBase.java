/*
 * Base class for Robolectric tests that drive the app through its real screens: login, the main
 * tab host, the cashier keypad, the camera scanner and the payment screen. The helpers chain:
 * signIn gives the main screen, tab builds a tab's activity, cashier types an amount and opens the
 * scanner, scan feeds a generated barcode frame, and pay waits until the payment succeeds. The
 * app's requests run on worker threads against the ShopServer started before each class, so every
 * wait goes through waitUntil, which keeps idling the main looper. next takes each started intent
 * off the activity's queue and builds the screen it names.
 */
package com.zbar.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.ShopServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zbar.lib.yijiepay.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Starts the backend stand-in and drives the app from its launcher, as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The shop that stubs/shop.json seeds. */
	protected static final String ORG_CODE = "yy20158", ACCOUNT = "shop01", PASSWORD = "123456";
	/** Payment codes the stand-in takes: Alipay 16-24 digits from 25-30, WeChat 18 digits from 10-15. */
	protected static final String ALIPAY_CODE = "286512345678901234", WEIXIN_CODE = "134567890123456789";
	/**
	 * Bluetooth address that bondPrinter gives the one bonded device.
	 */
	protected static final String PRINTER = "00:11:22:33:44:55";
	/**
	 * Indexed by tab number, in the order listed on tab().
	 */
	private static final int[] RADIO = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2,
			R.id.radio_button3, R.id.radio_button4 };
	/**
	 * Indexed by digit value, so cashier maps a character c to DIGITS[c - '0'].
	 */
	private static final int[] DIGITS = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
			R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex,
			R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };

	/**
	 * Runs before each subclass's tests, so every test finds the server running.
	 */
	@BeforeClass
	public static void startServer() {
		ShopServer.startOnce();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads talk to the stand-in. */
	protected static void waitUntil(BooleanSupplier condition) {
		// A 20-second deadline. Each pass first idles the main looper, so answers posted by worker
		// threads are handled before the check, and then sleeps 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds the activity that {@code from} started last, which must be of class {@code cls}. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the queue, so a second call sees the
		// following start or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Fills the login form and presses the login button. */
	protected static LoginActivity login(String org, String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.jg)).setText(org);
		((EditText) login.findViewById(R.id.login_name)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// Returns without waiting; callers wait for whatever the login leads to.
		login.findViewById(R.id.user_login).performClick();
		return login;
	}

	/** Signs in as the seeded shop and returns the main screen that opens. */
	protected static MainActivity_xin signIn() {
		LoginActivity login = login(ORG_CODE, ACCOUNT, PASSWORD);
		// peek leaves the intent queued, so next can still take it.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity_xin.class);
	}

	/**
	 * Presses the tab's radio button (0 report, 1 find, 2 cashier, 3 featured, 4 mine) and builds the activity of
	 * the tab's TabSpec with the TabHost's own intent: Robolectric's ShadowTabHost only records the specs and the
	 * current tab, it runs no child activities (LocalActivityManager).
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(MainActivity_xin main, int index) {
		main.findViewById(RADIO[index]).performClick();
		// Confirms the click really switched the TabHost's current tab.
		assertEquals(index, main.getTabHost().getCurrentTab());
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		try {
			// The class comes from the spec's intent; the unchecked cast only fails where the
			// caller uses the result as a different type.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Types the amount on the cashier tab's keypad and presses the channel's key; returns the scanner it opens. */
	protected static CaptureActivity cashier(MainActivity_xin main, String amount, int channelKey) {
		Activity cashier = tab(main, 2);
		for (char c : amount.toCharArray()) {
			// The amount may hold only digits and '.'; any other character indexes outside DIGITS.
			// For "13.57", the keys pressed are one, three, point, five, seven.
			cashier.findViewById(c == '.' ? R.id.pay_keyboard_point : DIGITS[c - '0']).performClick();
		}
		cashier.findViewById(channelKey).performClick();
		return next(cashier, CaptureActivity.class);
	}

	/** The scanner's preview surface comes up and its camera opens; returns the camera. */
	protected static Camera startPreview(CaptureActivity capture) {
		SurfaceView preview = capture.findViewById(R.id.capture_preview);
		// Calls surfaceCreated on every callback registered on the fake holder, which is how the
		// scanner learns its preview is ready.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		// Reads the scanner's private field named camera after surfaceCreated has run.
		return ReflectionHelpers.getField(capture, "camera");
	}

	/** The camera delivers the frame; returns the payment screen the scanner opens. */
	protected static Pay_Activity scan(CaptureActivity capture, byte[] frame) {
		// Hands the frame to the preview callback the scanner registered, as if the camera had
		// captured it.
		shadowOf(startPreview(capture)).invokePreviewCallback(frame);
		return next(capture, Pay_Activity.class);
	}

	/** The code drawn by zxing, dark on white, in the middle of a 640x480 NV21 preview frame. */
	protected static byte[] frame(String code, BarcodeFormat format) {
		int w = 640, h = 480;
		BitMatrix m;
		try {
			// QR codes are requested at 400x400, every other format at 400x200.
			m = new MultiFormatWriter().encode(code, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 200);
		} catch (WriterException e) {
			throw new AssertionError(e);
		}
		// 640 * 480 * 3 / 2 = 460800 bytes. The first 307200 are luma, one per pixel; the rest is
		// interleaved chroma that the fill leaves at 128. Only the luma is drawn.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		// Centres the code: for a 400x400 QR matrix, left is (640 - 400) / 2 = 120 and top is (480
		// - 400) / 2 = 40.
		int left = (w - m.getWidth()) / 2, top = (h - m.getHeight()) / 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int mx = x - left, my = y - top;
				boolean dark = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
				// Code modules become 0 and everything else, including the area outside the
				// matrix, becomes 255.
				nv21[y * w + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}

	/** Pays the amount at the cashier by Alipay (zhifubao_pay) or WeChat (weixin_pay) and waits until it is paid. */
	protected static Pay_Activity pay(MainActivity_xin main, String amount, int channelKey) {
		// Any key other than zhifubao_pay gets WEIXIN_CODE.
		String code = channelKey == R.id.zhifubao_pay ? ALIPAY_CODE : WEIXIN_CODE;
		Pay_Activity pay = scan(cashier(main, amount, channelKey), frame(code, BarcodeFormat.QR_CODE));
		waitUntil(() -> text(pay, R.id.pay_mes_results).equals("交易成功"));
		return pay;
	}

	/** Makes a receipt printer the Bluetooth adapter's one bonded device. */
	protected static void bondPrinter() {
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
		shadowOf(printer).setName("Receipt printer");
		// Replaces the default adapter's bonded set with this single device.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
	}

	/** In the printer settings that {@code from} opened: scans, picks the bonded printer and waits until it is connected. */
	protected static PrintSettingActivity connectPrinter(Activity from) {
		PrintSettingActivity settings = next(from, PrintSettingActivity.class);
		settings.findViewById(R.id.button_scan).performClick();
		ListView devices = settings.findViewById(R.id.new_devices);
		// The scan fills new_devices asynchronously; exactly one row is expected, the bonded
		// printer.
		waitUntil(() -> devices.getCount() == 1);
		// The clicked view is built by the adapter for position 0, since the list is not laid out
		// in these tests.
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		// MainActivity_xin.pl is a static shared by every screen, so later screens see the same
		// connection.
		waitUntil(() -> MainActivity_xin.pl.getState() == 3);
		return settings;
	}

	/** The lines the printer stand-in printed (log tag Printer). */
	protected static List<String> printed() {
		// ShadowLog collects android.util.Log output; messages come back in the order they were
		// logged.
		return ShadowLog.getLogsForTag("Printer").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** The text of the TextView {@code id} in an activity or a view. */
	protected static String text(Object in, int id) {
		// Anything that is not an Activity must be a View.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}

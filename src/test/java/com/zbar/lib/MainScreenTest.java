/*
 * Covers the signed-in main screen: its five tabs with the cashier as the default, the three
 * receiving entries on the Find tab, the report tab's day and month takings after a payment,
 * release of the wake lock and the polling thread on close, and the in-app update dialog. The
 * tests use signIn, tab, text, pay and waitUntil from AppTestBase. The waits are needed because
 * server answers and downloads finish on other threads.
 */
package com.zbar.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ProgressBar;

import com.zbar.lib.service.UpdateManager;
import com.zbar.lib.yijiepay.R;

import java.io.File;
import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTestBase {

	@Test
	public void fiveTabsSwitchAndCashierIsDefault() {
		MainActivity_xin main = signIn();
		// Index 2 is the cashier tab; signIn leaves the main screen on it.
		assertEquals(2, main.getTabHost().getCurrentTab());
		Class<?>[] expected = { Report_Form_Activity.class, Find_Activity.class, Payment_Items_Activity.class,
				Financial_Selection_Activity.class, PersonalSet_Activity.class };
		// The expected array fixes the tab order by index, 0 to 4.
		for (int i = 0; i < 5; i++) {
			assertEquals(expected[i], tab(main, i).getClass());
		}
	}

	@Test
	public void findOpensTheThreeReceivingScreens() {
		Activity find = tab(signIn(), 1);
		// Each click queues one started Intent, which is read back in click order.
		find.findViewById(R.id.alipay).performClick();
		Intent alipay = shadowOf(find).getNextStartedActivity();
		assertEquals(Receivables_Activity.class.getName(), alipay.getComponent().getClassName());
		assertEquals("ALIPAY", alipay.getStringExtra("PAY_STAR"));
		find.findViewById(R.id.weixin).performClick();
		Intent weixin = shadowOf(find).getNextStartedActivity();
		assertEquals(Receivables_Activity.class.getName(), weixin.getComponent().getClassName());
		assertEquals("WEINXINPAY", weixin.getStringExtra("PAY_STAR"));
		find.findViewById(R.id.layoutscan).performClick();
		assertEquals(Scan_Payment_Activity.class.getName(),
				shadowOf(find).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reportShowsTodayAndMonthTakings() throws Exception {
		MainActivity_xin main = signIn();
		Activity report = tab(main, 0);
		// The baseline is read only once both figures are filled, because empty text means the
		// answer has not arrived yet.
		waitUntil(() -> !text(report, R.id.today_money).isEmpty() && !text(report, R.id.month_money).isEmpty());
		BigDecimal today = new BigDecimal(text(report, R.id.today_money));
		BigDecimal month = new BigDecimal(text(report, R.id.month_money));
		pay(main, "12.34", R.id.zhifubao_pay);
		// Reopening the tab refetches the figures after the payment.
		Activity again = tab(main, 0);
		waitUntil(() -> !text(again, R.id.today_money).isEmpty() && !text(again, R.id.month_money).isEmpty());
		// BigDecimal.equals also compares scale, so "100.00" plus "12.34" must come back as
		// exactly "112.34".
		assertEquals(today.add(new BigDecimal("12.34")), new BigDecimal(text(again, R.id.today_money)));
		assertEquals(month.add(new BigDecimal("12.34")), new BigDecimal(text(again, R.id.month_money)));
	}

	@Test
	public void closingTheMainScreenFreesTheWakeLockAndStopsThePolling() throws Exception {
		// setup runs create, start and resume; the extra pause/resume cycles check that repeated
		// resumes still leave a lock that one destroy releases.
		ActivityController<MainActivity_xin> c = Robolectric.buildActivity(MainActivity_xin.class).setup();
		for (int i = 0; i < 3; i++) {
			c.pause().resume();
		}
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Reads the private Thread field tv_update by reflection, so renaming that field breaks
		// this test.
		Thread polling = ReflectionHelpers.getField(c.get(), "tv_update");
		c.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The join is capped at two seconds, so a thread that never ends fails the assertion
		// instead of hanging the run.
		polling.join(2000);
		assertFalse(polling.isAlive());
	}

	/**
	 * True only when the latest dialog's message equals soft_update_info; any other dialog, or
	 * none, gives false.
	 */
	private static boolean asking(Activity main) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && main.getString(R.string.soft_update_info).equals(String.valueOf(shadowOf(d).getMessage()));
	}

	@Test
	public void updateAsksDownloadsAndOpensTheApkOnlyForANewerVersion() {
		Application app = RuntimeEnvironment.getApplication();
		// The mutable package info lets the test set the installed versionCode.
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.versionCode = 0; // below the stand-in's serverCode 1
		MainActivity_xin main = signIn();
		waitUntil(() -> asking(main));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming starts the download, and a progress dialog replaces the question.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded APK must be 64 KiB, and the progress bar must end at 100 with the dialog
		// dismissed.
		assertEquals(64 * 1024, new File(install.getData().getPath()).length());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		assertFalse(progress.isShowing());

		// serverCode 1 is not above an installed 1: nothing is asked
		installed.versionCode = 1;
		// Runs the version check directly, with no new main screen.
		new UpdateManager(main).checkUpdate();
		long answered = System.currentTimeMillis() + 1500; // the stand-in answers within milliseconds
		waitUntil(() -> System.currentTimeMillis() > answered);
		// After the wait, the latest dialog is still the earlier progress dialog, so no question
		// was shown.
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
	}
}

/*
 * Covers the 我的 (tab 4) and 精选 (tab 3) screens: takings and points fetched after a payment, the
 * badge text and frame chosen by points, the points record refreshed by a pull gesture, the
 * featured grid opening a web page, the links on 我的, exit cancel and confirm, and the version
 * check with its download service. money, points and badge parse or reproduce what the screens
 * show. payAndOpenMine takes a baseline, pays through the cashier, then reopens 我的 to check that
 * both figures grew.
 */
package com.zbar.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zbar.lib.app.AppContext;
import com.zbar.lib.service.UpdateService;
import com.zbar.lib.yijiepay.R;

import java.io.File;
import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** 我的 and 精选: takings and points with the badge, the points record, the featured list, version update, exit. */
public class PersonalTest extends AppTestBase {

	/**
	 * Strips the 元 suffix; BigDecimal keeps the scale, so callers compare with compareTo.
	 */
	private static BigDecimal money(Activity a) {
		return new BigDecimal(text(a, R.id.money).replace("元", ""));
	}

	/**
	 * Strips the 分 suffix; parseInt throws if any other text is left.
	 */
	private static int points(Activity a) {
		return Integer.parseInt(text(a, R.id.jf).replace("分", ""));
	}

	/**
	 * The thresholds are strictly greater-than, so 100000 is still copper and 6000000 still
	 * silver, as badgeFollowsThePoints checks.
	 */
	private static String badge(int points) {
		return points > 6000000 ? "金牌收银员" : points > 100000 ? "银牌收银员" : "铜牌收银员";
	}

	/** Opens 我的, pays amount, and comes back to 我的 until the stand-in's takings and points grew by it. */
	private static Activity payAndOpenMine(MainActivity_xin main, String amount) {
		Activity me = tab(main, 4);
		// Waits for the money text before reading the baseline, since empty text means not loaded
		// yet.
		waitUntil(() -> !text(me, R.id.money).isEmpty());
		BigDecimal money = money(me).add(new BigDecimal(amount));
		// Points grow by the amount's integer part: 12.34 gives 12, and 45.60 gives the "45分" seen
		// later.
		int points = points(me) + new BigDecimal(amount).intValue();
		pay(main, amount, R.id.zhifubao_pay);
		Activity again = tab(main, 4);
		waitUntil(() -> !text(again, R.id.money).isEmpty());
		// compareTo ignores scale, so "12.3" and "12.30" count as equal.
		assertEquals(0, money(again).compareTo(money));
		assertEquals(points, points(again));
		return again;
	}

	@Test
	public void minePageShowsTakingsAndPointsOfAPayment() {
		Activity me = payAndOpenMine(signIn(), "12.34");
		assertEquals("易捷测试店", text(me, R.id.zhanghao));
		assertEquals(ACCOUNT, text(me, R.id.zh));
		assertEquals(badge(points(me)), text(me, R.id.show_pai));
	}

	@Test
	public void featuredPageShowsTheFiguresAndOpensAnEntry() {
		MainActivity_xin main = signIn();
		Activity me = payAndOpenMine(main, "3.50");
		Activity featured = tab(main, 3);
		// 精选 must show the same takings, points and badge as 我的.
		assertEquals(text(me, R.id.money), text(featured, R.id.money));
		assertEquals(text(me, R.id.jf), text(featured, R.id.jf));
		assertEquals(text(me, R.id.show_pai), text(featured, R.id.show_pai));
		assertEquals("易捷测试店", text(featured, R.id.zhanghao));

		GridView grid = (GridView) featured.findViewById(R.id.gridview);
		// The adapter is set only once the featured list arrives.
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("商户贷款", ((TextView) cell.findViewById(R.id.tv_item)).getText().toString());
		// Clicking the second cell opens Selected_Item_Activity, whose WebView loads that entry's
		// URL.
		grid.performItemClick(cell, 1, 1);
		Selected_Item_Activity page = next(featured, Selected_Item_Activity.class);
		assertEquals("http://api.example/featured/2",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void pointsRecordListsAPaymentOnPull() {
		// a finger on the screen: touch mode, where the list keeps its pull-to-refresh header on top
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity_xin main = signIn();
		Activity me = tab(main, 4);
		me.findViewById(R.id.my_jf_list).performClick();
		// Starts timing just before the record screen opens.
		long start = System.nanoTime();
		Integral_Record_Activity record = next(me, Integral_Record_Activity.class);
		ListView list = (ListView) record.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		// the record is shown without the main thread stopping for a second
		assertTrue(System.nanoTime() - start < 1_000_000_000L);
		int rows = list.getAdapter().getCount();

		pay(main, "45.60", R.id.zhifubao_pay);
		// A synthetic down at the top, a 3000-pixel move and an up form a pull gesture that
		// triggers the refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 3000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 3000, 0));
		// Exactly one more row must appear, for the payment just made.
		waitUntil(() -> list.getAdapter().getCount() == rows + 1);
		// newest first, after the pull-to-refresh header
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("其它", ((TextView) row.findViewById(R.id.pay_name)).getText().toString());
		assertEquals("45分", ((TextView) row.findViewById(R.id.jf)).getText().toString());
	}

	@Test
	public void linksOpenTheirScreensAndAConnectedPrinterIsDisconnected() {
		Activity me = tab(signIn(), 4);
		// Rows and screens pair by index; each click must start its matching screen.
		int[] rows = { R.id.xgmm, R.id.wjmm, R.id.ckrzd, R.id.zfx, R.id.ljdyj };
		Class<?>[] screens = { Change_Password_Activity.class, Forget_Password_Activity.class,
				See_Day_Bill_Activity.class, PayItems_Activity.class, PrintSettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		}
		bondPrinter();
		// Connecting directly puts the printer in state 3, so the ljdyj row now disconnects
		// instead of opening settings.
		MainActivity_xin.pl.connect(PRINTER);
		assertEquals(3, MainActivity_xin.pl.getState());
		me.findViewById(R.id.ljdyj).performClick();
		assertEquals(0, MainActivity_xin.pl.getState());
		assertEquals("未连接", text(me, R.id.print_show_name));
		assertNull(shadowOf(me).getNextStartedActivity());
	}

	@Test
	public void badgeFollowsThePoints() {
		ActivityController<Financial_Selection_Activity> c = Robolectric
				.buildActivity(Financial_Selection_Activity.class).setup();
		AppContext ac = (AppContext) c.get().getApplication();
		// Empty text counts as copper; the pairs sit on both sides of each threshold.
		String[] points = { "", "100000", "100001", "6000000", "6000001" };
		String[] badges = { "铜牌收银员", "铜牌收银员", "银牌收银员", "银牌收银员", "金牌收银员" };
		int[] frames = { R.drawable.shape_biankuang, R.drawable.shape_biankuang, R.drawable.shape_biankuang_ying,
				R.drawable.shape_biankuang_ying, R.drawable.shape_biankuang_jin };
		for (int i = 0; i < points.length; i++) {
			ac.setPay_setSelfjifen(points[i]);
			// A pause/resume makes the screen reread the points set on AppContext.
			c.pause().resume();
			TextView pai = (TextView) c.get().findViewById(R.id.show_pai);
			assertEquals(points[i], badges[i], pai.getText().toString());
			// The frame is checked through the drawable's source resource id.
			assertEquals(points[i], frames[i], shadowOf(pai.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void exitCancelKeepsTheAppConfirmEndsIt() {
		MainActivity_xin main = signIn();
		Activity featured = tab(main, 3);
		Activity me = tab(main, 4);
		me.findViewById(R.id.exit).performClick();
		Exit exit = next(me, Exit.class);
		// exitBtn1 closes only the dialog; exitBtn0 below also finishes the main screen and its
		// tabs.
		exit.findViewById(R.id.exitBtn1).performClick();
		assertTrue(exit.isFinishing());
		assertFalse(main.isFinishing());
		assertFalse(featured.isFinishing());

		me.findViewById(R.id.exit).performClick();
		exit = next(me, Exit.class);
		exit.findViewById(R.id.exitBtn0).performClick();
		assertTrue(exit.isFinishing());
		assertTrue(main.isFinishing());
		assertTrue(featured.isFinishing());
	}

	@Test
	public void sameVersionIsUpToDate() {
		// the stand-in's version record has serverCode 1, the installed versionCode
		Activity me = tab(signIn(), 4);
		// Waiting for the version text means the check has answered; with equal versions the "new"
		// mark stays hidden.
		waitUntil(() -> text(me, R.id.bbgx_tv).equals("1.0"));
		assertEquals(View.GONE, me.findViewById(R.id.tv_new).getVisibility());
		me.findViewById(R.id.bbgx).performClick();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		// No update service is started when the app is up to date.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void newerVersionIsDownloadedAndOpenedForInstall() {
		Application app = RuntimeEnvironment.getApplication();
		// Installed versionCode 0 is below the server's, so a new version is reported.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		Activity me = tab(signIn(), 4);
		waitUntil(() -> text(me, R.id.bbgx_tv).equals("发现新版本"));
		assertEquals(View.VISIBLE, me.findViewById(R.id.tv_new).getVisibility());
		me.findViewById(R.id.bbgx).performClick();
		// The click starts UpdateService with the app name and download URL as extras.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("shop-cashier.apk", start.getStringExtra("Key_App_Name"));
		assertEquals("http://shop-api.example/download/shop-cashier.apk", start.getStringExtra("Key_Down_Url"));

		// the download runs while the progress notification shows; then the notification goes and the installer opens
		Robolectric.buildService(UpdateService.class, start).create().get().onStartCommand(start, 0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification uses the notification_item layout.
		assertEquals(R.layout.notification_item, shadowOf(nm).getAllNotifications().get(0).contentView.getLayoutId());
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("shop-cashier.apk", apk.getName());
		assertEquals(64 * 1024, apk.length());
		// The notification is removed once the download ends and the installer has opened.
		assertEquals(0, shadowOf(nm).size());
	}
}

/*
 * Tests the month bill, the day bill and the bill details screens. Each test first pays fresh,
 * distinct amounts through the cashier and then finds its rows by amount, because the server keeps
 * payments from earlier tests; totals are therefore checked against a before value. The list
 * helpers build rows through the adapter's getView rather than through layout, and positions start
 * at 1 because the pull-to-refresh header is row 0. Printing is observed through the Printer log
 * lines that printed() returns.
 */
package com.zbar.lib;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.zbar.lib.bean.Zhangdanlist;
import com.zbar.lib.view.DoubleDatePickerDialog;
import com.zbar.lib.yijiepay.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The month bill, the day bill and the bill details, over payments each test makes through the cashier. */
public class BillTest extends AppTestBase {
	/**
	 * Cashier keys that choose the payment channel.
	 */
	private static final int ALIPAY = R.id.zhifubao_pay, WEIXIN = R.id.weixin_pay;

	private MainActivity_xin main;

	@Before
	public void signInNearABondedPrinter() {
		// Every test starts from a new login and has a printer bonded, but not connected.
		main = signIn();
		bondPrinter();
	}

	@Test
	public void monthBillListsThePaymentsAndTheTotal() throws Exception {
		// Measured before paying, because payments left by earlier tests stay in the total.
		BigDecimal before = money(monthBill());
		pay(main, "13.57", ALIPAY);
		pay(main, "24.68", WEIXIN);
		// Paying 1200 by WeChat stops at the state that asks the customer for a password, so this
		// order never succeeds.
		Pay_Activity waiting = scan(cashier(main, "1200", WEIXIN), frame(WEIXIN_CODE, BarcodeFormat.QR_CODE));
		waitUntil(() -> text(waiting, R.id.pay_mes_results).equals("请客户输入密码"));
		Bill_Activity bill = monthBill();
		// 13.57 + 24.68 = 38.25; the unpaid 1200 order is listed but not added.
		assertEquals(before.add(new BigDecimal("38.25")), money(bill));
		ListView list = bill.findViewById(R.id.listview);
		// Positions count the header, so they are 1 or more, or -1 when the amount is missing.
		int weixin = find(list, "24.68");
		assertEquals("支付成功", text(row(list, find(list, "13.57")), R.id.state));
		assertEquals("其它 支付成功", text(row(list, weixin), R.id.content) + " " + text(row(list, weixin), R.id.state));
		// the WeChat order still waiting for the customer's password, in the month and the day bill
		assertEquals("交易未成功", text(row(list, find(list, "1200.00")), R.id.state));
		ListView days = dayBill().findViewById(R.id.listview);
		assertEquals("下单成功等待支付", text(row(days, find(days, "1200.00")), R.id.state));

		// a row opens its own order: positions count the pull-to-refresh header
		list.performItemClick(row(list, weixin), weixin, 0);
		Intent details = shadowOf(bill).getNextStartedActivity();
		// The test expects "2" as BILL_NAME for a WeChat row.
		assertEquals("2", details.getStringExtra("BILL_NAME"));
		assertEquals(((Zhangdanlist) list.getItemAtPosition(weixin)).getId(), details.getStringExtra("BILL_ID"));
	}

	@Test
	public void typePickerSwitchesTheList() throws Exception {
		pay(main, "31.42", ALIPAY);
		pay(main, "42.31", WEIXIN);
		Bill_Activity bill = monthBill();
		ListView list = bill.findViewById(R.id.listview);
		// Indexed by picker position; null means no type filter.
		String[] types = { null, "支付宝支付", "微信支付" };
		for (int pick : new int[] { 1, 2, 0 }) {
			bill.findViewById(R.id.right_title).performClick();
			ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.blend_dialog_preview);
			waitUntil(() -> items.getCount() == 3);
			// The position is passed as both position and id.
			items.performItemClick(items.getAdapter().getView(pick, null, items), pick, pick);
			// Pick 1 must list 31.42 only, pick 2 only 42.31, and pick 0 both; this waits for the
			// reload that the pick starts.
			waitUntil(() -> (find(list, "31.42") > 0) == (pick != 2) && (find(list, "42.31") > 0) == (pick != 1));
			assertEquals(items.getItemAtPosition(pick), text(bill, R.id.right_title));
			BigDecimal paid = BigDecimal.ZERO;
			for (int p = 1; p < list.getCount(); p++) {
				Zhangdanlist item = (Zhangdanlist) list.getItemAtPosition(p);
				assertTrue(types[pick] == null || types[pick].equals(item.getType()));
				// Only rows whose result code is SUCCESS add to the expected total, so unpaid rows
				// under a filter leave it unchanged.
				paid = "SUCCESS".equals(item.getResult_code()) ? paid.add(new BigDecimal(item.getMoney())) : paid;
			}
			assertEquals(paid, money(bill));
		}
	}

	@Test
	public void pullingTheListDownReloadsIt() throws Exception {
		ListView list = monthBill().findViewById(R.id.listview);
		// Counted before paying; the list does not reload on its own, which the next assert
		// checks.
		int rows = list.getCount();
		pay(main, "7.19", ALIPAY);
		assertEquals(rows, list.getCount());
		// Events at y = 10, 310, 610 and 910: a drag of 900, which divided by RATIO 3 gives an
		// offset of 300. That must reach the header's measured height for the release to refresh.
		for (int y = 0; y <= 900; y += 300) {
			int action = y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, action, 50, 10 + y, 0));
		}
		// Release at the same place as the last move, so the final offset stays 300.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 50, 910, 0));
		waitUntil(() -> list.getCount() > rows);
		// The newest payment comes first, at position 1 just below the header.
		assertEquals(1, find(list, "7.19"));
	}

	@Test
	public void anotherMonthAndAnotherDay() throws Exception {
		pay(main, "5.31", ALIPAY);
		Bill_Activity bill = monthBill();
		ListView list = bill.findViewById(R.id.listview);
		assertTrue(find(list, "5.31") > 0);
		Calendar last = Calendar.getInstance();
		// The calendar month before the current one.
		last.add(MONTH, -1);
		bill.findViewById(R.id.set_date).performClick();
		DoubleDatePickerDialog months = (DoubleDatePickerDialog) ShadowDialog.getLatestDialog();
		((DatePicker) months.findViewById(R.id.datePickerStart)).updateDate(last.get(YEAR), last.get(MONTH), 1);
		months.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> find(list, "5.31") < 0);
		// The label shows the month from 1, while Calendar.MONTH counts from 0, hence the + 1.
		assertEquals(String.valueOf(last.get(MONTH) + 1), text(bill, R.id.month));
		assertEquals("0.00", text(bill, R.id.s_money));

		See_Day_Bill_Activity day = dayBill();
		ListView days = day.findViewById(R.id.listview);
		assertTrue(find(days, "5.31") > 0);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(DAY_OF_MONTH, -1);
		day.findViewById(R.id.but_showDate).performClick();
		// The date dialog may appear only after the main looper runs, so this waits for it.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dates.updateDate(yesterday.get(YEAR), yesterday.get(MONTH), yesterday.get(DAY_OF_MONTH));
		dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> find(days, "5.31") < 0);
		// A four-digit year, a newline, then the zero-padded month and day.
		assertEquals(String.format("%tY年\n%<tm月%<td日", yesterday), text(day, R.id.year));
		assertEquals("0.00", text(day, R.id.s_money));
	}

	@Test
	public void dayBillListsThePaymentsAndTheTotal() throws Exception {
		BigDecimal before = money(dayBill());
		pay(main, "15.73", ALIPAY);
		pay(main, "26.84", WEIXIN);
		See_Day_Bill_Activity day = dayBill();
		// 15.73 + 26.84 = 42.57, on top of the day total read before paying.
		assertEquals(before.add(new BigDecimal("42.57")), money(day));
		ListView list = day.findViewById(R.id.listview);
		View alipay = row(list, find(list, "15.73"));
		assertEquals("支付宝支付 其它 支付成功", text(alipay, R.id.pay_type) + " " + text(alipay, R.id.pay_name) + " "
				+ text(alipay, R.id.state));
		int weixin = find(list, "26.84");
		assertEquals("微信支付", text(row(list, weixin), R.id.pay_type));

		list.performItemClick(row(list, weixin), weixin, 0);
		Bill_Details_Activity details = next(day, Bill_Details_Activity.class);
		waitUntil(() -> text(details, R.id.money).equals("26.84"));
	}

	@Test
	public void dayStatementPrintsOnceThePrinterIsConnected() throws Exception {
		pay(main, "28.46", WEIXIN);
		pay(main, "17.35", ALIPAY);
		See_Day_Bill_Activity day = dayBill();
		// No printer is connected yet, so this key opens the printer settings that connectPrinter
		// expects.
		day.findViewById(R.id.right_title).performClick();
		connectPrinter(day);
		// a day bill whose answer has not come yet prints nothing
		Activity mine = tab(main, 4);
		mine.findViewById(R.id.ckrzd).performClick();
		// Cleared so printed() sees only what the early screen, and then the loaded one, print.
		ShadowLog.clear();
		// A day bill that was only created: pressing its print key before its answer arrives must
		// print nothing.
		early(mine, See_Day_Bill_Activity.class).findViewById(R.id.right_title).performClick();
		assertEquals(List.of(), printed());
		day.findViewById(R.id.right_title).performClick();

		List<String> lines = printed();
		assertEquals("对账单", lines.get(0));
		// The total line carries today's date in %tF form, four-digit year, month and day joined
		// by hyphens.
		assertEquals(String.format("总金额 :%s元 日期 :%tF", text(day, R.id.s_money), Calendar.getInstance()), lines.get(1));
		ListView list = day.findViewById(R.id.listview);
		for (String type : new String[] { "微信支付", "支付宝支付" }) {
			BigDecimal paid = BigDecimal.ZERO;
			// Per channel, the expected sum is rebuilt from the shown rows whose state text
			// matches the paid state.
			for (int p = 1; p < list.getCount(); p++) {
				View row = row(list, p);
				boolean counts = text(row, R.id.pay_type).equals(type) && text(row, R.id.state).equals("支付成功");
				paid = counts ? paid.add(new BigDecimal(text(row, R.id.pay_je))) : paid;
			}
			// Compared as whole lines, so the exact spacing and the trailing space matter.
			assertTrue(lines.contains(type + "    金额：" + paid + "元 "));
		}
		for (String money : new String[] { "17.35", "28.46" }) {
			// Each payment is printed exactly once, with its name, amount and a time of day.
			assertEquals(1, lines.stream().filter(l -> l.matches("其它   " + money + "    \\d\\d:\\d\\d:\\d\\d")).count());
		}
		// each row under its own channel's heading: the WeChat rows, then the Alipay rows
		assertEquals(List.of("微信支付", "28.46", "支付宝支付", "17.35"), lines.stream()
				.map(l -> l.startsWith("微信支付") || l.startsWith("支付宝支付") ? l.substring(0, l.indexOf(' '))
						: l.contains("28.46") ? "28.46" : l.contains("17.35") ? "17.35" : "")
				.filter(l -> !l.isEmpty()).collect(Collectors.toList()));
	}

	@Test
	public void billDetailsShowAndPrintBothReceipts() throws Exception {
		pay(main, "19.37", ALIPAY);
		pay(main, "29.48", WEIXIN);
		Bill_Activity bill = monthBill();
		Bill_Details_Activity alipay = details(bill, "19.37");
		String id = alipay.getIntent().getStringExtra("BILL_ID");
		waitUntil(() -> text(alipay, R.id.money).equals("19.37"));
		assertEquals("SUCCESS", text(alipay, R.id.trading_status));
		assertEquals("名称：其它", text(alipay, R.id.mingcheng));
		assertEquals("支付宝", text(alipay, R.id.pay_name));
		assertEquals(id, text(alipay, R.id.dingdan));

		// 连接打印机 in the menu opens the printer settings, and once connected says so
		shadowOf(alipay).clickMenuItem(R.id.scan);
		connectPrinter(alipay);
		// Once connected, the same item only shows a toast.
		shadowOf(alipay).clickMenuItem(R.id.scan);
		assertEquals("已连接打印机", ShadowToast.getTextOfLatestToast());
		ShadowLog.clear();
		alipay.findViewById(R.id.pay_dy).performClick();
		alipay.findViewById(R.id.pay_sh_dy).performClick();
		// Each of the two keys prints the order line once, so the count is 2.
		assertEquals(2, count("ZFB" + id));
		assertEquals(2, count("     RMB:19.37"));

		// before the order query has answered, the receipt keys print nothing
		ListView list = bill.findViewById(R.id.listview);
		// Screens created before their order query answers, for both rows; their keys must print
		// nothing.
		for (String money : new String[] { "19.37", "29.48" }) {
			list.performItemClick(row(list, find(list, money)), find(list, money), 0);
			Bill_Details_Activity early = early(bill, Bill_Details_Activity.class);
			early.findViewById(R.id.pay_dy).performClick();
			early.findViewById(R.id.pay_sh_dy).performClick();
		}
		// Only 29.48 is checked, because lines for 19.37 were already printed above.
		assertEquals(0, count("     RMB:29.48"));

		Bill_Details_Activity weixin = details(bill, "29.48");
		waitUntil(() -> text(weixin, R.id.money).equals("29.48"));
		assertEquals("微信", text(weixin, R.id.pay_name));
		// The WeChat order number is shown as WX followed by the bill id, while the Alipay one
		// shows the id alone.
		assertEquals("WX" + weixin.getIntent().getStringExtra("BILL_ID"), text(weixin, R.id.dingdan));
		weixin.findViewById(R.id.pay_dy).performClick();
		weixin.findViewById(R.id.pay_sh_dy).performClick();
		assertEquals(2, count("     RMB:29.48"));

		// 断开打印机: the receipt keys open the printer settings again
		shadowOf(weixin).clickMenuItem(R.id.disconnect);
		weixin.findViewById(R.id.pay_dy).performClick();
		next(weixin, PrintSettingActivity.class);
	}

	private Bill_Activity monthBill() {
		// The month bill opens from tab 2's xxzd key.
		return open(2, R.id.xxzd, Bill_Activity.class);
	}

	private See_Day_Bill_Activity dayBill() {
		// The day bill opens from tab 4's ckrzd key.
		return open(4, R.id.ckrzd, See_Day_Bill_Activity.class);
	}

	/** Presses key on the main screen's tab and waits, less than a second, for the bill it opens to show its total. */
	private <T extends Activity> T open(int tab, int key, Class<T> cls) {
		Activity from = tab(main, tab);
		from.findViewById(key).performClick();
		// Timing starts before the bill is built, so the limit covers creation and the wait for
		// its total.
		long start = System.nanoTime();
		T bill = next(from, cls);
		// The total text stays empty until the answer to the bill's request is shown.
		waitUntil(() -> !text(bill, R.id.s_money).isEmpty());
		// the answer is shown without the main thread stopping for a second
		assertTrue(System.nanoTime() - start < 1_000_000_000L);
		return bill;
	}

	/** The screen that {@code from} started, created only: the main thread has not yet run the answer to its request. */
	private static <T extends Activity> T early(Activity from, Class<T> cls) {
		// Takes the intent off the queue and only creates the screen; the main looper is not
		// idled, so the answer to its request has not run.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).create().get();
	}

	private static Bill_Details_Activity details(Bill_Activity bill, String money) {
		ListView list = bill.findViewById(R.id.listview);
		int p = find(list, money);
		list.performItemClick(row(list, p), p, 0);
		return next(bill, Bill_Details_Activity.class);
	}

	/** The first position (the header row is 0) of a month row showing "¥ money" or a day row showing money, else -1. */
	private static int find(ListView list, String money) {
		for (int p = 1; p < list.getCount(); p++) {
			View row = row(list, p);
			// Month rows have no pay_je view and show the amount in money with a "¥ " prefix; day
			// rows show it plainly in pay_je.
			if (row.findViewById(R.id.pay_je) == null ? text(row, R.id.money).equals("¥ " + money)
					: text(row, R.id.pay_je).equals(money)) {
				return p;
			}
		}
		return -1;
	}

	private static View row(ListView list, int position) {
		// The adapter builds a fresh row, whatever the list's scroll position.
		return list.getAdapter().getView(position, null, list);
	}

	private static long count(String line) {
		// Counts printed lines equal to the text as a whole.
		return printed().stream().filter(line::equals).count();
	}

	private static BigDecimal money(Activity a) {
		// new BigDecimal throws NumberFormatException if the total text is not a number.
		return new BigDecimal(text(a, R.id.s_money));
	}
}

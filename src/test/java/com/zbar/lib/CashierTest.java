/*
 * Drives the cashier tab (tab 2 of the signed-in main screen) through its keypad, payment-channel
 * keys and charge-item grid, and checks the extras of each Intent it starts toward
 * CaptureActivity. The helpers keys, shown, started and grid all read the shared cashier field, so
 * every test assigns it before calling them. signIn, tab, next and waitUntil come from
 * AppTestBase. The last two tests check that the cashier activity registers a receiver for
 * "Custom_Charge_Item_Fragment" and drops it on close, and that adding or deleting an item on the
 * items screen shows up in the cashier's grid.
 */
package com.zbar.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zbar.lib.yijiepay.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CashierTest extends AppTestBase {

	private Activity cashier;

	/**
	 * Clicks each id in the given order, so one, two, point, five types "12.5"; cashier must
	 * already be set or findViewById throws a NullPointerException.
	 */
	private void keys(int... ids) {
		for (int id : ids) {
			cashier.findViewById(id).performClick();
		}
	}

	private String shown() {
		return ((EditText) cashier.findViewById(R.id.pay_keyboard_show)).getText().toString();
	}

	/**
	 * Each call takes one Intent off the shadow's queue, so two channel clicks need two calls; if
	 * nothing was started, the null Intent throws on getComponent.
	 */
	private Intent started() {
		Intent intent = shadowOf(cashier).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Builds a fresh view for each adapter position and reads its online_tv label, giving the item
	 * names in adapter order without depending on which grid children are laid out.
	 */
	private static String[] grid(Activity cashier) {
		GridView grid = (GridView) cashier.findViewById(R.id.gridView_all);
		String[] names = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.online_tv)).getText()
					.toString();
		}
		return names;
	}

	@Test
	public void amountAndChannelOpenTheScanner() {
		cashier = tab(signIn(), 2);
		// Alipay sends the amount exactly as typed, unpadded: "12.5", not "12.50".
		keys(R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_point, R.id.pay_keyboard_five,
				R.id.zhifubao_pay);
		Intent alipay = started();
		assertEquals("ALIPAY", alipay.getStringExtra("PAY_STAR"));
		// With no grid item picked, the payment carries the default name and id "0".
		assertEquals("其它", alipay.getStringExtra("PAY_NAME"));
		assertEquals("0", alipay.getStringExtra("PAY_NAME_id"));
		assertEquals("12.5", alipay.getStringExtra("PAY_MONEY"));
		assertEquals("", shown());

		// a picked charge item names the payment
		GridView grid = (GridView) cashier.findViewById(R.id.gridView_all);
		// Position 1 is the second of the four default items listed in
		// chargeItemsAddDeleteRefreshTheGrid.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		// The display was cleared by the previous payment, so a single eight sends "8".
		keys(R.id.pay_keyboard_eight, R.id.weixin_pay);
		Intent weixin = started();
		assertEquals("WEINXINPAY", weixin.getStringExtra("PAY_STAR"));
		assertEquals("门诊费", weixin.getStringExtra("PAY_NAME"));
		assertEquals("8", weixin.getStringExtra("PAY_MONEY"));
	}

	@Test
	public void keypadRules() {
		cashier = tab(signIn(), 2);
		// A channel key with an empty entry only shows a toast and starts nothing.
		keys(R.id.zhifubao_pay);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cashier).getNextStartedActivity());

		// Leading zeros collapse, so 00, 00 and 0 still show "0".
		keys(R.id.pay_keyboard_zero_zero, R.id.pay_keyboard_zero_zero, R.id.pay_keyboard_zero);
		assertEquals("0", shown());
		// The second point is ignored, and the appended 00 is cut back to two decimals: "0.3" plus
		// "00" shows "0.30".
		keys(R.id.pay_keyboard_point, R.id.pay_keyboard_three, R.id.pay_keyboard_point, R.id.pay_keyboard_zero_zero);
		assertEquals("0.30", shown());
		// Each delete removes one character, so "0.30" becomes "0.".
		keys(R.id.pay_keyboard_del, R.id.pay_keyboard_del);
		assertEquals("0.", shown());
		// After the entry is deleted down, a point still shows "0." rather than a bare ".".
		keys(R.id.pay_keyboard_del, R.id.pay_keyboard_del, R.id.pay_keyboard_point);
		assertEquals("0.", shown());

		// the field keeps two decimals, = rounds the whole entry to cents and sends it by WeChat
		keys(R.id.tv_img_sc, R.id.pay_keyboard_three, R.id.pay_keyboard_point, R.id.pay_keyboard_four,
				R.id.pay_keyboard_five, R.id.pay_keyboard_sex);
		// The 6 is refused because two decimals are already typed.
		assertEquals("3.45", shown());
		keys(R.id.pay_keyboard_dy);
		Intent intent = started();
		assertEquals("WEINXINPAY", intent.getStringExtra("PAY_STAR"));
		assertEquals("3.46", intent.getStringExtra("PAY_MONEY"));

		// The entry starts over after the previous send, and this key pads the amount to two
		// decimals ("7.00"), unlike the channel keys.
		keys(R.id.pay_keyboard_seven, R.id.dy);
		assertEquals("7.00", started().getStringExtra("PAY_MONEY"));
	}

	@Test
	public void closingTheCashierDropsItsItemsReceiver() {
		signIn();
		// Other screens opened by signIn may hold receivers with this action, so the test compares
		// against a baseline count.
		int before = itemReceivers();
		ActivityController<Payment_Items_Activity> c = Robolectric.buildActivity(Payment_Items_Activity.class).setup();
		assertEquals(before + 1, itemReceivers());
		// One of these teardown steps must unregister the receiver, or the count stays one above
		// the baseline.
		c.pause().stop().destroy();
		assertEquals(before, itemReceivers());
	}

	/**
	 * Counts the application's registered receivers whose filter carries the charge-item action.
	 */
	private static int itemReceivers() {
		return (int) shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction("Custom_Charge_Item_Fragment")).count();
	}

	@Test
	public void chargeItemsAddDeleteRefreshTheGrid() {
		MainActivity_xin main = signIn();
		cashier = tab(main, 2);
		assertEquals("[挂号费, 门诊费, 服务费, 其它]", Arrays.toString(grid(cashier)));

		Activity personal = tab(main, 4);
		personal.findViewById(R.id.zfx).performClick();
		PayItems_Activity items = next(personal, PayItems_Activity.class);
		ListView list = (ListView) items.findViewById(R.id.list);
		EditText et = (EditText) items.findViewById(R.id.et);

		// A blank name is refused with a toast, and the list keeps its four rows.
		items.findViewById(R.id.but).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(4, list.getAdapter().getCount());

		et.setText("打印费");
		items.findViewById(R.id.but).performClick();
		// The grid is refreshed asynchronously, so the test polls; the new item is appended at the
		// end.
		waitUntil(() -> grid(cashier).length == 5);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("打印费", grid(cashier)[4]);

		// Clicking row 0 deletes its item, and the remaining items keep their order.
		list.performItemClick(null, 0, 0);
		waitUntil(() -> grid(cashier).length == 4);
		assertEquals("[门诊费, 服务费, 其它, 打印费]", Arrays.toString(grid(cashier)));
		assertEquals(4, list.getAdapter().getCount());
	}
}

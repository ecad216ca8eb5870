/*
 * Checks the app-core helpers directly under Robolectric, without signing in: MyUtil's text check
 * and two-decimal input filter, JsonUtil's parsing into the Zhangdan bill bean, the Utilities
 * cache cipher round trip, and AppContext's login persistence. Each test stands alone. The last
 * test writes the login to storage and reads it back through a second application object attached
 * to the same base context, which is how a restart is reproduced.
 */
package com.zbar.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.zbar.lib.app.AppContext;
import com.zbar.lib.bean.User;
import com.zbar.lib.bean.Zhangdan;
import com.zbar.lib.tools.JsonUtil;
import com.zbar.lib.tools.MyUtil;
import com.zbar.lib.tools.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The app core's rules that every screen leans on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void isNotEmptyIsTrueWhenTheTextHasContent() {
		assertTrue(MyUtil.isNotEmpty("其它"));
		// Empty text and null both count as empty.
		assertFalse(MyUtil.isNotEmpty(""));
		assertFalse(MyUtil.isNotEmpty(null));
	}

	@Test
	public void setPricePointKeepsAtMostTwoDecimals() {
		EditText amount = new EditText(RuntimeEnvironment.getApplication());
		// The filter is installed on this field only and applies to every later setText and
		// append.
		MyUtil.setPricePoint(amount);
		amount.setText("12.345");
		// The extra digit is cut, not rounded: rounding would give "12.35".
		assertEquals("12.34", amount.getText().toString());
		amount.append("6");
		// Appending is refused once two decimals are present.
		assertEquals("12.34", amount.getText().toString());
		amount.setText("1.5");
		assertEquals("1.5", amount.getText().toString());
		amount.setText("1234");
		// Whole numbers have no digit limit.
		assertEquals("1234", amount.getText().toString());
	}

	@Test
	public void json2BeanMapsTheKeysAndGivesNullForBadText() {
		TypeToken<Zhangdan> type = new TypeToken<Zhangdan>() {};
		// Text that is not JSON and truncated JSON both yield null instead of throwing.
		assertNull(JsonUtil.json2Bean("访问路径出错", type));
		assertNull(JsonUtil.json2Bean("{\"list\":[", type));
		// The capitalised key "Money" maps to getMoney, and the nested "list" array becomes the
		// bean's item list.
		Zhangdan bill = JsonUtil.json2Bean(
				"{\"Money\":\"0.01\",\"list\":[{\"id\":\"7\",\"type\":\"微信支付\",\"status\":\"1\"}]}", type);
		assertEquals("0.01", bill.getMoney());
		assertEquals("7", bill.getList().get(0).getId());
		assertEquals("微信支付", bill.getList().get(0).getType());
	}

	@Test
	public void cacheTextComesBackFromItsEncryption() {
		// The round trip must also hold for non-ASCII text and spaces.
		assertEquals("总账单 支付宝", Utilities.decryptionCache(Utilities.encryptionCache("总账单 支付宝")));
		// ASCII text encrypts as it always did: reversed
		assertEquals("}1:\"a\"{", Utilities.encryptionCache("{\"a\":1}"));
	}

	@Test
	public void signInIsReadBackByANewAppContext() {
		User user = new User();
		user.setName("shop01");
		user.setDw_name("易捷测试店");
		user.setShop_id("8");
		user.setZileiid("3");
		((AppContext) RuntimeEnvironment.getApplication()).saveLoginInfo(user);

		// A restart: a new application object on the same storage.
		AppContext restarted = new AppContext();
		// Application.attach is called reflectively with the live base context, so the new object
		// reads the same preferences storage; without it, the getters would have no context to
		// read from.
		ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		assertEquals("shop01", restarted.getLoginName());
		assertEquals("易捷测试店", restarted.getDW_name());
		assertEquals("8", restarted.getShop_id());
		assertEquals("3", restarted.getZileiid());
		// The cashier state is not kept: it starts over with the free-amount QR code.
		assertEquals("0", restarted.getPay_setMoney_state());
		assertEquals("", restarted.getPay_Name());
	}
}

/*
 * Covers signing in, resetting and changing the password, and sending the apply form against the
 * HTTP server the app calls. Each asynchronous answer is awaited with waitUntil and judged by
 * toasts, started activities and whether the screen is finishing. The server keeps a changed
 * password in memory, so every test that changes it restores PASSWORD in a finally block; later
 * tests sign in with PASSWORD. sendCode reads the reset code from captured System.out, which works
 * only while the server runs in the same JVM as the test.
 */
package com.zbar.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zbar.lib.app.AppContext;
import com.zbar.lib.net.DataRequest;
import com.zbar.lib.net.DataRequestListener;
import com.zbar.lib.yijiepay.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in, forgotten password, change password, apply for the service, consulting service. */
public class SignInTest extends AppTestBase {
	/**
	 * EMAIL must match the seeded shop's e-mail, which the server compares ignoring case.
	 * NEW_PASSWORD must differ from PASSWORD, or the checks that the old one is refused would
	 * prove nothing.
	 */
	private static final String EMAIL = "shop01@example.com", NEW_PASSWORD = "654321";

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits until a toast with this text has been shown. */
	private static void toast(String text) {
		// showedToast looks at every toast shown so far, not only the latest, so a later toast
		// does not hide the awaited one.
		waitUntil(() -> ShadowToast.showedToast(text));
	}

	/** A login that the app refuses with this toast: nothing is started. */
	private static void refused(String org, String account, String password, String toast) {
		LoginActivity login = login(org, account, password);
		// The toast is awaited first, so the answer has arrived before the test checks that
		// nothing started; checking earlier could pass only because no answer had come yet.
		toast(toast);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Waits until this login opens the main screen. */
	private static void opensMain(LoginActivity login) {
		// peek leaves the intent in place for the following get to read and consume; the wait
		// covers the network round trip.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity_xin.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens 忘记密码 from the login screen and has the code sent (the countdown starts); code[0] = what the stand-in printed. */
	private static Forget_Password_Activity sendCode(String[] code) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.wjmm).performClick();
		Forget_Password_Activity f = next(login, Forget_Password_Activity.class);
		set(f, R.id.register_name, ACCOUNT);
		set(f, R.id.register_email, EMAIL);
		// System.out is swapped for a buffer only while the send request runs. It is restored in
		// finally, so a failed wait does not leave the test's output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			f.findViewById(R.id.fs).performClick();
			// The wait ends once ll becomes visible; the countdown text is checked right after.
			waitUntil(() -> f.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		} finally {
			System.setOut(out);
		}
		// Accepting 60 or 59 allows for one countdown tick having passed; while the countdown runs
		// the button is not clickable, so a second send is blocked.
		assertTrue(text(f, R.id.fs).matches("(60|59)秒"));
		assertFalse(f.findViewById(R.id.fs).isClickable());
		// Pattern.quote makes the e-mail's dot literal. The group takes the first run of 4 to 8
		// digits after the address in the log, e.g. 042517 for a six-digit code. The assertion
		// message is the whole log, for diagnosis.
		Matcher m = Pattern.compile(Pattern.quote(EMAIL) + "\\D*(\\d{4,8})").matcher(log.toString());
		assertTrue(log.toString(), m.find());
		// Passed out through the one-element array because the method already returns the
		// activity.
		code[0] = m.group(1);
		return f;
	}

	/** Resets the password through 忘记密码; the screen goes back to LoginActivity. */
	private static void forgotPassword(String password) {
		String[] code = new String[1];
		Forget_Password_Activity f = sendCode(code);
		set(f, R.id.register_yzm, code[0]);
		set(f, R.id.xdmm, password);
		f.findViewById(R.id.yz).performClick();
		// Success shows as a started activity, which next then requires to be LoginActivity.
		waitUntil(() -> shadowOf(f).peekNextStartedActivity() != null);
		next(f, LoginActivity.class);
	}

	/** Changes the password on 修改密码 (as the 我的 tab opens it); returns the screen. */
	private static Change_Password_Activity changePassword(String old, String password, String again) {
		Change_Password_Activity c = Robolectric.buildActivity(Change_Password_Activity.class).setup().get();
		set(c, R.id.ysmm, old);
		set(c, R.id.xmm, password);
		set(c, R.id.qrmm, again);
		// Returns right after the click, before the server answers; callers wait on isFinishing or
		// a toast.
		c.findViewById(R.id.ggmm).performClick();
		return c;
	}

	@Test
	public void signInSavesTheShopAndRemembersOrgCodeAndAccount() {
		MainActivity_xin main = signIn();
		AppContext ac = (AppContext) main.getApplication();
		assertEquals("8", ac.getShop_id());
		assertEquals("3", ac.getZileiid());
		assertEquals("易捷测试店", ac.getDW_name());
		assertEquals(ACCOUNT, ac.getLoginName());
		// A second LoginActivity shows what was saved: org code and account are filled in, the
		// password field is empty.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(ORG_CODE, text(again, R.id.jg));
		assertEquals(ACCOUNT, text(again, R.id.login_name));
		assertEquals("", text(again, R.id.login_password));
		// the password is not kept on the device
		assertFalse(again.getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE).contains("password"));
	}

	@Test
	public void signInRefusals() {
		// refused waits for each toast, so it serves both for checks made in the app and for
		// checks that need the server's answer.
		refused("", ACCOUNT, PASSWORD, "机构代码不能为空");
		refused(ORG_CODE, "", PASSWORD, "账号不能为空");
		refused("yy20159", ACCOUNT, PASSWORD, "请输入正确机构代码");
		refused(ORG_CODE, ACCOUNT, "wrong", "账号或密码错误");
	}

	@Test
	public void forgottenPasswordSetsANewOne() {
		forgotPassword(NEW_PASSWORD);
		// finally resets PASSWORD through the same flow, with a new code, even when signing in
		// with the new password fails.
		try {
			opensMain(login(ORG_CODE, ACCOUNT, NEW_PASSWORD));
		} finally {
			forgotPassword(PASSWORD);
		}
	}

	@Test
	public void forgottenPasswordChecks() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.wjmm).performClick();
		Forget_Password_Activity f = next(login, Forget_Password_Activity.class);
		// With every field empty, the first complaint is the account.
		f.findViewById(R.id.fs).performClick();
		assertEquals("账户不能为空", ShadowToast.getTextOfLatestToast());
		set(f, R.id.register_name, ACCOUNT);
		set(f, R.id.register_email, "shop01@");
		// The toasts are read right after each click without waiting, so these e-mail and field
		// checks happen in the app.
		f.findViewById(R.id.fs).performClick();
		assertEquals("请输入正确邮箱", ShadowToast.getTextOfLatestToast());

		String[] code = new String[1];
		// f is replaced by a new screen from sendCode, where a real code has been sent.
		f = sendCode(code);
		f.findViewById(R.id.yz).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		set(f, R.id.register_yzm, code[0]);
		f.findViewById(R.id.yz).performClick();
		assertEquals("请输入新的密码", ShadowToast.getTextOfLatestToast());
		// a wrong code is refused by the server: the new password is cleared, nothing opens
		set(f, R.id.register_yzm, code[0] + "9");
		set(f, R.id.xdmm, NEW_PASSWORD);
		f.findViewById(R.id.yz).performClick();
		toast("验证码错误");
		assertEquals("", text(f, R.id.xdmm));
		assertNull(shadowOf(f).getNextStartedActivity());
	}

	@Test
	public void changedPasswordSignsInAndTheOldOneNoLonger() {
		signIn();
		Change_Password_Activity c = changePassword(PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
		// The screen finishing is the sign that the server accepted the change.
		waitUntil(c::isFinishing);
		try {
			opensMain(login(ORG_CODE, ACCOUNT, NEW_PASSWORD));
			refused(ORG_CODE, ACCOUNT, PASSWORD, "账号或密码错误");
		} finally {
			// Restores PASSWORD even if the checks above fail; this relies on the sign-in from the
			// start of the test still being in effect.
			Change_Password_Activity back = changePassword(NEW_PASSWORD, PASSWORD, PASSWORD);
			waitUntil(back::isFinishing);
		}
	}

	@Test
	public void changePasswordChecks() {
		signIn();
		// A mismatched confirmation is caught in the app: the toast comes at once and all three
		// fields are cleared.
		Change_Password_Activity c = changePassword(PASSWORD, NEW_PASSWORD, "654320");
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(c, R.id.ysmm) + text(c, R.id.xmm) + text(c, R.id.qrmm));
		// a wrong old password is refused by the server and the screen stays
		Change_Password_Activity wrong = changePassword("wrong", NEW_PASSWORD, NEW_PASSWORD);
		toast("原密码错误");
		assertFalse(wrong.isFinishing());
		// Neither attempt may have changed the password, so NEW_PASSWORD is still refused.
		refused(ORG_CODE, ACCOUNT, NEW_PASSWORD, "账号或密码错误");
	}

	/** The network layer under every form: a failed answer or an unreachable server reaches the listener. */
	@Test
	public void requestsReportFailuresAndFreeTheirConnections() {
		List<String> fails = new ArrayList<>();
		// Both callbacks append to fails, so a wrong success also shows up in the list comparison.
		DataRequestListener listener = new DataRequestListener() {
			public void responseSuccess(int status, int requestCode, String result, String cacheUrl) {
				fails.add("success " + status);
			}

			public void responseFail(int status, int requestCode, String result) {
				fails.add(status + " " + result);
			}
		};
		Context app = RuntimeEnvironment.getApplication();
		// more 404s than the client keeps connections for one host: each is still answered
		for (int i = 1; i <= 3; i++) {
			// Each 404 is awaited before the next request is sent, and the count checked after
			// each, so a request stuck waiting for a free connection times out here. DataRequest
			// reports a 404 as status 404 with 访问路径出错.
			DataRequest.create(app).setUrl("http://shop.example/Api/Shop/none").setMethod("post")
					.setCallback(listener).excute();
			int n = i;
			waitUntil(() -> fails.size() == n);
		}
		assertEquals(List.of("404 访问路径出错", "404 访问路径出错", "404 访问路径出错"), fails);
		// nothing listens on this port: the connection is refused
		DataRequest.create(app).setUrl("http://shop.example:1/Api/Shop/login").setMethod("post")
				.setCallback(listener).excute();
		// A refused connection reaches responseFail with status 0; only the status is checked,
		// since the message comes from the network stack. The assertion message shows the full
		// entry.
		waitUntil(() -> fails.size() == 4);
		assertTrue(fails.get(3), fails.get(3).startsWith("0 "));
	}

	@Test
	public void applySendsTheForm() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.user_register).performClick();
		Immediate_Handling_Activity a = next(login, Immediate_Handling_Activity.class);
		set(a, R.id.et_name, "张三");
		set(a, R.id.et_danwei, "张三小店");
		set(a, R.id.et_dizhi, "人民路1号");
		set(a, R.id.et_tel, "13800000000");
		// With all four fields filled, submitting finishes the screen once the server answers, and
		// the success toast is the latest.
		a.findViewById(R.id.tijiao).performClick();
		waitUntil(a::isFinishing);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applyNeedsNameCompanyAddressAndPhone() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.user_register).performClick();
		Immediate_Handling_Activity a = next(login, Immediate_Handling_Activity.class);
		int[] ids = { R.id.et_name, R.id.et_danwei, R.id.et_dizhi, R.id.et_tel };
		String[] toasts = { "姓名不能为空", "单位不能为空", "地址不能为空", "电话不能为空" };
		// Each click must name the first field still empty, in the order of ids; filling it lets
		// the next click name the next one. The last field is filled but never submitted, so
		// nothing is sent and the screen stays.
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(R.id.tijiao).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			set(a, ids[i], "x");
		}
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void consultingServiceCalls() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.consulting_service).performClick();
		Intent call = shadowOf(login).getNextStartedActivity();
		assertNotNull(call);
		// The button must start a direct ACTION_CALL with a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}

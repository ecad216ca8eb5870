package com.zbar.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.ShopServer;
import com.zbar.lib.yijiepay.R;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the backend stand-in and drives the app from its launcher, as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The shop that stubs/shop.json seeds. */
	protected static final String ORG_CODE = "yy20158", ACCOUNT = "shop01", PASSWORD = "123456";

	@BeforeClass
	public static void startServer() {
		ShopServer.startOnce();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads talk to the stand-in. */
	protected static void waitUntil(BooleanSupplier condition) {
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Fills the login form and presses the login button. */
	protected static LoginActivity login(String org, String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.jg)).setText(org);
		((EditText) login.findViewById(R.id.login_name)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.user_login).performClick();
		return login;
	}

	/** Signs in as the seeded shop and returns the main screen that opens. */
	protected static MainActivity_xin signIn() {
		LoginActivity login = login(ORG_CODE, ACCOUNT, PASSWORD);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity_xin.class);
	}
}

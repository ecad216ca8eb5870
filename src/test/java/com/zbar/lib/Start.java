/*
 * Launches LoginActivity under Robolectric and prints every visible text view in its window,
 * recursing depth first through view groups. A view that is not VISIBLE is skipped with all its
 * children. Each line shows the view's class and its text, or its hint in brackets when the text
 * is empty.
 */
package com.zbar.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: brings up the backend stand-in, launches the launcher activity and prints what its screen shows. */
public class Start extends AppTestBase {
	@Test
	public void start() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("== " + login.getClass().getSimpleName());
		print(login.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String hint = t.getHint() == null ? "" : t.getHint().toString();
			if (t.getText().length() > 0 || !hint.isEmpty()) {
				System.out.println(t.getClass().getSimpleName() + ": " + (t.getText().length() > 0 ? t.getText() : "[" + hint + "]"));
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}

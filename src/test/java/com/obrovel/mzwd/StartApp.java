/*
 * Walks the app's first-run path under Robolectric and prints what each screen shows. Main is
 * built first, and each following screen is built from the activity the previous one started,
 * through next. The test signs in with QQ, picks two profile values from list dialogs, confirms,
 * and leaves the first-use screen. show must run on each screen after it is built, so that queued
 * main-looper work and network replies land before its views are read.
 */
package com.obrovel.mzwd;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (README): starts the stand-in server, opens Main under Robolectric and follows the app
 * to the next screens, doing only the host's part (starting the activities the app asks for, a person's
 * taps), and prints what each screen shows.
 */
public class StartApp extends ServerTestCase {

	@Test
	public void start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		show(main);
		Welcome welcome = next(main, Welcome.class);
		show(welcome);
		welcome.findViewById(R.id.login_view_qq).performClick();// QQ sign-in, a new user
		SetInformation set = next(welcome, SetInformation.class);
		show(set);
		pick(set, R.id.age, 3);
		pick(set, R.id.pifu, 2);
		set.findViewById(R.id.set_queding).performClick();
		FirstLoginActivity first = next(set, FirstLoginActivity.class);
		show(first);
		first.findViewById(R.id.start_use).performClick();
		show(next(first, MainActivity.class));
	}

	private static void pick(Activity activity, int viewId, int item) {
		// The tap must open a list dialog first: clickOnItem then picks the zero-based item from
		// the most recently shown alert dialog.
		activity.findViewById(viewId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Lets the screen's requests come back, then prints its name and the texts it shows. */
	private static void show(Activity activity) {
		// Ten rounds, each advancing the main looper by 100 ms and sleeping 50 ms, give background
		// threads about half a second of real time to post their replies, which the next idle
		// round then runs.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		// Printed as the class name followed by one indented line per non-empty text, in
		// depth-first tree order.
		System.out.println("== " + activity.getClass().getSimpleName() + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {// hidden, or off the screen
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

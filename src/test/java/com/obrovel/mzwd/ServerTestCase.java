/*
 * Base of every server-backed test. Before each test it starts a MobileServer on a free local
 * port, sets the "mzwd.server" property to that address and clears the static session state left
 * by earlier tests; after the test it stops the server. The server replies on its own threads
 * while the app's callbacks run on Robolectric's main looper, so the helpers advance that looper
 * in small steps until a condition, a toast or a started activity appears.
 */
package com.obrovel.mzwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.hers.android.constant.utils.HttpUtil;

import com.obrovel.mzwd.entity.User;
import com.obrovel.mzwd.util.MZApplictation;

import stubserver.MobileServer;

/** Runs each test against a fresh stand-in server that the app's HTTP library is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected MobileServer server;

	@Before
	public void startServer() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed before the server binds,
		// so the port is free again.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = MobileServer.start(port);
		System.setProperty("mzwd.server", "http://127.0.0.1:" + port);
		// Cookies and the static Login fields outlive a test in the same JVM, so they are cleared
		// and every test starts signed out.
		HttpUtil.COOKIES.getCookieStore().removeAll();
		Login.user = null;
		Login.mZAccount = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, its clock going on, until the condition holds while the app's requests are answered. */
	protected static void waitFor(BooleanSupplier condition) {
		// Worked: the deadline is 10 seconds of wall time; each round advances the looper clock
		// 100 ms and sleeps 20 ms so replies on other threads can arrive.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle runs tasks already posted, such as UI updates that follow the reply that
		// met the condition.
		ShadowLooper.idleMainLooper();
	}

	protected static String waitForToast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast is the given text, so that an older toast does not answer for it. */
	protected static void waitForToast(String text) {
		try {
			waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// On a time-out this reports the expected text next to the latest toast before the
			// original error is rethrown.
			assertEquals(text, ShadowToast.getTextOfLatestToast());
			throw e;
		}
	}

	/** Waits for the activity to start another one, and starts that one as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails if the started activity has a different class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Data rows of a list, its headers and footers left out. */
	protected static int rows(ListView list) {
		// A list that has no adapter yet counts as 0 rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of data row i (from 0), as the list would show it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** Asks a paged list for its next page offline, which the app refuses with its toast; returns its footer. */
	protected static View loadMoreOffline(ListView list) {
		// The footer is the adapter's last item.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The network flag is off only around this tap and is restored before returning.
		MZApplictation.netWork = false;
		footer.performClick();
		waitForToast("网络不给力！");
		MZApplictation.netWork = true;
		return footer;
	}

	/** Asks a paged list for its next page offline, then online. */
	protected static void loadMoreOfflineThenOnline(ListView list) {
		loadMoreOffline(list).performClick();
	}

	/** Signs in as the QQ user of the given openid, as the login screens do, and returns the reply. */
	protected static JSONObject signIn(String openid, String nickname) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "qq");
		params.put("openid", openid);
		params.put("nickname", nickname);
		params.put("token", "token");
		// The token expires one hour ahead: 3600000 ms after now.
		params.put("expired", Long.toString(System.currentTimeMillis() + 3600000));
		JSONObject reply = new JSONObject(HttpUtil.get("http://qa.example/mobile/login", params, null));
		// The status is compared as the string "0".
		assertEquals("0", reply.getString("status"));
		// Setting Login.user lets screens built afterwards see a signed-in user.
		Login.user = new User(reply);
		assertNotNull(Login.user.getUid());
		return reply;
	}
}

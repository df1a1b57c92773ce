package com.lanvora.shouji.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.activitys.LoginActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.activitys.loading.LoadingActivity;
import com.lanvora.shouji.student.activitys.loading.TipsActivity;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as its host does: the launcher activity first, then each activity the app starts, built
 * from the very intent the app sent. Waits let the app's own timers and network threads run while the
 * main looper delivers their callbacks.
 */
public final class AppRunner {
	private AppRunner() {
	}

	/** Idles the main looper until the condition holds, or fails after the given time. */
	public static void waitUntil(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app starts, waited for. */
	public static Intent nextStarted(long millis) {
		Intent[] next = new Intent[1];
		waitUntil("an activity to start", millis, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates, starts and resumes the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app from its launcher and follows it to the screen after the splash. */
	public static Activity launch() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		return open(nextStarted(6000));
	}

	/** Starts the app and follows it past the first-run tips (shown once) to its main screen. */
	public static Activity launchMain() {
		Activity first = launch();
		return first instanceof TipsActivity ? launch() : first;
	}

	/** Logs in on the app's phone login screen, as a user types it, and waits for the login to land. */
	public static void login(String tel, String password) {
		LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.et_phone_num)).setText(tel);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil("the login", 5000, login::isFinishing);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The texts a user reads in a view and the shown views inside it, each in brackets, in layout order. */
	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder(v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The texts of a list's row at a position (header rows counted), as its adapter draws it. */
	public static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** Pulls a pull-to-refresh list as a finger does: the list scrolled to that end, then dragged on past it. */
	public static void pull(PullToRefreshListView view, boolean fromEnd) {
		view.getRefreshableView().scrollListBy(fromEnd ? 100000 : -100000);
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, step = fromEnd ? -60 : 60;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x, y + step * 10, 0));
	}

	/**
	 * Ends, after each test, what its app left running: the requests still queued are cancelled and the queue
	 * stops, so no late answer lands in the next test's screens.
	 */
	public static TestRule quiet() {
		return new ExternalResource() {
			@Override
			protected void after() {
				StudentApplication app = StudentApplication.getInstance();
				if (app != null && app.mRequestQueue != null) {
					app.mRequestQueue.cancelAll(request -> true);
					app.mRequestQueue.stop();
				}
			}
		};
	}
}

package jp.zalrevan.calculator.calzo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.zalrevan.calculator.calzo.main.CalcBodyActivity;
import jp.zalrevan.calculator.calzo.provider.CalzoDBAccessor;

/**
 * Drives the app as a user does: started from its launcher intent, keys pressed through their own
 * touch listeners.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Context context;
	protected ActivityController<CalcBodyActivity> controller;
	protected CalcBodyActivity activity;

	@Before
	public void forgetOpenDatabase() {
		// The accessor keeps its helper in a static field; each test has a new application.
		SQLiteOpenHelper helper = ReflectionHelpers.getStaticField(CalzoDBAccessor.class, "mOpenHelper");
		if (helper != null) {
			helper.close();
		}
		ReflectionHelpers.setStaticField(CalzoDBAccessor.class, "mOpenHelper", null);
		context = RuntimeEnvironment.getApplication();
	}

	protected CalcBodyActivity launch() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		controller = Robolectric.buildActivity(CalcBodyActivity.class, intent)
				.setup().windowFocusChanged(true);
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses a key (down, then up) through the key view's own touch listener. */
	protected void press(int... ids) {
		for (int id : ids) {
			View v = activity.findViewById(id);
			touch(v, MotionEvent.ACTION_DOWN, 1, 1);
			touch(v, MotionEvent.ACTION_UP, 1, 1);
			idle();
		}
	}

	protected String answer() {
		return text(activity, R.id.calculate_answer_id) + text(activity, R.id.calculate_answer_des_id);
	}

	/** The next intent the activity started (typed as an Activity, so any activity's shadow serves). */
	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

/*
 * Keeps a process-wide paid flag that other code reads through the static getter; onCreate sets it
 * to true when the application starts.
 */
package jp.zalrevan.calculator.calzo.application;

import android.app.Application;

public class CalzoApplication extends Application {
	
	private static boolean mPaidVersion;
	
	@Override
	public void onCreate() {
		super.onCreate();
		setPaidVersion(true);
	}

	protected void setPaidVersion(boolean paidMode) {
		mPaidVersion = paidMode;
	}
	
	public static boolean isPaidVersion() {
		return mPaidVersion;
	}
}

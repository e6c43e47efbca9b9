/*
 * Gives app code a single static vibration helper. initVibrateOperator must run first to store the
 * context and Vibrator; doVibrate then pulses for 36 milliseconds when the settings enable
 * vibration.
 */
package jp.zalrevan.calculator.calzo.device;

import android.content.Context;
import android.os.Vibrator;

import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;

public class VibrateOperator {

	private static Context mContext;
	private static Vibrator mVibrate;
	
	public static void initVibrateOperator(Context context) {
	    mContext = context;
	    mVibrate = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static void doVibrate(){
	    if(SettingsAccessor.isVibrationEnabled(mContext)) {
	    	mVibrate.vibrate(36);
	    }
	}
}

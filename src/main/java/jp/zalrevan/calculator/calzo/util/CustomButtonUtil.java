package jp.zalrevan.calculator.calzo.util;

import android.content.Context;

import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;

public class CustomButtonUtil {

	// カスタムボタンの優先順位で選択する
	public static int getCustomButtonFirst(Context context) {
		// custom is a bitmask of 1, 2, 4 and 8. This returns the lowest set bit, or 1 when none is
		// set.
		int custom = SettingsAccessor.getCustomButtons(context);
		if ((custom & 1) != 0) {
			return 1;
		} else if ((custom & 2) != 0) {
			return 2;
		} else if ((custom & 4) != 0) {
			return 4;
		} else if ((custom & 8) != 0) {
			return 8;
		} else {
			return 1;
		}
	}

	/**
	 * Returns the highest set bit, or 2 when none is set. With a single bit set, both methods
	 * return the same value.
	 */
	public static int getCustomButtonSecond(Context context) {
		int custom = SettingsAccessor.getCustomButtons(context);
		if ((custom & 8) != 0) {
			return 8;
		} else if ((custom & 4) != 0) {
			return 4;
		} else if ((custom & 2) != 0) {
			return 2;
		} else if ((custom & 1) != 0) {
			return 1;
		} else {
			return 2;
		}
	}

}

/*
 * Chooses which custom button fills each of two slots from a bit mask read through
 * SettingsAccessor.getCustomButtons. The first slot tests flags in the order plus/minus, root,
 * percent, double zero, and the second slot in the reverse order. With root and percent set, the
 * first slot gets root and the second gets percent; with only one flag set, both return it.
 */
package jp.zalrevan.calculator.calzo.util;

import android.content.Context;

import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;

public class CustomButtonUtil {

	// カスタムボタンの優先順位で選択する
	public static int getCustomButtonFirst(Context context) {
		int custom = SettingsAccessor.getCustomButtons(context);
		if ((custom & SettingsAccessor.CUSTOM_BTN_PLUS_MINUS) != 0) {
			return SettingsAccessor.CUSTOM_BTN_PLUS_MINUS;
		} else if ((custom & SettingsAccessor.CUSTOM_BTN_ROOT) != 0) {
			return SettingsAccessor.CUSTOM_BTN_ROOT;
		} else if ((custom & SettingsAccessor.CUSTOM_BTN_PERCENT) != 0) {
			return SettingsAccessor.CUSTOM_BTN_PERCENT;
		} else if ((custom & SettingsAccessor.CUSTOM_BTN_DOUBLE_ZERO) != 0) {
			return SettingsAccessor.CUSTOM_BTN_DOUBLE_ZERO;
		} else {
			// Empty mask: the two fallbacks differ, plus/minus here and root in the second slot.
			return SettingsAccessor.CUSTOM_BTN_PLUS_MINUS;
		}
	}

	public static int getCustomButtonSecond(Context context) {
		int custom = SettingsAccessor.getCustomButtons(context);
		if ((custom & SettingsAccessor.CUSTOM_BTN_DOUBLE_ZERO) != 0) {
			return SettingsAccessor.CUSTOM_BTN_DOUBLE_ZERO;
		} else if ((custom & SettingsAccessor.CUSTOM_BTN_PERCENT) != 0) {
			return SettingsAccessor.CUSTOM_BTN_PERCENT;
		} else if ((custom & SettingsAccessor.CUSTOM_BTN_ROOT) != 0) {
			return SettingsAccessor.CUSTOM_BTN_ROOT;
		} else if ((custom & SettingsAccessor.CUSTOM_BTN_PLUS_MINUS) != 0) {
			return SettingsAccessor.CUSTOM_BTN_PLUS_MINUS;
		} else {
			return SettingsAccessor.CUSTOM_BTN_ROOT;
		}
	}

}

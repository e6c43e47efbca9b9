/*
 * Static access to the default SharedPreferences. Each getter resolves its key from a string
 * resource and returns the stored value or a fixed default, and each setter writes one value and
 * commits it synchronously. It also defines the numeric codes other screens share: color ids 0 to
 * 7 that map to background drawables, the kawaii theme value, and the four single-bit custom key
 * codes that are combined into one int mask.
 */
package jp.zalrevan.calculator.calzo.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.zalrevan.calculator.calzo.R;

public class SettingsAccessor {

    /**
     * Color ids are stored per sheet by setBackgroundColorId and turned into drawables by
     * getBackgroundResourceId, where any value outside 0 to 7 falls back to blue.
     */
    public static final int COLOR_ID_BLUE = 0;
    public static final int COLOR_ID_GRAY = 1;
    public static final int COLOR_ID_GREEN = 2;
    public static final int COLOR_ID_ORANGE = 3;
    public static final int COLOR_ID_PINK = 4;
    public static final int COLOR_ID_PURPLE = 5;
    public static final int COLOR_ID_RED = 6;
    public static final int COLOR_ID_YELLOW = 7;

    /**
     * Compared with the parsed getVisualTheme value. Any other value, including the default 0, is
     * treated as the normal theme by SettingsActivity.
     */
    public static final int THEME_KAWAII = 1;

    /**
     * Each code is a distinct bit, so two codes can be ORed into one mask and split again with
     * AND, as ButtonSelectActivity does.
     */
    public static final int CUSTOM_BTN_PLUS_MINUS = 0x0001;
    public static final int CUSTOM_BTN_ROOT = 0x0002;
    public static final int CUSTOM_BTN_PERCENT = 0x0004;
    public static final int CUSTOM_BTN_DOUBLE_ZERO = 0x0008;

    /**
     * Returns 0 when nothing is stored, and ButtonSelectActivity treats that as its default pair.
     */
    public static int getCustomButtons(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.pref_custom_buttons_key), 0);
    }

    public static void setCustomButtons(Context context, int val) {
        String key = context.getString(R.string.pref_custom_buttons_key);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, val);
        // commit writes synchronously and returns a boolean that is ignored here.
        editor.commit();
    }

    /**
     * Sheet indexes 1 to 5 each have their own key, and any other index, for example 0 or 6, reads
     * sheet 5's key. An unset sheet defaults to blue.
     */
    public static int getBackgroundColorId(Context context, int sheetIndex) {
        String key = null;
        switch (sheetIndex) {
            case 1:
                key = context.getString(R.string.pref_sheet_background_1_key);
                break;
            case 2:
                key = context.getString(R.string.pref_sheet_background_2_key);
                break;
            case 3:
                key = context.getString(R.string.pref_sheet_background_3_key);
                break;
            case 4:
                key = context.getString(R.string.pref_sheet_background_4_key);
                break;
            case 5:
                key = context.getString(R.string.pref_sheet_background_5_key);
                break;
            default:
                key = context.getString(R.string.pref_sheet_background_5_key);
                break;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getInt(key, SettingsAccessor.COLOR_ID_BLUE);
    }

    /**
     * Uses the same index-to-key mapping as getBackgroundColorId, so a color written for index n
     * is read back for n, and an out-of-range index writes sheet 5's entry.
     */
    public static void setBackgroundColorId(Context context, int sheetIndex, int colorId) {
        String key = null;
        switch (sheetIndex) {
            case 1: key = context.getString(R.string.pref_sheet_background_1_key); break;
            case 2: key = context.getString(R.string.pref_sheet_background_2_key); break;
            case 3: key = context.getString(R.string.pref_sheet_background_3_key); break;
            case 4: key = context.getString(R.string.pref_sheet_background_4_key); break;
            case 5: key = context.getString(R.string.pref_sheet_background_5_key); break;
            default: key = context.getString(R.string.pref_sheet_background_5_key); break;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, colorId);
        editor.commit();
    }

    /**
     * 表示するシートの数を返す
     * @param context アプリケーションコンテキスト
     * @return シートの数
     */
    public static final int getSheetCount(Context context) {
        String key = context.getString(R.string.pref_sheet_count_key);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Two sheets are shown until a count is saved.
        return pref.getInt(key, 2);
    }

    public static final void setSheetCount(Context context, int count) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        String key = context.getString(R.string.pref_sheet_count_key);
        editor.putInt(key, count);
        editor.commit();
    }

    public static boolean isVibrationEnabled(Context context) {
        String key = context.getString(R.string.pref_vibration_key);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Vibration and priority color default to on, while grid and sound default to off.
        return pref.getBoolean(key, true);
    }

    public static boolean isPriorityColorEnabled(Context context) {
        String key = context.getString(R.string.pref_priority_color_key);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key, true);
    }

    public static void setGridShown(Context context, boolean shown) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        String key = context.getString(R.string.pref_show_grid_key);
        editor.putBoolean(key, shown);
        editor.commit();
    }

    public static boolean isGridShown(Context context) {
        String key = context.getString(R.string.pref_show_grid_key);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key, false);
    }

    public static boolean isSoundEnabled(Context context) {
        String key = context.getString(R.string.pref_sound_effect_key);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key, false);
    }

    public static void setSoundVolume(Context context, int volume) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        String key = context.getString(R.string.pref_sound_volume_key);
        editor.putInt(key, volume);
        editor.commit();
    }

    public static int getSoundVolume(Context context) {
        String key = context.getString(R.string.pref_sound_volume_key);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(key, 4);
    }

    /**
     * The theme is stored as a String and parsed here. A missing value parses "0" to 0, and a
     * non-numeric value also gives 0.
     */
    public static int getVisualTheme(Context context) {
        String key = context.getString(R.string.pref_visual_theme_key);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String val = pref.getString(key, "0");
        int ret;
        try {
            ret = Integer.parseInt(val);
        }
        catch (NumberFormatException e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * The stored value is a color id under its own key. Only green and blue get their own tile,
     * and anything else, including the pink default, gives the pink tile.
     */
    public static int getKawaiiBackgroundResourceId(Context context) {
        String key = context.getString(R.string.sheet_setting_background_key);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int background = pref.getInt(key, SettingsAccessor.COLOR_ID_PINK);
        int ret;
        if (background == COLOR_ID_GREEN)
            ret = R.drawable.repeat_green;
        else if (background == COLOR_ID_BLUE)
            ret = R.drawable.repeat_blue;
        else
            ret = R.drawable.repeat_pink;
        return ret;
    }

    /**
     * The value written here is read back by getKawaiiBackgroundResourceId as a color id and
     * compared with COLOR_ID_GREEN and COLOR_ID_BLUE.
     */
    public static void setKawaiiBackgroundResourceId(Context context, int backgroundId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        String key = context.getString(R.string.sheet_setting_background_key);
        editor.putInt(key, backgroundId);
        editor.commit();
    }

    /**
     * A pure mapping with no preference access. Unknown ids fall back to the blue background.
     */
    public static int getBackgroundResourceId(Context context, int colorId) {
        int ret;
        switch (colorId) {
            case COLOR_ID_BLUE:
                ret = R.drawable.background_blue;
                break;
            case COLOR_ID_GRAY:
                ret = R.drawable.background_gray;
                break;
            case COLOR_ID_GREEN:
                ret = R.drawable.background_green;
                break;
            case COLOR_ID_ORANGE:
                ret = R.drawable.background_orange;
                break;
            case COLOR_ID_PINK:
                ret = R.drawable.background_pink;
                break;
            case COLOR_ID_PURPLE:
                ret = R.drawable.background_purple;
                break;
            case COLOR_ID_RED:
                ret = R.drawable.background_red;
                break;
            case COLOR_ID_YELLOW:
                ret = R.drawable.background_yellow;
                break;
            default:
                ret = R.drawable.background_blue;
                break;
        }
        return ret;
    }
}

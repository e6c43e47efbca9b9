/*
 * Walks the secondary screens: text export, settings, volume picker, sheet and custom key choice,
 * and help. Robolectric only records started intents, so follow() checks the next recorded
 * intent's target and builds that activity from it, and activity results are handed back with
 * receiveResult. Settings entries are clicked through the PreferenceActivity's own list, so the
 * screen's click handling runs as on a device. Several tests then launch the calculator to see a
 * saved choice take effect.
 */
package jp.zalrevan.calculator.calzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.zalrevan.calculator.calzo.function.BuildTextActivity;
import jp.zalrevan.calculator.calzo.main.CalcBodyActivity;
import jp.zalrevan.calculator.calzo.settings.ButtonSelectActivity;
import jp.zalrevan.calculator.calzo.settings.HelpActivity;
import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;
import jp.zalrevan.calculator.calzo.settings.SettingsActivity;
import jp.zalrevan.calculator.calzo.settings.SettingsVolumeActivity;
import jp.zalrevan.calculator.calzo.settings.SheetSelectActivity;

public class ScreensTest extends AppTestBase {

	/** Starts the activity that the given one asked for last, as Android would. */
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Fails before building anything if the intent names another class.
		Intent intent = nextStarted(from);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T next = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return next;
	}

	/**
	 * Goes in through the menu's third item, as a user would.
	 */
	private SettingsActivity openSettings() {
		launch();
		press(R.id.menu_button_id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		return follow(activity, SettingsActivity.class);
	}

	private static Preference preference(PreferenceActivity settings, int keyId) {
		return settings.findPreference(settings.getString(keyId));
	}

	/** Clicks a settings entry through the screen's own list. */
	private static void click(PreferenceActivity settings, int keyId) {
		// The position is searched rather than fixed, matching by identity with findPreference; an
		// entry not in the list fails with its key.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference(settings, keyId)) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no entry " + settings.getString(keyId));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * The resource id Robolectric recorded for the drawable, so backgrounds are compared by id.
	 */
	private static int drawableRes(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void textExportShowsBothTextsSharesTheShownTabAndGoesBack() {
		launch();
		// Builds 2 + (3 × 4) = 14 so both export texts are known.
		press(R.id.button_2_id, R.id.plus_button_id, R.id.button_3_id, R.id.mul_button_id, R.id.mul_button_id, R.id.button_4_id);
		press(R.id.menu_button_id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		BuildTextActivity export = follow(activity, BuildTextActivity.class);
		assertEquals("2\n+3\n××4\n=14", text(export, R.id.normal_text));
		assertTrue(export.findViewById(R.id.normal_text).isShown());

		// Share sends the shown tab's text as plain text.
		click(export, R.id.share_btn);
		Intent share = nextStarted(export);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("2\n+3\n××4\n=14", share.getStringExtra(Intent.EXTRA_TEXT));

		TabHost tabs = export.getTabHost();
		// Clicking the second tab shows the math text, and share then sends that instead.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		assertTrue(export.findViewById(R.id.math_text).isShown());
		assertFalse(export.findViewById(R.id.normal_text).isShown());
		click(export, R.id.share_btn);
		assertEquals("2+(3×4)\n=14", nextStarted(export).getStringExtra(Intent.EXTRA_TEXT));

		// The back button finishes the export and starts the calculator; a second export built
		// from the same intent checks the back key does the same.
		click(export, R.id.back_btn);
		assertTrue(export.isFinishing());
		assertEquals(CalcBodyActivity.class.getName(), nextStarted(export).getComponent().getClassName());
		BuildTextActivity again = Robolectric.buildActivity(BuildTextActivity.class, export.getIntent()).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		assertEquals(CalcBodyActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void settingsListsEntriesFollowsSoundAndThemeAndOpensScreens() {
		SettingsActivity settings = openSettings();
		// Eight entries. Volume is disabled while sound is off and enabled once the sound entry is
		// clicked; its summary reads "Volume " plus the level, 4 on a fresh app.
		assertEquals(8, settings.getListView().getAdapter().getCount());
		Preference volume = preference(settings, R.string.pref_sound_volume_key);
		assertFalse(volume.isEnabled());
		assertEquals("Volume 4", volume.getSummary());
		click(settings, R.string.pref_sound_effect_key);
		assertTrue(SettingsAccessor.isSoundEnabled(settings));
		assertTrue(volume.isEnabled());

		assertEquals("Normal", preference(settings, R.string.pref_visual_theme_key).getSummary());
		// Writing the theme preference directly changes the summary without any click on the
		// entry.
		PreferenceManager.getDefaultSharedPreferences(settings).edit()
				.putString(settings.getString(R.string.pref_visual_theme_key), "1").commit();
		assertEquals("Kawaii", preference(settings, R.string.pref_visual_theme_key).getSummary());

		// Sheet, key and help entries start activities plainly; the volume entry starts for a
		// result.
		click(settings, R.string.pref_sheet_activity_key);
		assertEquals(SheetSelectActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		click(settings, R.string.pref_button_activity_key);
		assertEquals(ButtonSelectActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		click(settings, R.string.pref_help_activity_key);
		assertEquals(HelpActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		click(settings, R.string.pref_sound_volume_key);
		assertEquals(SettingsVolumeActivity.class.getName(), shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());

		shadowOf(settings).clearNextStartedActivities();
		// A volume key is not treated as back: nothing starts; a back down and up finishes
		// settings and starts the calculator.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(nextStarted(settings));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		assertEquals(CalcBodyActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
	}

	@Test
	public void volumeOkIsSavedAndShownCancelKeepsIt() {
		SettingsAccessor.setSoundVolume(context, 4);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.pref_sound_effect_key), true).commit();
		SettingsActivity settings = openSettings();
		click(settings, R.string.pref_sound_volume_key);
		// The request is kept so both picker results below can be fed back to settings.
		Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
		SettingsVolumeActivity picker = follow(settings, SettingsVolumeActivity.class);
		SeekBar bar = (SeekBar) picker.findViewById(R.id.sound_volume_seekbar);
		assertEquals(4, bar.getProgress());
		// The bar runs 0 to 15 and starts at the saved 4.
		assertEquals(15, bar.getMax());
		bar.setProgress(9);
		click(picker, R.id.setting_volume_ok);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker's OK result is handed to settings by hand; settings saves 9 and the summary
		// follows.
		shadowOf(settings).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(9, SettingsAccessor.getSoundVolume(settings));
		assertEquals("Volume 9", preference(settings, R.string.pref_sound_volume_key).getSummary());

		// A second picker moved to 2 and cancelled leaves the saved 9.
		picker = Robolectric.buildActivity(SettingsVolumeActivity.class, request).setup().get();
		((SeekBar) picker.findViewById(R.id.sound_volume_seekbar)).setProgress(2);
		click(picker, R.id.setting_volume_cancel);
		shadowOf(settings).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(9, SettingsAccessor.getSoundVolume(settings));
	}

	@Test
	public void sheetSettingsSaveOnOkAndTheCalculatorFollows() {
		SheetSelectActivity sheets = Robolectric.buildActivity(SheetSelectActivity.class).setup().get();
		// Defaults: two sheets, so sheet 3's row is hidden, and the shared background row is
		// hidden in the normal theme.
		assertEquals(R.id.radiobuttonTwo, ((android.widget.RadioGroup) sheets.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
		assertEquals(View.GONE, sheets.findViewById(R.id.base_layout_3).getVisibility());
		assertEquals(View.GONE, sheets.findViewById(R.id.base_layout_background).getVisibility());
		// Choosing three sheets shows sheet 3's row but not sheet 4's.
		click(sheets, R.id.radiobuttonThree);
		assertEquals(View.VISIBLE, sheets.findViewById(R.id.base_layout_3).getVisibility());
		assertEquals(View.GONE, sheets.findViewById(R.id.base_layout_4).getVisibility());
		// Sheet 3 gets pink and the grid box is ticked before OK saves.
		click(sheets, R.id.sheet_color_3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(SettingsAccessor.COLOR_ID_PINK);
		click(sheets, R.id.gridCheckBox);
		click(sheets, R.id.setting_button_ok);
		assertTrue(sheets.isFinishing());

		launch();
		press(R.id.layer_button_id, R.id.layer_button_id);
		// Three pages after the save; each child page is searched for the pink scroll background,
		// and that page's sub layout must carry the large grid.
		assertEquals(3, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPagerId)).getAdapter().getCount());
		View page = activity.findViewById(R.id.viewPagerId);
		View scroll = null;
		View grid = null;
		for (int i = 0; i < ((android.view.ViewGroup) page).getChildCount(); i++) {
			View child = ((android.view.ViewGroup) page).getChildAt(i);
			if (drawableRes(child.findViewById(R.id.scrollViewId).getBackground()) == R.drawable.background_pink) {
				scroll = child;
				grid = child.findViewById(R.id.background_sub_layout_id);
			}
		}
		assertNotNull(scroll);
		assertEquals(R.drawable.repeat_grid_large, drawableRes(grid.getBackground()));
	}

	@Test
	public void sheetSettingsCancelSavesNothing() {
		SheetSelectActivity sheets = Robolectric.buildActivity(SheetSelectActivity.class).setup().get();
		// Five sheets and red are chosen but cancelled, so the count stays 2 and the colour stored
		// for 1 stays blue.
		click(sheets, R.id.radiobuttonFive);
		click(sheets, R.id.sheet_color_1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(SettingsAccessor.COLOR_ID_RED);
		click(sheets, R.id.setting_button_cancel);
		assertTrue(sheets.isFinishing());
		assertEquals(2, SettingsAccessor.getSheetCount(context));
		assertEquals(SettingsAccessor.COLOR_ID_BLUE, SettingsAccessor.getBackgroundColorId(context, 1));
	}

	@Test
	public void kawaiiSheetSettingsOfferOnlyTheSharedBackground() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_visual_theme_key), "1").commit();
		SheetSelectActivity sheets = Robolectric.buildActivity(SheetSelectActivity.class).setup().get();
		// In kawaii the per-sheet rows and grid box are hidden and only the shared background is
		// offered; item 1 is saved as the green repeat drawable.
		assertEquals(View.GONE, sheets.findViewById(R.id.base_layout_1).getVisibility());
		assertEquals(View.GONE, sheets.findViewById(R.id.gridCheckBox).getVisibility());
		assertEquals(View.VISIBLE, sheets.findViewById(R.id.base_layout_background).getVisibility());
		click(sheets, R.id.sheet_color_background);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(sheets, R.id.setting_button_ok);
		assertEquals(R.drawable.repeat_green, SettingsAccessor.getKawaiiBackgroundResourceId(context));
	}

	@Test
	public void customKeyChoiceKeepsTwoAndTheCalculatorFollows() {
		ButtonSelectActivity keys = Robolectric.buildActivity(ButtonSelectActivity.class).setup().get();
		// Plus-minus and root start pressed as the default pair.
		assertEquals(R.drawable.p_pm_btn, drawableRes(keys.findViewById(R.id.button_plus_minus).getBackground()));
		assertEquals(R.drawable.p_root_btn, drawableRes(keys.findViewById(R.id.button_root).getBackground()));
		click(keys, R.id.button_percent);
		click(keys, R.id.button_00);
		click(keys, R.id.button_00);
		// After percent and two clicks on 00, percent and 00 show pressed and the defaults do not;
		// OK saves the two as a bit set.
		assertEquals(R.drawable.n_pm_btn, drawableRes(keys.findViewById(R.id.button_plus_minus).getBackground()));
		assertEquals(R.drawable.n_root_btn, drawableRes(keys.findViewById(R.id.button_root).getBackground()));
		assertEquals(R.drawable.p_percent_btn, drawableRes(keys.findViewById(R.id.button_percent).getBackground()));
		assertEquals(R.drawable.p_00_btn, drawableRes(keys.findViewById(R.id.button_00).getBackground()));
		click(keys, R.id.setting_button_ok);
		assertEquals(SettingsAccessor.CUSTOM_BTN_PERCENT | SettingsAccessor.CUSTOM_BTN_DOUBLE_ZERO, SettingsAccessor.getCustomButtons(context));

		launch();
		// The calculator then shows percent on the top custom key and 00 on the bottom one.
		assertEquals(R.drawable.n_percent_btn, drawableRes(activity.findViewById(R.id.custom_button_top_id).getBackground()));
		assertEquals(R.drawable.n_00_btn, drawableRes(activity.findViewById(R.id.custom_button_bottom_id).getBackground()));
	}

	@Test
	public void helpShowsTextAndVersionDialog() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The help text starts with the first help message; the version button opens an alert
		// titled "Calzo" and the version, and the back button finishes help.
		assertTrue(text(help, R.id.help_text).startsWith(help.getString(R.string.help_message_1)));
		click(help, R.id.version_btn);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Calzo\n1.0", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Programmer : " + help.getString(R.string.programmer_name)));
		click(help, R.id.help_back_btn);
		assertTrue(help.isFinishing());
	}
}

/*
 * Exercises the calculator screen end to end through AppTestBase. Each test launches the app,
 * presses keys through their touch listeners, then reads the answer fields, the sheet rows, the
 * clipboard or started intents. The private helpers reach the rows through the activity's mAdapter
 * field by reflection. They always read the page the ViewPager shows now, so after a layer key
 * press they read the new page. Sheet taps go to the parent layout of the first row, in that
 * layout's coordinates, and the main looper is idled so posted work has run before any assertion.
 */
package jp.zalrevan.calculator.calzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import jp.zalrevan.calculator.calzo.application.CalzoApplication;
import jp.zalrevan.calculator.calzo.function.BuildTextActivity;
import jp.zalrevan.calculator.calzo.main.CalcSheetAdapter;
import jp.zalrevan.calculator.calzo.main.CalcSheetLayout;
import jp.zalrevan.calculator.calzo.main.CalcSheetLayout.CalcDataPack;
import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;
import jp.zalrevan.calculator.calzo.settings.SettingsActivity;

public class CalculatorTest extends AppTestBase {
	/**
	 * Short names for the two operator keys the tests press most.
	 */
	private static final int PLUS = R.id.plus_button_id;
	private static final int MUL = R.id.mul_button_id;

	/**
	 * Row 0 is the first value typed; later rows each start with the operator that created them.
	 */
	private List<CalcDataPack> rows() {
		CalcSheetAdapter adapter = ReflectionHelpers.getField(activity, "mAdapter");
		return adapter.getCalcList(page());
	}

	private int page() {
		return ((ViewPager) activity.findViewById(R.id.viewPagerId)).getCurrentItem();
	}

	/**
	 * The sheet layout is found as the parent of row 0's view, so at least one row must exist; a
	 * fresh launch has exactly one.
	 */
	private CalcSheetLayout sheet() {
		return (CalcSheetLayout) rows().get(0).rowView.getParent();
	}

	/**
	 * Trimmed because a shown value carries a trailing space (RulesTest expects "12 ").
	 */
	private String value(int row) {
		return rows().get(row).valueTV.getText().toString().trim();
	}

	/**
	 * A down then an up at the same point, so the sheet sees a tap and not a drag; x and y are in
	 * the sheet layout's own coordinates.
	 */
	private void touchSheet(float x, float y) {
		touch(sheet(), MotionEvent.ACTION_DOWN, x, y);
		touch(sheet(), MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/**
	 * A row with no background counts as 0, so assertEquals(0, ...) means untinted; a background
	 * that is not a ColorDrawable would fail the cast.
	 */
	private static int color(View v) {
		return v.getBackground() == null ? 0 : ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void startShowsSheetAndCalculatesThroughKeys() {
		launch();
		assertTrue(context instanceof CalzoApplication);
		assertEquals(1, rows().size());
		// 12 + 3 = 15; answer() joins the integer field with the decimal field, which is empty
		// here.
		press(R.id.button_1_id, R.id.button_2_id, PLUS, R.id.button_3_id);
		assertEquals("15", answer());
	}

	@Test
	public void calculateSplitsAnswerAndAddsOperatorRow() {
		launch();
		// The colon key enters the decimal point: 12.5 + 3 = 15.5, shown split into "15" and ".5".
		press(R.id.button_1_id, R.id.button_2_id, R.id.colon_button_id, R.id.button_5_id, PLUS, R.id.button_3_id);
		assertEquals("15", text(activity, R.id.calculate_answer_id));
		assertEquals(".5", text(activity, R.id.calculate_answer_des_id));
		// Each operator press opens a new row, so row 1 holds "+" and the 3.
		assertEquals("+", rows().get(1).operatorTV.getText().toString());
		assertEquals("3", value(1));
	}

	@Test
	public void doubledOperatorIsBracketTintedAndThirdPressClears() {
		launch();
		// Plain operators run left to right: (2 + 3) × 4 = 20.
		press(R.id.button_2_id, PLUS, R.id.button_3_id, MUL, R.id.button_4_id);
		assertEquals("20", answer());
		// A doubled × marks row 2 as bracketed, shown as "××": 2 + (3 × 4) = 14, and the row gets
		// a coloured background.
		press(R.id.clear_button_id, R.id.button_2_id, PLUS, R.id.button_3_id, MUL, MUL, R.id.button_4_id);
		assertEquals("××", rows().get(2).operatorTV.getText().toString());
		assertEquals("14", answer());
		assertNotEquals(0, color(rows().get(2).rowView));
		// The tap lands on row 2's operator, so the next × acts there: a third × clears the
		// operator to an empty string and removes the tint.
		touchSheet(40, 90);
		press(MUL);
		assertEquals("", rows().get(2).operatorTV.getText().toString());
		assertEquals(0, color(rows().get(2).rowView));
	}

	@Test
	public void bracketRowsAreNotTintedWithPriorityColourOff() {
		// Written before launch so the activity reads it at start; with it off, the bracket still
		// changes the answer to 14 but row 2 keeps no background.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.pref_priority_color_key), false).commit();
		launch();
		press(R.id.button_2_id, PLUS, R.id.button_3_id, MUL, MUL, R.id.button_4_id);
		assertEquals("14", answer());
		assertEquals(0, color(rows().get(2).rowView));
	}

	@Test
	public void customKeysGivePlusMinusAndRootByDefault() {
		launch();
		// With no custom-key setting, the top key negates (row shows "- 9", answer -9) and the
		// bottom key takes the square root, 9 giving 3.
		press(R.id.button_9_id, R.id.custom_button_top_id);
		assertEquals("- 9", value(0));
		assertEquals("-9", answer());
		press(R.id.clear_button_id, R.id.button_9_id, R.id.custom_button_bottom_id);
		assertEquals("3", answer());
	}

	@Test
	public void customKeyChosenAsDoubleZeroAddsTwoZeros() {
		// The setting is a bit set of two choices; with percent and double zero, the bottom key is
		// 00, so 5 then 00 reads 500.
		SettingsAccessor.setCustomButtons(context, SettingsAccessor.CUSTOM_BTN_PERCENT | SettingsAccessor.CUSTOM_BTN_DOUBLE_ZERO);
		launch();
		press(R.id.button_5_id, R.id.custom_button_bottom_id);
		assertEquals("500", answer());
	}

	@Test
	public void deleteDropsLastDigitAndClearLeavesOneEmptyRow() {
		launch();
		// Delete drops the last typed digit: 123 becomes 12.
		press(R.id.button_1_id, R.id.button_2_id, R.id.button_3_id, R.id.delete_button_id);
		assertEquals("12", value(0));
		// Clear removes every row but one and resets the answer to 0.
		press(PLUS, R.id.button_4_id, R.id.clear_button_id);
		assertEquals(1, rows().size());
		assertEquals("0", answer());
	}

	@Test
	public void copyTurnsIntoPasteAndPastesIntoNewRow() {
		launch();
		// Copy puts the 12.5 on the clipboard and the copy key is swapped for a paste key.
		press(R.id.button_1_id, R.id.button_2_id, R.id.colon_button_id, R.id.button_5_id, R.id.copy_button_id);
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("12.5", clip.getPrimaryClip().getItemAt(0).getText().toString().trim());
		assertEquals(View.GONE, activity.findViewById(R.id.copy_button_id).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.paste_button_id).getVisibility());
		// Paste fills the row after + with 12.5, so 12.5 + 12.5 = 25, and the copy key comes back.
		press(PLUS, R.id.paste_button_id);
		assertEquals("12.5", value(1));
		assertEquals("25", answer());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.copy_button_id).getVisibility());

		// After a touch down on the answer area, copy takes the answer, 25; this clip is compared
		// without trimming.
		touch(activity.findViewById(R.id.answer_disp_area), MotionEvent.ACTION_DOWN, 1, 1);
		press(R.id.copy_button_id);
		assertEquals("25", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void touchingSheetSelectsCellAndRowPopupEditsRows() {
		launch();
		// Builds three rows: 1, +2, +3.
		press(R.id.button_1_id, PLUS, R.id.button_2_id, PLUS, R.id.button_3_id);
		// A tap at the right of row 0 puts input on its value, so 7 is appended to 1, giving 17.
		touchSheet(200, 10);
		press(R.id.button_7_id);
		assertEquals("17", value(0));
		// A tap further left on row 1 selects its operator, and × replaces the +.
		touchSheet(40, 50);
		press(MUL);
		assertEquals("×", rows().get(1).operatorTV.getText().toString());

		// A tap at the far left of a row opens the row popup, read from the sheet's mPopupAction
		// and its mPopupWindow by reflection.
		touchSheet(10, 50);
		PopupWindow popup = ReflectionHelpers.getField(ReflectionHelpers.getField(sheet(), "mPopupAction"), "mPopupWindow");
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.insertUpBtn).performClick();
		// The row change only shows after 400 ms of looper time; insert above puts a new "/" row
		// at 1 and the 2 moves down to row 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(4, rows().size());
		assertEquals("/", value(1));
		assertEquals("2", value(2));

		// The tap at y 130 is on the lowest row, so insert below adds a fifth row at the end,
		// index 4.
		touchSheet(10, 130);
		popup.getContentView().findViewById(R.id.insertDownBtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(5, rows().size());
		assertEquals("/", value(4));

		// Deleting row 0 moves everything up, so the "/" row inserted earlier at 1 becomes row 0.
		touchSheet(10, 10);
		popup.getContentView().findViewById(R.id.deleteBtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(4, rows().size());
		assertEquals("/", value(0));
	}

	@Test
	public void layerKeyRotatesPagesThatKeepTheirOwnWork() {
		launch();
		// The layer key moves to page 1, which starts at answer 0; with the default two pages a
		// second press wraps to page 0, which kept its 4.
		press(R.id.button_4_id, R.id.layer_button_id);
		assertEquals(1, page());
		assertEquals("0", answer());
		press(R.id.button_6_id);
		assertEquals("6", answer());
		press(R.id.layer_button_id);
		assertEquals(0, page());
		assertEquals("4", answer());
		assertEquals("4", value(0));
	}

	@Test
	public void workIsKeptAcrossStops() {
		// Three pages, so two layer presses from page 1 go 1 to 2 to 0.
		SettingsAccessor.setSheetCount(context, 3);
		launch();
		// Page 0 gets 4 + 5, page 1 gets 8.
		press(R.id.button_4_id, PLUS, R.id.button_5_id, R.id.layer_button_id, R.id.button_8_id);
		// Stopping finishes the activity, so the next launch builds a new one; the old pager is
		// set to page 0 so the page 1 seen after relaunch cannot come from the old view.
		controller.pause().stop();
		assertTrue(activity.isFinishing());
		((ViewPager) activity.findViewById(R.id.viewPagerId)).setCurrentItem(0);
		idle();
		launch();
		assertEquals(1, page());
		assertEquals("8", answer());
		// Two presses from page 1 reach page 0, whose 4 + 5 = 9 survived the stop; typing 1 there
		// appends to row 1's 5, giving 51.
		press(R.id.layer_button_id, R.id.layer_button_id);
		assertEquals("9", answer());
		press(R.id.button_1_id);
		assertEquals("51", value(1));
	}

	/**
	 * Opens the menu key's list dialog and clicks one item by index; the tests use 0 to hide the
	 * keys, 1 for text export and 2 for settings.
	 */
	private void menuItem(int item) {
		press(R.id.menu_button_id);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(item);
		idle();
	}

	@Test
	public void menuHidesKeysAndBackShowsThem() {
		launch();
		press(R.id.menu_button_id);
		// The first dialog is dismissed because menuItem opens a fresh one.
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals(3, items.length);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		menuItem(0);
		// 500 ms of main-looper time are run before the key pad is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View keys = activity.findViewById(R.id.TableLayout01);
		assertEquals(View.GONE, keys.getVisibility());
		// Back, sent as a key up, first brings the keys back and does not finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, keys.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backFirstClosesRowPopup() {
		launch();
		// A tap at the far left of row 0 opens its popup; back closes it and the activity stays.
		touchSheet(10, 10);
		assertTrue(sheet().isShownPopup());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(sheet().isShownPopup());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void menuOpensTextExportAndSettings() {
		launch();
		// The same 2 + (3 × 4) = 14 sheet as above, so both export texts are known.
		press(R.id.button_2_id, PLUS, R.id.button_3_id, MUL, MUL, R.id.button_4_id);
		menuItem(1);
		Intent export = nextStarted(activity);
		assertEquals(BuildTextActivity.class.getName(), export.getComponent().getClassName());
		// The normal text lists each row with its operator as shown, "××" included, and ends with
		// "=" and the answer; the math text writes the bracket as parentheses.
		assertEquals("2\n+3\n××4\n=14", export.getStringExtra(BuildTextActivity.INTENT_TEXT_NORMAL));
		assertEquals("2+(3×4)\n=14", export.getStringExtra(BuildTextActivity.INTENT_TEXT_MATH));
		menuItem(2);
		assertEquals(SettingsActivity.class.getName(),
				nextStarted(activity).getComponent().getClassName());
	}
}

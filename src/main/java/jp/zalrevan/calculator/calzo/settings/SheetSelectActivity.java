/*
 * Lets the user pick how many sheets (2 to 5) to use and, depending on the theme, either a color
 * for each of five sheets or one shared background, plus a grid toggle outside the kawaii theme.
 * onCreate reads the theme first, because initView hides rows by it and the radio listener ignores
 * changes in kawaii mode. Choices are held only in mSheetMap and mColorSave while the screen is
 * open. saveCurrentState writes them through SettingsAccessor when OK is tapped, and Cancel
 * discards them.
 */
package jp.zalrevan.calculator.calzo.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.HashMap;

import jp.zalrevan.calculator.calzo.R;
import jp.zalrevan.calculator.calzo.application.CalzoApplication;

public class SheetSelectActivity extends Activity implements View.OnClickListener {

	/*--------------------------------------------------
	 * メンバ変数定義
	 -------------------------------------------------*/
	private RadioGroup mRadioGroup;
	/**
	 * Rows for sheets 3 to 5, shown or hidden by updateSelectableCount to match the chosen count;
	 * rows 1 and 2 are not touched by it.
	 */
	private LinearLayout mBase3;
	private LinearLayout mBase4;
	private LinearLayout mBase5;

	/**
	 * Pending color index per sheet, keyed 1 to 5; loaded from settings in initMap, changed by the
	 * color dialog, and persisted only on OK.
	 */
	private HashMap<Integer, Integer> mSheetMap = new HashMap<Integer, Integer>();

	private View mSheetView1;
	private View mSheetView2;
	private View mSheetView3;
	private View mSheetView4;
	private View mSheetView5;
	private View mSheetBackground;
	/**
	 * Pending kawaii background color id; it stays null until the background dialog is used, so
	 * saving leaves the stored kawaii background untouched otherwise.
	 */
	private Integer mColorSave;

	private boolean mKawaiiMode = false;	// テーマの設定

	/*--------------------------------------------------
	 * onCreate
	 -------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sheet_select_activity);

		// init
		initTheme();
		// These run in this order for a reason: views must exist before colors are applied, and
		// the map must be loaded before initSheetBack reads it. The radio listener is attached
		// before checkRadioButton checks a button, so that check can reach updateSelectableCount.
		initView();
		initMap();
		initSheetBack();
		checkRadioButton();
		boolean grid = SettingsAccessor.isGridShown(this);
		CheckBox gcb = (CheckBox) this.findViewById(R.id.gridCheckBox);
		gcb.setChecked(grid);


	}

	@Override
	public void onStart() {
		super.onStart();

		// Shown on every start in the free version, not only the first.
		if(!CalzoApplication.isPaidVersion()) {
			Toast.makeText(this, getString(R.string.toast_free_version_sheet_number), Toast.LENGTH_LONG).show();
		}
	}

	/*--------------------------------------------------
	 * init
	 -------------------------------------------------*/
	private void initTheme() {
		int theme = SettingsAccessor.getVisualTheme(this);
		if (theme == SettingsAccessor.THEME_KAWAII) {
			mKawaiiMode = true;
		} else {
			mKawaiiMode = false;
		}
	}

	private void initView() {
		mBase3 = (LinearLayout) findViewById(R.id.base_layout_3);
		mBase4 = (LinearLayout) findViewById(R.id.base_layout_4);
		mBase5 = (LinearLayout) findViewById(R.id.base_layout_5);

		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radiogroup, int id) {
				// かわいいモードの時は選択可能な表示を更新しない
				if (mKawaiiMode) {
					return;
				}

				// Any id other than the three listed, including the two-sheet button, counts as 2.
				int radioInt = 2;
				if (id == R.id.radiobuttonThree) {
					radioInt = 3;
				} else if (id == R.id.radiobuttonFour) {
					radioInt = 4;
				} else if (id == R.id.radiobuttonFive) {
					radioInt = 5;
				}

				updateSelectableCount(radioInt);

			}
		});

		// 背景色設定エリア
		mSheetView1 = findViewById(R.id.sheet_color_1);
		mSheetView2 = findViewById(R.id.sheet_color_2);
		mSheetView3 = findViewById(R.id.sheet_color_3);
		mSheetView4 = findViewById(R.id.sheet_color_4);
		mSheetView5 = findViewById(R.id.sheet_color_5);
		mSheetView1.setOnClickListener(this);
		mSheetView2.setOnClickListener(this);
		mSheetView3.setOnClickListener(this);
		mSheetView4.setOnClickListener(this);
		mSheetView5.setOnClickListener(this);

		mSheetBackground = findViewById(R.id.sheet_color_background);
		mSheetBackground.setOnClickListener(this);

		// OK, CANCELボタン
		findViewById(R.id.setting_button_ok).setOnClickListener(this);
		findViewById(R.id.setting_button_cancel).setOnClickListener(this);

		// かわいいモードの場合は設定の必要なし
		if (mKawaiiMode) {
			// Kawaii theme: every per-sheet row and the grid box are hidden and only the shared
			// background row stays; other themes hide that background row instead.
			findViewById(R.id.base_layout_1).setVisibility(View.GONE);
			findViewById(R.id.base_layout_2).setVisibility(View.GONE);
			findViewById(R.id.base_layout_3).setVisibility(View.GONE);
			findViewById(R.id.base_layout_4).setVisibility(View.GONE);
			findViewById(R.id.base_layout_5).setVisibility(View.GONE);
			findViewById(R.id.gridCheckBox).setVisibility(View.GONE);
		} else {
			findViewById(R.id.base_layout_background).setVisibility(View.GONE);
		}

	}

	private void initMap() {
		mSheetMap.put(1, SettingsAccessor.getBackgroundColorId(this, 1));
		mSheetMap.put(2, SettingsAccessor.getBackgroundColorId(this, 2));
		mSheetMap.put(3, SettingsAccessor.getBackgroundColorId(this, 3));
		mSheetMap.put(4, SettingsAccessor.getBackgroundColorId(this, 4));
		mSheetMap.put(5, SettingsAccessor.getBackgroundColorId(this, 5));
	}

	private void initSheetBack() {
		// テーマ共通で使用している色設定
		if (mKawaiiMode) {
			// The kawaii theme shows one stored background resource; the five sheet views are left
			// as the layout defines them.
			int resId = SettingsAccessor.getKawaiiBackgroundResourceId(this);
			mSheetBackground.setBackgroundResource(resId);
		} else {
			// updateBackGroundImage also writes each index back into mSheetMap, which here stores
			// the same value it was read from.
			updateBackGroundImage(1, mSheetMap.get(1));
			updateBackGroundImage(2, mSheetMap.get(2));
			updateBackGroundImage(3, mSheetMap.get(3));
			updateBackGroundImage(4, mSheetMap.get(4));
			updateBackGroundImage(5, mSheetMap.get(5));
		}
	}

	private void checkRadioButton() {
		// Any stored count other than 2, 3 or 4 selects the five-sheet button.
		int count = SettingsAccessor.getSheetCount(this);
		if (count == 2) {
			mRadioGroup.check(R.id.radiobuttonTwo);
		} else if (count == 3) {
			mRadioGroup.check(R.id.radiobuttonThree);
		} else if (count == 4) {
			mRadioGroup.check(R.id.radiobuttonFour);
		} else {
			mRadioGroup.check(R.id.radiobuttonFive);
		}
	}

	private void saveCurrentState() {
		// Sheetの枚数設定を保存
		int save = 2;
		// save keeps its default of 2 when no button is checked, since getCheckedRadioButtonId
		// then returns -1 and matches no branch.
		if (mRadioGroup.getCheckedRadioButtonId() == R.id.radiobuttonTwo) {
			save = 2;
		} else if (mRadioGroup.getCheckedRadioButtonId() == R.id.radiobuttonThree) {
			save = 3;
		} else if (mRadioGroup.getCheckedRadioButtonId() == R.id.radiobuttonFour) {
			save = 4;
		} else if (mRadioGroup.getCheckedRadioButtonId() == R.id.radiobuttonFive) {
			save = 5;
		}

		// The count is saved in both themes; what is saved after it depends on the theme, and the
		// grid flag is saved only outside kawaii mode, where its box is visible.
		SettingsAccessor.setSheetCount(this, save);

		// 背景画像を保存
		if (mKawaiiMode) {
			// かわいいモード
			if (mColorSave != null) SettingsAccessor.setKawaiiBackgroundResourceId(this, mColorSave);
		} else {
			// シンプルモード
			SettingsAccessor.setBackgroundColorId(this, 1, mSheetMap.get(1));
			SettingsAccessor.setBackgroundColorId(this, 2, mSheetMap.get(2));
			SettingsAccessor.setBackgroundColorId(this, 3, mSheetMap.get(3));
			SettingsAccessor.setBackgroundColorId(this, 4, mSheetMap.get(4));
			SettingsAccessor.setBackgroundColorId(this, 5, mSheetMap.get(5));

			// GridCheckBox
			CheckBox gcb = (CheckBox) findViewById(R.id.gridCheckBox);
			SettingsAccessor.setGridShown(this, gcb.isChecked());
		}
	}


	/*--------------------------------------------------
	 * onClick
	 -------------------------------------------------*/
	@Override
	public void onClick(final View view) {
		final int clickId = view.getId();

		// OK, CANCELボタン
		if (clickId == R.id.setting_button_ok) { // OKボタン
			// Only this branch persists the pending choices; the cancel branch finishes without
			// saving.
			saveCurrentState();
			finish();

		} else if (clickId == R.id.setting_button_cancel) { // Cancelボタン
			finish();

		} else if (clickId == R.id.sheet_color_1) { // Sheet色1 タップ
			showAlertDialogColor(1);

		} else if (clickId == R.id.sheet_color_2) { // Sheet色2 タップ
			showAlertDialogColor(2);

		} else if (clickId == R.id.sheet_color_3) { // Sheet色3 タップ
			showAlertDialogColor(3);

		} else if (clickId == R.id.sheet_color_4) { // Sheet色4 タップ
			showAlertDialogColor(4);

		} else if (clickId == R.id.sheet_color_5) { // Sheet色5 タップ
			showAlertDialogColor(5);

		} else if (clickId == R.id.sheet_color_background) {// 背景部分 タップ
			showColorSelectDialog();
		}
	}

	/*--------------------------------------------------
	 * その他のメソッド
	 -------------------------------------------------*/
	private void showAlertDialogColor(final int sheetNo) {

		// Item order fixes the index passed as which: blue is 0 and yellow is 7, so reordering
		// this array changes which stored color index each name maps to.
		final CharSequence[] items = {
				getString(R.string.sheet_color_blue),
				getString(R.string.sheet_color_gray),
				getString(R.string.sheet_color_green),
				getString(R.string.sheet_color_orange),
				getString(R.string.sheet_color_pink),
				getString(R.string.sheet_color_purple),
				getString(R.string.sheet_color_red),
				getString(R.string.sheet_color_yellow) };

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// colorIndexを渡す。0-7までの値が入る
				updateBackGroundImage(sheetNo, which);
			}
		});
		alertDialogBuilder.show();
	}

	private void updateBackGroundImage(int index, int colorIndex) {
		// The drawable comes from SettingsAccessor for the color index and the view is chosen by
		// sheet number; an index outside 1 to 5 updates no view but is still stored in the map.
		int resId = SettingsAccessor.getBackgroundResourceId(this, colorIndex);
		if (index == 1) {
			mSheetView1.setBackgroundResource(resId);
		} else if (index == 2) {
			mSheetView2.setBackgroundResource(resId);
		} else if (index == 3) {
			mSheetView3.setBackgroundResource(resId);
		} else if (index == 4) {
			mSheetView4.setBackgroundResource(resId);
		} else if (index == 5) {
			mSheetView5.setBackgroundResource(resId);
		}

		mSheetMap.remove(Integer.valueOf(index));
		mSheetMap.put(index, colorIndex);
	}

	// 選択可能な表示を更新
	private void updateSelectableCount(int selectInt) {
		// Worked example for 4 sheets: no3 = 2, no4 = 1 and no5 = 0, so rows 3 and 4 are shown and
		// row 5 is hidden. With 2 all three are hidden, and with 5 all three are shown.
		int no3 = selectInt - 2;
		int no4 = no3 - 1;
		if (no3 > 0) {
			mBase3.setVisibility(View.VISIBLE);
		} else {
			mBase3.setVisibility(View.GONE);
		}
		int no5 = no4 - 1;
		if (no4 > 0) {
			mBase4.setVisibility(View.VISIBLE);
		} else {
			mBase4.setVisibility(View.GONE);
		}
		if (no5 > 0) {
			mBase5.setVisibility(View.VISIBLE);
		} else {
			mBase5.setVisibility(View.GONE);
		}
	}

	// かわいいテーマの背景設定時
	private void showColorSelectDialog() {
		final CharSequence[] items = { getString(R.string.sheet_color_blue),
				getString(R.string.sheet_color_green),
				getString(R.string.sheet_color_pink) };

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int resourceId = 0;
				// which values 0, 1 and anything else map to blue, green and pink, matching the
				// item order. The chosen color id is kept in mColorSave for saving, and the
				// drawable is shown immediately.
				if (which == 0) {
					resourceId = R.drawable.repeat_blue;
					mColorSave = SettingsAccessor.COLOR_ID_BLUE;
				} else if (which == 1) {
					resourceId = R.drawable.repeat_green;
					mColorSave = SettingsAccessor.COLOR_ID_GREEN;
				} else {
					resourceId = R.drawable.repeat_pink;
					mColorSave = SettingsAccessor.COLOR_ID_PINK;
				}
				mSheetBackground.setBackgroundResource(resourceId);
			}
		});
		alertDialogBuilder.show();
	}
}

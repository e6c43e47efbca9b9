/*
 * Shows a calculation sheet as a vertical list of rows, each with a value cell, an operator cell
 * and an illusion cell, and routes keypad codes into whichever cell is targeted. One int, mTarget,
 * encodes both row and cell kind in three bands of 64 ids, and every input, touch, highlight and
 * popup path reads or rewrites it. Rows are restored from and saved to the database per page.
 * After each change the row list and the IPipeToBody callback go to
 * IntelCalculation.calcAndDispAnswer. Row insert and delete from the popup opened on an illusion
 * cell first run an animation, then apply the change from a delayed Handler message.
 */
package jp.zalrevan.calculator.calzo.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.zalrevan.calculator.calzo.R;
import jp.zalrevan.calculator.calzo.custom.OperatorTextView;
import jp.zalrevan.calculator.calzo.custom.ValueTextView;
import jp.zalrevan.calculator.calzo.device.SoundEffect2;
import jp.zalrevan.calculator.calzo.device.VibrateOperator;
import jp.zalrevan.calculator.calzo.provider.CalcData;
import jp.zalrevan.calculator.calzo.provider.CalzoDBAccessor;
import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;
import jp.zalrevan.calculator.calzo.util.UtilityMethods;

/**
 * Output Sheet of Calzo.<br>
 * valueのidは0〜63、operatorは64〜127、illusionTextは128〜191を使用し<br>
 * 0〜63のvalue部分を間接的に特定する<br>
 */
public class CalcSheetLayout extends LinearLayout implements View.OnTouchListener {
	
	/**
	 * Translucent yellow painted behind the targeted cell; LOWLIGHT_COLOR is fully transparent and
	 * removes it again.
	 */
	public static final int HIGHLIGHT_COLOR = Color.argb(100, 255, 255, 0);
	public static final int LOWLIGHT_COLOR = Color.argb(0, 0, 0, 0);
	
	private static final String TAG = "Calzo";

	/**
	 * Row cap; it equals the width of each id band, so a row index always fits between one band
	 * base and the next.
	 */
	private static final int MAX_CALCULATE_STEP = 64; 
	/**
	 * Band bases: row r uses id r for its value cell, 64 + r for its operator and 128 + r for its
	 * illusion cell, so row 5 gets 5, 69 and 133.
	 */
	private static final int TARGET_ID_NUM_BASE = 0;
	private static final int TARGET_ID_OP_BASE = 64;
	private static final int TARGET_ID_ILL_BASE = 128;
	private static final int TARGET_ID_BORDER = 192;
	/**
	 * Lies outside every band, so input, highlighting and copying treat it as no cell selected.
	 */
	private static final int NO_TARGET = 0xdead;

	/**
	 * Row tint for hook operators, applied only when the priority colour setting is on.
	 */
	private static final int DOUBLE_OPERATOR_COLOR = Color.argb(50, 255, 255, 255);

	private static final int TARGET_TYPE_NUM = 0;
	private static final int TARGET_TYPE_OPERATOR = 1;
	private static final int TARGET_TYPE_ILLUSION = 2;

	private final LayoutInflater mInflater;
	private List<CalcDataPack> mPackList;
	private Context mContext;
	private IPipeToBody mPipeToBody;
	private PopupButtonAction mPopupAction;

	/** ダミーのview追加Flag */
	private boolean mDummyFlg = false;
	/**
	 * Number of rows built; kept equal to mPackList.size() by makeOneCalcArea and
	 * deleteOneCalcArea, and reset to zero by doClear.
	 */
	private int mCreatedSteps;
	private final int mPage;

	/** 現在ターゲット中のPosition */
	private int mTarget;

	/**
	 * Target that was last painted, so the next highlight can clear that row first.
	 */
	private int mRegTarget;

	/** ScrollViewへの参照 */
	private ScrollView mScrollView;
	/**
	 * Set once the database has been cleared after a failure; from then on saveCalculate writes
	 * nothing.
	 */
	private boolean mErrorFlg = false;

	/**
	 * Constructor.
	 * @param c context
	 * @param page 計算結果を保持するためのpage
	 * @param sv ScrollViewへの参照
	 * @param pipe Calzo本体へのパイプ
	 */
	public CalcSheetLayout(Context c, int page, ScrollView sv, IPipeToBody pipe) {
		super(c);
		this.setOrientation(VERTICAL);
		mContext = c;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPage = page;
		mPipeToBody = pipe;
		
		// A stored target that is negative or NO_TARGET falls back to the first value cell.
		mTarget = CalzoDBAccessor.getSavedTarget(mContext, mPage);
		if (mTarget < 0 || mTarget == NO_TARGET) {
			mTarget = 0;
		}
		
		mScrollView = sv;
		mPopupAction = new PopupButtonAction(this);
		// The sheet handles every touch itself and works out the cell from the coordinates.
		this.setOnTouchListener(this);
		
		mPackList = new LinkedList<CalcDataPack>();
		// Any failure while rebuilding from stored data wipes this page's rows and target and
		// closes the activity rather than showing a partial sheet.
		try {
			recoveryCalculate();
			highlightTarget();
		} catch (Exception e) {
			clearDBAndFinish();
		}
	}

	/**
	 * Builds one row per stored step in list order, restoring value, digit counts, unary option
	 * and operator; a missing or empty list yields a single blank row, and rows with a hook
	 * operator get their tint back.
	 */
	private void recoveryCalculate() {
		List<CalcData> list = CalzoDBAccessor.getCalcDataList(mContext, mPage);
		if (null == list || list.size() <= 0) {
			makeOneCalcArea(0, false);
		} else {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				CalcData cd = list.get(i);
				makeOneCalcArea(i, false);
				ValueTextView vtv = mPackList.get(i).valueTV;
				OperatorTextView otv = mPackList.get(i).operatorTV;
				
				vtv.setBackData(cd.calcData, cd.iTimes, cd.dTimes);
				vtv.setOption(cd.preOperator);
				otv.setOpType(cd.operator);
				if (cd.operator == Input.OPERATOR_HOOK_ADDITION
						|| cd.operator == Input.OPERATOR_HOOK_SUBTRACTION
						|| cd.operator == Input.OPERATOR_HOOK_MULTIPLICATION
						|| cd.operator == Input.OPERATOR_HOOK_DIVISION) {
					changeOneRowColor(i);
				}
			}
		}
	}
	
	/**
	 * 計算式のテーブルへの保存<br>
	 * ただしエラー発生後は保存しない<br>
	 */
	public void saveCalculate() {
		
		if (mErrorFlg) {
			return;
		}
		if (mPackList == null || mPackList.size() == 0) {
			return;
		}
		// 一度削除して保存
		CalzoDBAccessor.deleteCalcData(mContext, mPage);
		List<CalcData> addList = new ArrayList<CalcData>();
		
		int size = mPackList.size();
		for (int i = 0; i < size; i++) {
			ValueTextView vtv = mPackList.get(i).valueTV;
			OperatorTextView otv = mPackList.get(i).operatorTV;
			
			CalcData cd = new CalcData();
			// Step numbers are list positions, so reloading restores the same row order.
			cd.step = i;
			cd.operator = otv.getOpType();
			cd.preOperator = vtv.getOption();
			cd.calcData = vtv.getCalData();
			cd.iTimes = vtv.getIntegerTimes();
			cd.dTimes = vtv.getDecimalTimes();
			cd.page = mPage;
			
			addList.add(cd);
		}
		CalzoDBAccessor.putCalcDataList(mContext, addList);
		// The target is stored alongside the rows so the cursor returns to the same cell on
		// restore.
		CalzoDBAccessor.saveTargetPosition(mContext, mPage, mTarget);
	}
	
	/**
	 * 答えを表示させる<br>
	 */
	public void showAnswer() {
		// Row 0's operator is cleared first, since no value precedes it.
		firstOperatorFix();
		IntelCalculation.calcAndDispAnswer(mPackList, mPipeToBody);
	}
	
	/**
	 * 0~Bkで入力されたコードをValueTextViewに対してInputするメイン<br>
	 * @param code コード
	 * @param value 数値入力用
	 */
	public void input(int code, double value) {
		if (mTarget == NO_TARGET) {
			return;
		}
		// Splits mTarget into cell kind and row index; for example 70 falls in the operator band
		// and gives row 6, while 140 gives illusion row 12.
		int targetID = 0;
		int targetType = 0;
		if (TARGET_ID_NUM_BASE <= mTarget && mTarget < TARGET_ID_OP_BASE) {
			targetType = TARGET_TYPE_NUM;
			targetID = mTarget;
		} else if (TARGET_ID_OP_BASE <= mTarget && mTarget < TARGET_ID_ILL_BASE) {
			targetType = TARGET_TYPE_OPERATOR;
			targetID = mTarget - TARGET_ID_OP_BASE;
		} else if (TARGET_ID_ILL_BASE <= mTarget && mTarget < TARGET_ID_BORDER) {
			targetType = TARGET_TYPE_ILLUSION;
			targetID = mTarget - TARGET_ID_ILL_BASE;
		} else {
			Log.i(TAG, "No target selected.");
			return;
		}
		// Codes are checked in order: digits and decimal point, binary operators, unary operators,
		// then actions; any other code returns without recomputing.
		try {
			// 数字入力
			if (Input.NUMBER_0 <= code && code <= Input.NUMBER_00 || code == Input.DECIMAL) {
				inputValue(code, targetType, targetID);
			}
			// 2項演算子入力
			else if (Input.BASE_OPERATOR <= code && code < Input.BASE_PRE_OPERATOR) {
				inputOperator(code, targetType, targetID);
				firstOperatorFix();
			}
			// 1項演算子入力
			else if (Input.BASE_PRE_OPERATOR <= code && code < Input.BASE_ACTION) {
				inputPreOperator(code, targetType, targetID);
			}
			// アクションコマンド
			else if (Input.BASE_ACTION <= code) {
				inputAction(code, targetType, targetID, value);
			} else {
				return;
			}
		} catch (IndexOutOfBoundsException e) {
			clearDBAndFinish();
			return;
		}
		// 計算結果の表示
		IntelCalculation.calcAndDispAnswer(mPackList, mPipeToBody);
	}
	
	/**
	 * 数字の入力
	 * @param code
	 * @param targetType
	 * @param targetID
	 */
	private void inputValue(int code, int targetType, int targetID) {
		// The row is looked up before the switch, so an out-of-range targetID throws here and is
		// caught in input.
		ValueTextView vtv = mPackList.get(targetID).valueTV;
		switch (targetType) {
		case TARGET_TYPE_NUM:
			if (code == Input.NUMBER_0) {
				vtv.setDataZero();
			} else if (code == Input.NUMBER_00) {
				// Double zero is entered as two single zeros.
				vtv.setDataZero();
				vtv.setDataZero();
			} else if (code == Input.DECIMAL) {
				vtv.decimalStart();
			} else {
				vtv.setData(code);
			}
			break;
		// A digit pressed while on an illusion cell moves the cursor to that row's value cell
		// without entering the digit.
		case TARGET_TYPE_ILLUSION:
			mTarget = targetID;
			highlightTarget();
			break;
		default:
			// nop.
			break;
		}
		// The number sound plays on every path, including the illusion and ignored cases.
		mPipeToBody.onPlayEffect(SoundEffect2.SOUND_TYPE_NUM);
	}
	
	/**
	 * 2項演算子の入力
	 * @param code
	 * @param targetType
	 * @param targetID
	 */
	private void inputOperator(int code, int targetType, int targetID) {
		ValueTextView vtv = mPackList.get(targetID).valueTV;
		OperatorTextView otv = mPackList.get(targetID).operatorTV;
		
		// Sum of integer and decimal digit counts; zero means the row's value is still empty.
		int intTimes = vtv.getIntegerTimes() + vtv.getDecimalTimes();
		boolean changed = true;
		
		switch (targetType) {
		case TARGET_TYPE_NUM:
			// With a value present, the operator opens a new row at the end of the sheet, not
			// after the targeted row, and targets its value cell; with 3 rows the new row is index
			// 3 and its operator receives the code.
			if (intTimes != 0) {
				if (mCreatedSteps >= MAX_CALCULATE_STEP) {
					// At the cap nothing changes and no sound plays.
					return;
				}
				mTarget = mCreatedSteps;
				makeOneCalcArea(mTarget, true);
				// Scrolling is posted so it runs after the new row has been laid out.
				mScrollView.post(new Runnable() {
				    @Override
					public void run() {
				        mScrollView.fullScroll(View.FOCUS_DOWN);
				    }
				});
				// makeOneCalcArea has already incremented mCreatedSteps, so this index is the new
				// row.
				OperatorTextView newOtv = mPackList.get(mCreatedSteps - 1).operatorTV;
				changed = newOtv.setOpType(code);
			} else {
				changed = otv.setOpType(code);
			}
			break;
		case TARGET_TYPE_OPERATOR:
			changed = otv.setOpType(code);
			// If the row's value is empty, the cursor moves from the operator to that row's value
			// cell.
			if (intTimes == 0) {
				mTarget = targetID;
			}
			break;
		// From an illusion cell the key only moves the cursor to that row's operator; changed
		// stays true, so the plain operator sound plays.
		case TARGET_TYPE_ILLUSION:
			mTarget = targetID + TARGET_ID_OP_BASE;
			break;
		default:
			// nop.
			return;
		}
		// Recolour after the target moved, then re-tint the targeted row in case it now carries a
		// hook operator.
		highlightTarget();
		checkDoubleOperator();
		// 実際に変換があってから音を鳴らす
		if (changed) {
			// The operator sound plays when the operator really changed, the hook sound when it was
			// already set.
			mPipeToBody.onPlayEffect(SoundEffect2.SOUND_TYPE_OPE);
		} else {
			mPipeToBody.onPlayEffect(SoundEffect2.SOUND_TYPE_OPE_HOOK);
		}
	}
	
	/**
	 * 1項演算子の入力
	 * @param code
	 * @param targetType
	 * @param targetID
	 */
	private void inputPreOperator(int code, int targetType, int targetID) {
		ValueTextView vtv = mPackList.get(targetID).valueTV;
		
		switch (targetType) {
		case TARGET_TYPE_NUM:
			// The unary operator is stored as the value cell's option, which getCopyValue also
			// applies.
			vtv.setOption(code);
			break;
		case TARGET_TYPE_ILLUSION:
			mTarget = targetID;
			highlightTarget();
			break;
		default:
			// nop.
			break;
		}
	}
	
	/**
	 * 命令コマンドの実行
	 * @param code
	 * @param targetType
	 * @param targetID
	 * @param value 
	 */
	private void inputAction(int code, int targetType, int targetID, double value) {
		// Clear is handled before the row lookup, so it works whatever the target is.
		if (code == Input.ACTION_CLEAR) {
			doClear();
			return;
		}
		ValueTextView vtv = mPackList.get(targetID).valueTV;
		switch (targetType) {
		case TARGET_TYPE_NUM:
			if (code == Input.ACTION_DELETE) {
				vtv.deleteOneNum();
			}
			else if (code == Input.ACTION_PASTE) {
				// Paste only goes into a value cell; every other cell kind ignores it.
				doPaste(targetID, value);
			}
			break;
		// On an illusion cell any other action just moves the cursor to that row's value.
		case TARGET_TYPE_ILLUSION:
			mTarget = targetID;
			highlightTarget();
			break;
		default:
			// nop.
			break;
		}
	}

	/**
	 * Resets to a single blank row; the dummy flag is dropped so makeOneCalcArea adds a fresh
	 * spacer, and the old highlight is cleared before the views are removed.
	 */
	private void doClear() {
		mDummyFlg = false;
		lowlightOneLine();
		removeAllViews();
		mPackList.clear();
		mCreatedSteps = 0;
		mTarget = 0;
		makeOneCalcArea(mTarget, true);
		mRegTarget = mTarget;
		highlightTarget();
	}

	private void doPaste(int targetID, double value) {
		ValueTextView vtv = mPackList.get(targetID).valueTV;
		// A value whose integer string is the overflow marker is not pasted.
		String str = UtilityMethods.NumToStringInteger(value);
		if (ValueTextView.OVERFLOW_ERROR.equals(str)) {
			return;
		}
		// The integer digit count is the string length; the decimal count comes from the
		// UtilityMethods helpers, with GetDecNum told whether the value is negative.
		int active = str.length();
		int decimal;
		if (value >= 0) {
			decimal = UtilityMethods.CalDesEssen(value, UtilityMethods.GetDecNum(active, false));
		} else {
			decimal = UtilityMethods.CalDesEssen(value, UtilityMethods.GetDecNum(active, true));
		}
		// A negative value is stored as its magnitude with the plus/minus option, so -12.5 becomes
		// 12.5 marked ±, and getCopyValue negates it back.
		if (value < 0) {
			if (vtv.getOption() != Input.PRE_OPERATOR_PLUS_MINUS) {
				vtv.setOption(Input.PRE_OPERATOR_PLUS_MINUS);
			}
			vtv.setBackData(-1 * value, active, decimal);
		} else {
			vtv.setBackData(value, active, decimal);
		}
	}
	
	/**
	 * １行追加する<br>
	 * @param step 追加する位置
	 * @param anim アニメーションさせるか
	 */
	private void makeOneCalcArea(final int step, boolean anim) {
		// Past 64 rows the ids would spill into the next band, so no row is created.
		if (mCreatedSteps >= MAX_CALCULATE_STEP) {
			return; 
		}
		mCreatedSteps ++;
		// CREATE_ROW
		View rowView;
		// Either theme layout has to provide calcDataId, operatorId and illusionId, since the
		// casts and setId calls below use them.
		if (SettingsAccessor.getVisualTheme(mContext) == SettingsAccessor.THEME_KAWAII) {
			rowView = mInflater.inflate(R.layout.data_row_kawaii, null);
		} else {
			rowView = mInflater.inflate(R.layout.data_row, null);
		}
		CalcDataPack pack = new CalcDataPack();
		pack.valueTV = (ValueTextView) rowView.findViewById(R.id.calcDataId);
		pack.operatorTV = (OperatorTextView) rowView.findViewById(R.id.operatorId);
		pack.illTextView = (TextView) rowView.findViewById(R.id.illusionId);
		pack.rowView = rowView;

		// List position and child index both equal step, and the ids are taken from it; rows after
		// step must already be renumbered, as insertOneCalcArea does.
		mPackList.add(step, pack);
		pack.valueTV.setId(step + TARGET_ID_NUM_BASE);
		pack.operatorTV.setId(step + TARGET_ID_OP_BASE);
		pack.illTextView.setId(step + TARGET_ID_ILL_BASE);
		
		// Animation
		if (anim) {
    		Animation am_in = new AlphaAnimation(0, 1);
    		am_in.setDuration(150);
    		am_in.setInterpolator(new AccelerateDecelerateInterpolator());
    		rowView.startAnimation(am_in);
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		this.addView(rowView, step, lp);
		// An invisible spacer is added once, right after the first row; later rows are inserted at
		// indices no higher than the row count, so the spacer stays last and child index keeps
		// matching row index.
		if (!mDummyFlg) {
			mDummyFlg = true;
			View dummyView = mInflater.inflate(R.layout.data_row, null);
			dummyView.setVisibility(View.INVISIBLE);
			this.addView(dummyView, step + 1, lp);
		}
	}
	
	/**
	 * ポップアップを強制的に消す
	 */
	public void dismissPopupWrap() {
		mPopupAction.dismissPopup();
	}
	
	/**
	 * Popupが現在見えているか？
	 * @return true if popup is showing.
	 */
	public boolean isShownPopup() {
		return mPopupAction.isShowing();
	}

	/**
	 * TouchEventListener
	 */
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		// Touch down closes any open popup and notifies the body; the cell is chosen only on
		// release.
		case MotionEvent.ACTION_DOWN:
			dismissPopupWrap();
			mPipeToBody.onCalcSheetTouchDowned();
			break;
		case MotionEvent.ACTION_UP:
			int x = (int) event.getX();
			int y = (int) event.getY();
			int id = searchTarget(x, y);
			// Every release moves the target, even below the last row, since searchTarget clamps
			// to existing rows.
			mTarget = id;
			highlightTarget();
			// illusion部分ならポップアップを表示
			if (TARGET_ID_ILL_BASE <= id && id < TARGET_ID_BORDER) {
				// The whole row is highlighted, and the popup keeps this illusion id for insert
				// and delete.
				highlightOneLine();
				mPopupAction.showPopup(id);
				VibrateOperator.doVibrate();
				mPipeToBody.onPlayEffect(SoundEffect2.SOUND_TYPE_OPE);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			break;
		}
		// Consuming every event is what lets ACTION_UP reach this listener after ACTION_DOWN.
		return true;
	}

	
	/**
	 * downupでtouchした座標からターゲットを検索する
	 * @param x
	 * @param y
	 * @return ターゲットとしたview
	 */
	private int searchTarget(int x, int y) {
		// The column is picked from x against bounds taken from row 0's operator and illusion view
		// widths, and falls to the value band past both.
		int rtnId = 0;
		OperatorTextView otv = mPackList.get(rtnId).operatorTV;
		TextView ill = mPackList.get(rtnId).illTextView;
		int vtvWidth = otv.getWidth();
		int vtvHeight = ill.getHeight();
		if (x <= vtvWidth) {
			rtnId += TARGET_ID_ILL_BASE;
		} else if (x <= vtvWidth + ill.getWidth()) {
			rtnId += TARGET_ID_OP_BASE;
		} else {
			rtnId += TARGET_ID_NUM_BASE;
		}
		// Assumes equal row heights: with height 40, y 130 gives row 3, clamped to the last row if
		// fewer exist.
		y = y / vtvHeight;
		if (y >= mCreatedSteps) {
			y = mCreatedSteps - 1;
		}
		rtnId += y;
		return rtnId;
	}
	
	/**
	 * 色変化を起こす
	 * @param id target
	 * @param color 背景色の変化
	 */
	private void changeBackColor(int id, int color) {
		// Only value and operator ids are painted, and ids of 128 and up are ignored; a row beyond
		// the list falls back to row 0.
		if (id < TARGET_ID_OP_BASE) {
			if (mPackList.size() <= id) {
				id = 0;
			}
			mPackList.get(id).valueTV.setBackgroundColor(color);
		} else if (id < TARGET_ID_ILL_BASE) {
			int targetId = id - TARGET_ID_OP_BASE;
			if (mPackList.size() <= targetId) {
				targetId = 0;
			}
			mPackList.get(targetId).operatorTV.setBackgroundColor(color);
		}
	}
	
	/**
	 * mTargetの色かわえる
	 */
	private void highlightOneLine() {
		// Takes an illusion id: painting id, id - 64 and id - 128 colours nothing, then the
		// operator cell, then the value cell, so 131 paints 67 and 3.
		int target = mTarget;
		mRegTarget = target;
		changeBackColor(target, HIGHLIGHT_COLOR);
		target -= TARGET_ID_OP_BASE;
		changeBackColor(target, HIGHLIGHT_COLOR);
		target = mTarget - TARGET_ID_ILL_BASE;
		changeBackColor(target, HIGHLIGHT_COLOR);
	}
	
	/**
	 * mRegTargetの行の色を戻す
	 */
	private void lowlightOneLine() {
		// Reduces any id to its row r, then clears r, r + 128 (no effect) and r + 64, which are
		// the value and operator cells.
		int target = mRegTarget;
		if (target >= TARGET_ID_ILL_BASE) {
			target -= TARGET_ID_ILL_BASE;
		} else if (target >= TARGET_ID_OP_BASE) {
			target -= TARGET_ID_OP_BASE;
		}
		changeBackColor(target, LOWLIGHT_COLOR);
		target += TARGET_ID_ILL_BASE;
		changeBackColor(target, LOWLIGHT_COLOR);
		target -= TARGET_ID_OP_BASE;
		changeBackColor(target, LOWLIGHT_COLOR);
	}
	
	/**
	 * mTargetの色かわえる
	 */
	private void highlightTarget() {
		// Clears the previous target's row before painting the new one, then records it for the
		// next call.
		lowlightOneLine();
		int target = mTarget;
		changeBackColor(target, HIGHLIGHT_COLOR);
		mRegTarget = target;
	}
	
	/**
	 * 先頭行の演算子の固定
	 */
	private void firstOperatorFix() {
		// Row 0 has no preceding value, so its operator is forced to nothing after any change that
		// can reach row 0.
		OperatorTextView otv = mPackList.get(0).operatorTV;
		if (otv.getOpType() != Input.OPERATOR_NOTHING) {
			otv.setOpType(Input.OPERATOR_NOTHING);
		}
	}
	
	/**
	 * 現在ターゲットとしている行のOpがダブル乗退かどうかのチェック
	 */
	private void checkDoubleOperator() {
		// Value and operator ids map to their row; illusion ids and NO_TARGET leave the colours
		// unchanged.
		int target = mTarget;
		if (target == NO_TARGET) {
			return;
		}
		if (target < TARGET_ID_OP_BASE) {
			// value部分はそのまま行番号
		} else if (target < TARGET_ID_ILL_BASE) {
			target -= TARGET_ID_OP_BASE;
		} else { 
			return;
		}
		changeOneRowColor(target);
	}
	
	private void changeOneRowColor(int target) {
		// With priority colouring off, row backgrounds stay as they are.
		if (!SettingsAccessor.isPriorityColorEnabled(mContext)) {
			return;
		}
		CalcDataPack pack = mPackList.get(target);
		
		switch (pack.operatorTV.getOpType()) {
		case Input.OPERATOR_HOOK_ADDITION:
		case Input.OPERATOR_HOOK_SUBTRACTION:
		case Input.OPERATOR_HOOK_MULTIPLICATION:
		case Input.OPERATOR_HOOK_DIVISION:
			pack.rowView.setBackgroundColor(DOUBLE_OPERATOR_COLOR);
			break;
		default:
			pack.rowView.setBackgroundColor(LOWLIGHT_COLOR);
			break;
		}
	}
	
	/**
	 * 対象の位置の行を削除する
	 * @param target 対象位置
	 */
	private void deleteOneCalcArea(int target) {
		// Child index equals row index because the spacer stays last, so the view and its pack are
		// removed together.
		removeViewAt(target);
		mPackList.remove(target);
		// ID振り直し
		for (int i = target + 1; i < mCreatedSteps; i++) {
			CalcDataPack pack = mPackList.get(i - 1);
			pack.illTextView.setId(i + TARGET_ID_ILL_BASE - 1);
			pack.operatorTV.setId(i + TARGET_ID_OP_BASE - 1);
			pack.valueTV.setId(i + TARGET_ID_NUM_BASE -1);
		}
		mCreatedSteps --;
		// The new row 0 may carry an operator, so it is cleared before recomputing.
		firstOperatorFix();
		IntelCalculation.calcAndDispAnswer(mPackList, mPipeToBody);
		// target = 0の時は-1しないように
		if (target != 0) {
			// The cursor lands on the value of the row above, or on row 0 when the first row was
			// deleted.
			mTarget = target - 1;
		} else {
			mTarget = target;
		}
		// NO_TARGET reduces to ids of 128 or more in lowlightOneLine, so changeBackColor paints
		// nothing and no stale row index is used.
		mRegTarget = NO_TARGET;	// for Exception.
		checkDoubleOperator();
		highlightTarget();
	}
	
	/**
	 * 対象の位置に行を追加する<br>
	 * @param target 対象位置
	 */
	private void insertOneCalcArea(int target) {
		// ID振り直し
		for (int i = target; i < mCreatedSteps; i++) {
			// Rows from target on shift down one place, so their ids rise by one before the new
			// row takes target's ids.
			CalcDataPack pack = mPackList.get(i);
			pack.illTextView.setId(i + TARGET_ID_ILL_BASE + 1);
			pack.operatorTV.setId(i + TARGET_ID_OP_BASE + 1);
			pack.valueTV.setId(i + TARGET_ID_NUM_BASE + 1);
		}
		// １つ追加
		makeOneCalcArea(target, true);
		highlightTarget();
	}

	/**
	 * mErrorFlg is set first so no later save writes the failed state back; the context must be an
	 * Activity.
	 */
	private void clearDBAndFinish() {
		mErrorFlg = true;
		CalzoDBAccessor.deleteCalcData(mContext, mPage);
		CalzoDBAccessor.deleteTarget(mContext, mPage);
		((Activity) mContext).finish();
	}

	/**
	 * Targetの状態を変化させる
	 * @param isEnabled
	 */
	public void changeTargetState(boolean isEnabled) {
		// Enabling always starts at the first value cell; disabling sets NO_TARGET, and input then
		// ignores every code.
		if (isEnabled) {
			mTarget = 0;
			highlightTarget();
		} else {
			mTarget = NO_TARGET;
			lowlightOneLine();
		}
	}

	public double getCopyValue() {
		double value = 0;
		// Only a value cell yields a number; any other target, including NO_TARGET, gives 0. The
		// option is applied: 9 with root gives 3, and with plus/minus gives -9.
		if (mTarget < TARGET_ID_OP_BASE) {
			value = mPackList.get(mTarget).valueTV.getCalData();
			int option = mPackList.get(mTarget).valueTV.getOption();
			if (option == Input.PRE_OPERATOR_ROOT) {
				value = Math.sqrt(value);
			} else if (option == Input.PRE_OPERATOR_PLUS_MINUS) {
				value *= -1;
			}
		}
		return value;
	}

	public String getCopyString() {
		String ans = "";
		// Displayed text of the targeted value cell, or an empty string for any other target.
		if (mTarget < TARGET_ID_OP_BASE) {
			ValueTextView vtv = mPackList.get(mTarget).valueTV;
			ans = vtv.getText().toString();
		}
		return ans;
	}
	/**
	 * packListを返す
	 * @return collection
	 */
	public List<CalcDataPack> getCalcList() {
		// The live list itself is returned, so changes through it affect the sheet.
		return mPackList;
	}

	/**
	 * <p>Popupボタンを押したときのアクション</p>
	 *
	 */
	private class PopupButtonAction implements OnClickListener {

		/**
		 * Message codes for the delayed handler; both insert codes do the same insert at the row
		 * computed beforehand.
		 */
		private static final int WHAT_INSERT_LINE_DOWN = 3;
		private static final int WHAT_INSERT_LINE_UP = 2;
		private static final int WHAT_DELETE_LINE = 1;

		private LinearLayout mLinearLayout;
		private PopupWindow mPopupWindow;
		private static final int ANIMATION_DURATION = 300;

		/** アニメーションをつける行数 */
		private static final int ANIMATION_LINES = 10;

		/**
		 * Illusion id of the row the popup was opened on.
		 */
		private int mFixAreaId;

		/**
		 * Runs after the slide animation: clears animations on up to 11 rows from row onward, then
		 * applies the delete or insert.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int row = msg.arg1;
				int count = 0;
				for (int i = row; i < mCreatedSteps; i ++) {
					mPackList.get(i).rowView.clearAnimation();
					if (count >= ANIMATION_LINES) {
						break;
					}
					count++;
				}
				if (msg.what == WHAT_DELETE_LINE) {
					deleteOneCalcArea(row);
				} else if (msg.what == WHAT_INSERT_LINE_UP || msg.what == WHAT_INSERT_LINE_DOWN) {
					insertOneCalcArea(row);
				}
			}
		};

		public PopupButtonAction(LinearLayout ll) {
			mLinearLayout = ll;
			initPopup();
		}

		private void initPopup() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popup_buttons, null);
			View insertUpBtn = popupView.findViewById(R.id.insertUpBtn);
			insertUpBtn.setOnClickListener(this);
			View deleteBtn = popupView.findViewById(R.id.deleteBtn);
			deleteBtn.setOnClickListener(this);
			View insertDownBtn = popupView.findViewById(R.id.insertDownBtn);
			insertDownBtn.setOnClickListener(this);

			mPopupWindow = new PopupWindow(popupView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		}

		public void showPopup(int id) {
			mFixAreaId = id;
			// Shown near the top of the sheet, centred horizontally, 30 pixels down.
			mPopupWindow.showAtLocation(mLinearLayout, Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 30);
		}

		public void dismissPopup() {
			mPopupWindow.dismiss();
		}

		public boolean isShowing() {
			return mPopupWindow.isShowing();
		}

		@Override
		public void onClick(View v) {
			// The popup is closed before the action so it is gone during the animation.
			VibrateOperator.doVibrate();
			dismissPopup();
			if (v.getId() == R.id.insertUpBtn) {
				insertAction(true);
				mPipeToBody.onPlayEffect(SoundEffect2.SOUND_TYPE_OPE);
			} else if (v.getId() == R.id.deleteBtn) {
				deleteAction();
				mPipeToBody.onPlayEffect(SoundEffect2.SOUND_TYPE_CLEAR);
			} else if (v.getId() == R.id.insertDownBtn) {
				insertAction(false);
				mPipeToBody.onPlayEffect(SoundEffect2.SOUND_TYPE_OPE);
			}
		}

		private void deleteAction() {
			// The last remaining row is never deleted, so the sheet always keeps one row.
			if (mCreatedSteps == 1) {
				return; // 安全対策
			}
			int row = mFixAreaId - TARGET_ID_ILL_BASE;
			// The row is hidden at once while the rows below slide up by their own height.
			mPackList.get(row).rowView.setVisibility(View.INVISIBLE);

			Animation am_in = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1
					);
			am_in.setDuration(ANIMATION_DURATION);
			am_in.setInterpolator(new DecelerateInterpolator(1.5f));

			// 下位の行を上位へ
			int j = 0;
			// At most rows row+1 to row+11 are animated; rows further down just jump when the
			// delete is applied.
			for (int i = row + 1; i < mCreatedSteps; i++) {
				mPackList.get(i).rowView.startAnimation(am_in);
				if (j >= ANIMATION_LINES) {
					break;
				}
				j++;
			}
			// The delete runs through the handler once the animation duration has passed.
			Message msg = mHandler.obtainMessage(WHAT_DELETE_LINE, row, 0);
			mHandler.sendMessageDelayed(msg, ANIMATION_DURATION);
		}

		private void insertAction(boolean up) {
			// 安全対策
			if (mCreatedSteps >= MAX_CALCULATE_STEP) {
				return;
			}
			int row;
			// Insert above: the new row takes the tapped row's index and the target becomes its
			// operator, or its value cell at row 0, whose operator is fixed to nothing; tapping
			// 131 inserts at 3 and targets 67.
			if (up) {
				row = mFixAreaId - TARGET_ID_ILL_BASE;
				// 挿入上を選択した場合regTargetを追加してもらいたい
				mRegTarget ++;
				mTarget = mFixAreaId - TARGET_ID_ILL_BASE + TARGET_ID_OP_BASE;
				if (mTarget == TARGET_ID_OP_BASE) {
					mTarget = 0;
				}
			} else {
				// 下位置を選択した時はその下にカーソルをセットしてもらいたい
				row = mFixAreaId - TARGET_ID_ILL_BASE + 1;
				// Insert below: the new row goes after the tapped one and the target is its
				// operator; tapping 131 inserts at 4 and targets 68.
				mTarget = mFixAreaId - TARGET_ID_ILL_BASE + TARGET_ID_OP_BASE + 1;
			}

			// Rows from the insert position slide down by their own height to open the gap.
			Animation am_in = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1
					);
			am_in.setDuration(ANIMATION_DURATION);
			am_in.setInterpolator(new DecelerateInterpolator(1.5f));

			int j = 0;
			for (int i = row; i < mCreatedSteps; i++) {
				mPackList.get(i).rowView.startAnimation(am_in);
				if (j >= ANIMATION_LINES) {
					break;
				}
				j++;
			}

			// Like delete, the insert runs through the handler after the animation.
			if (up) {
				Message msg = mHandler.obtainMessage(WHAT_INSERT_LINE_UP, row, 0);
				mHandler.sendMessageDelayed(msg, ANIMATION_DURATION);
			} else {
				Message msg = mHandler.obtainMessage(WHAT_INSERT_LINE_DOWN, row, 0);
				mHandler.sendMessageDelayed(msg, ANIMATION_DURATION);
			}
		}
	}
	/**
	 * 各行のView Collection
	 * <p>
	 * ValueTextView, OperatorTextView<br>
	 * TextView(illusion用)<br>
	 * を保持<br>
	 * </p>
	 *
	 */
	public static class CalcDataPack {
		/**
		 * One row's views, kept at the same index as the row's child position in the layout.
		 */
		public ValueTextView valueTV;
		public OperatorTextView operatorTV;
		public TextView illTextView;
		public View rowView;
	}
}

/*
 * Shows the pending arithmetic operator as text and tracks its code, cycling through plain,
 * waiting and empty states as the same key repeats. setOpType updates op_type, and display then
 * picks a symbol set according to the theme, which the constructor reads only once, so a theme
 * change takes effect only in a newly built view. getOpType hands the current code to the caller
 * to act on.
 */
package jp.zalrevan.calculator.calzo.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.zalrevan.calculator.calzo.main.Input;
import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;

public class OperatorTextView extends TextView {
	private int op_type;
	/**
	 * Fixed at construction; selects the letter set, drawn in the asset font, in place of the
	 * plain symbols.
	 */
	private boolean mKawaiiFlg;
	
	public OperatorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(SettingsAccessor.getVisualTheme(context) == SettingsAccessor.THEME_KAWAII) {
			mKawaiiFlg = true;
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Elmer_P_custom.ttf");
			this.setTypeface(typeface);
		} else {
			mKawaiiFlg = false;
		}
	}
	
	// Returns true when the operator changed; repeating the same operator
	// switches it to its waiting form, and repeating it once more resets to none.
	public boolean setOpType(int type) {
		// True only when the requested code differs from the current one; the repeat path leaves
		// it false.
		boolean sameFlag = false;

		// The key of a waiting form counts as a repeat of that form.
		if(type > Input.OPERATOR_NOTHING && type + 4 == op_type) {
			type = op_type;
		}
		if(type != op_type) {
			sameFlag = true;
		} else {
			// Example: from none, addition shows "+" and returns true; addition again shows "++"
			// and returns false; a third press maps through the rule above to the default branch
			// and shows nothing.
			switch(type) {
			case Input.OPERATOR_ADDITION:
				type = Input.OPERATOR_HOOK_ADDITION;
				break;			
			case Input.OPERATOR_SUBTRACTION:
				type = Input.OPERATOR_HOOK_SUBTRACTION;
				break;			
			case Input.OPERATOR_MULTIPLICATION:
				type = Input.OPERATOR_HOOK_MULTIPLICATION;
				break;			
			case Input.OPERATOR_DIVISION:
				type = Input.OPERATOR_HOOK_DIVISION;
				break;
			default:
				type = Input.OPERATOR_NOTHING;
				break;
			}
		}
		op_type = type;
		display();
		return sameFlag;
	}
	
	public int getOpType() {
		return op_type;
	}
	
	
	private void display() {
		// Letters are used in the kawaii theme because the constructor gave this view the custom
		// typeface.
		this.setText(mKawaiiFlg?getOperatorStringKawaii():getOperatorString());
	}

	private String getOperatorString() {
		String dispStr = "";
		switch(op_type) {
		case Input.OPERATOR_NOTHING:
			dispStr = "";
			break;
		case Input.OPERATOR_ADDITION:
			dispStr = "+";
			break;
		case Input.OPERATOR_SUBTRACTION:
			dispStr = "-";
			break;
		case Input.OPERATOR_MULTIPLICATION:
			dispStr = "×";
			break;
		case Input.OPERATOR_DIVISION:
			dispStr = "÷";
			break;
		case Input.OPERATOR_HOOK_ADDITION:
			dispStr = "++";
			break;
		case Input.OPERATOR_HOOK_SUBTRACTION:
			dispStr = "--";
			break;
		case Input.OPERATOR_HOOK_MULTIPLICATION:
			dispStr = "××";
			break;
		case Input.OPERATOR_HOOK_DIVISION:
			dispStr = "÷÷";
			break;
		// Unknown codes show a single space rather than an empty string.
		default:
			dispStr = " ";
			break;
		}
		return dispStr;
	}

	private String getOperatorStringKawaii() {
		String dispStrKawaii = "";
		switch(op_type) {
		case Input.OPERATOR_NOTHING:
			dispStrKawaii = "";
			break;
		case Input.OPERATOR_ADDITION:
			dispStrKawaii = "a";
			break;
		case Input.OPERATOR_SUBTRACTION:
			dispStrKawaii = "b";
			break;
		case Input.OPERATOR_MULTIPLICATION:
			dispStrKawaii = "c";
			break;
		case Input.OPERATOR_DIVISION:
			dispStrKawaii = "d";
			break;
		case Input.OPERATOR_HOOK_ADDITION:
			dispStrKawaii = "a a";
			break;
		case Input.OPERATOR_HOOK_SUBTRACTION:
			dispStrKawaii = "b b";
			break;
		case Input.OPERATOR_HOOK_MULTIPLICATION:
			dispStrKawaii = "c c";
			break;
		case Input.OPERATOR_HOOK_DIVISION:
			dispStrKawaii = "d d";
			break;
		default:
			dispStrKawaii = " ";
			break;
		}
		return dispStrKawaii;
	}
	
}

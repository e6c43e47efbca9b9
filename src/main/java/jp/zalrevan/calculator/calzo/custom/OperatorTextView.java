package jp.zalrevan.calculator.calzo.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;

public class OperatorTextView extends TextView {
	private int op_type;
	private boolean mKawaiiFlg;
	
	public OperatorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Theme 1 loads the asset font and switches the display to the letter glyphs of
		// getOperatorStringKawaii.
		if(SettingsAccessor.getVisualTheme(context) == 1) {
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
		boolean sameFlag = false;

		// The key of a waiting form counts as a repeat of that form.
		if(type > 100 && type + 4 == op_type) {
			type = op_type;
		}
		if(type != op_type) {
			sameFlag = true;
		} else {
			switch(type) {
			// A repeated 101-104 becomes its waiting form 105-108; for example, pressing 103 twice
			// shows "××".
			case 101:
				type = 105;
				break;			
			case 102:
				type = 106;
				break;			
			case 103:
				type = 107;
				break;			
			case 104:
				type = 108;
				break;
			// Repeating 100 or a waiting form 105-108 resets to 100, so a third press of the same
			// key clears the operator.
			default:
				type = 100;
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
		this.setText(mKawaiiFlg?getOperatorStringKawaii():getOperatorString());
	}

	private String getOperatorString() {
		String dispStr = "";
		switch(op_type) {
		case 100:
			dispStr = "";
			break;
		case 101:
			dispStr = "+";
			break;
		case 102:
			dispStr = "-";
			break;
		case 103:
			dispStr = "×";
			break;
		case 104:
			dispStr = "÷";
			break;
		case 105:
			dispStr = "++";
			break;
		case 106:
			dispStr = "--";
			break;
		case 107:
			dispStr = "××";
			break;
		case 108:
			dispStr = "÷÷";
			break;
		// Any code outside 100-108 shows a single space, not an empty string.
		default:
			dispStr = " ";
			break;
		}
		return dispStr;
	}

	private String getOperatorStringKawaii() {
		String dispStrKawaii = "";
		switch(op_type) {
		case 100:
			dispStrKawaii = "";
			break;
		case 101:
			dispStrKawaii = "a";
			break;
		case 102:
			dispStrKawaii = "b";
			break;
		case 103:
			dispStrKawaii = "c";
			break;
		case 104:
			dispStrKawaii = "d";
			break;
		case 105:
			dispStrKawaii = "a a";
			break;
		case 106:
			dispStrKawaii = "b b";
			break;
		case 107:
			dispStrKawaii = "c c";
			break;
		case 108:
			dispStrKawaii = "d d";
			break;
		default:
			dispStrKawaii = " ";
			break;
		}
		return dispStrKawaii;
	}
	
}

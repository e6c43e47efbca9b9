/*
 * Builds the number being typed, digit by digit, and shows it with an optional prefix. calc_data
 * holds the value, while integerTimes and decimalTimes count the typed digits. Together the counts
 * cap input at MAX_DISP_NUM and tell numToString how many fraction digits to show, including
 * trailing zeros that the double cannot hold. decimalStart sends later digits to the fraction
 * side, and every mutator ends by calling display.
 */
package jp.zalrevan.calculator.calzo.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.zalrevan.calculator.calzo.main.Input;
import jp.zalrevan.calculator.calzo.settings.SettingsAccessor;
import jp.zalrevan.calculator.calzo.util.UtilityMethods;

public class ValueTextView extends TextView {
	private static final int DECIMAL_ON = 1;
	private static final int DECIMAL_OFF = 0;
	
	public static final double MAX_SIZE_NUM = 9999999999.0;
	public static final int MAX_DISP_NUM = 10;
	public static final String OVERFLOW_ERROR = "OVERFLOW";
	
	private double calc_data;
	/**
	 * Counts typed integer digits; it can stay at 1 while the value is 0 after a typed zero.
	 */
	private int integerTimes = 0;
	private int decimalTimes = 0;
	/**
	 * Set by decimalStart or setBackData and cleared only by deleteOneNum.
	 */
	private int decimal_flg = 0;
	private int calc_option;
	
	public ValueTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		calc_data = 0;
		if(SettingsAccessor.getVisualTheme(context) == SettingsAccessor.THEME_KAWAII) {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Elmer_P_custom.ttf");
			this.setTypeface(typeface);
		}
	}
	
	public double getCalData() {
		return calc_data;
	}
	
	
	public void setData(int num) {
		// The total of typed digits, not the size of the value, caps input: ten digits in any
		// split.
		if(integerTimes + decimalTimes >= MAX_DISP_NUM) {
			return;
		} else if( decimal_flg != DECIMAL_OFF)  {
			// keta becomes 10^(decimalTimes+1): with 3 and no fraction digits, pressing 5 adds
			// 5/10, giving 3.5.
			double keta = 10.0;
			for(int i=0; i<decimalTimes; i++) {
				keta = keta*10.0;
			}
			calc_data = calc_data + (num / keta);
			decimalTimes++;
		} else {
			if( (calc_data == 0) && (integerTimes != 0) ) {
				// replaces a leading zero without adding a digit
				calc_data = num;
			} else {
				// Example: 12 then 3 gives 120 + 3 = 123, with integerTimes at 3.
				calc_data = calc_data*10.0 + num;
				integerTimes++;
			}
		}
		display();
	}
	
	public void setDataZero() {
		if(integerTimes + decimalTimes >= MAX_DISP_NUM) {
			return;
		}
		// In fraction mode a zero leaves the value unchanged and only raises decimalTimes, so "1."
		// followed by 0 shows 1.0 through the digit count.
		if( decimal_flg == DECIMAL_OFF ) {	
			if(integerTimes != 0) {
				calc_data *= 10;
				integerTimes++;
			} else {
				// A first integer zero keeps the value at 0 but is counted, which lets setData
				// replace it later.
				calc_data = 0.0;
				integerTimes++;
			}
		} else {
			decimalTimes++;
		}
		display();
	}
	
	public void decimalStart() {
		decimal_flg = DECIMAL_ON;
	}
	
	private void display() {
		StringBuffer sbDipstr = new StringBuffer();
		sbDipstr.append(optionString());
		sbDipstr.append(numToString(calc_data, decimalTimes, (decimalTimes + integerTimes)));
		sbDipstr.append(" ");
		this.setText(sbDipstr.toString());
	}

	public void deleteOneNum() {
		// Truncates to the remaining fraction digits: 3.25 with two digits becomes (long)32.5 =
		// 32, then 3.2.
		if( decimalTimes > 0) {
			decimalTimes--;
			double keta = Math.pow(10, decimalTimes);
			calc_data = (long)(calc_data * keta);
			calc_data = calc_data / keta;
		} else {
			// With no fraction digits left, the same call leaves decimal mode and also drops the
			// last integer digit, so 123 becomes 12.
			decimal_flg = DECIMAL_OFF;
			if(integerTimes > 0) {
				integerTimes--;
				calc_data = (long) (calc_data / 10.0);
			}
		}
		display();
	}

	public void setOption(int calcOption) {
		// Choosing the active option again clears it.
		if(calcOption == calc_option) {
			calc_option = Input.PRE_OPERATOR_NOTHING;
		} else {
			calc_option = calcOption;
		}
		display();
	}
	
	public int getOption() {
		return calc_option;
	}
	
	private String optionString() {
		String optStr = "";
		switch(calc_option) {
		case Input.PRE_OPERATOR_NOTHING:
			optStr = "";
			break;
		case Input.PRE_OPERATOR_PLUS_MINUS:
			optStr = "- ";
			break;
		case Input.PRE_OPERATOR_ROOT:
			optStr = "√ ";
			break;
		case Input.PRE_OPERATOR_PERCENT:
			optStr = "% ";
			break;
		default:
			break;
		}
		return optStr;
	}
	
	public void setBackData(double dData, int iInt, int iFloat) {
		calc_data = dData;
		integerTimes = iInt;
		decimalTimes = iFloat;
		// A zero fraction count leaves the decimal flag as it was.
		if(decimalTimes != 0) {
			decimal_flg = DECIMAL_ON;
		}
		display();
	}
	
	private static String numToString(double dNum, int iFloatTimes, int iTotalTimes) {
		StringBuffer sbNum = new StringBuffer();
		
		sbNum.append(UtilityMethods.NumToStringInteger(dNum));
		// An OVERFLOW_ERROR result from the integer formatter replaces the whole text.
		if(sbNum.toString().compareTo(OVERFLOW_ERROR) == 0) {
			return OVERFLOW_ERROR;
		}
		sbNum.append(UtilityMethods.NumToStringDecimalZero(dNum, iFloatTimes));
		// A lone 0 with no typed digits is shown as "/" instead.
		if( ("0".equals(sbNum.toString())) && (iTotalTimes == 0) ) {
			return "/";
		}
		
		return sbNum.toString();
	}
	
	public int getIntegerTimes() {
		return integerTimes;
	}
	
	public int getDecimalTimes() {
		return decimalTimes;
	}
	
}

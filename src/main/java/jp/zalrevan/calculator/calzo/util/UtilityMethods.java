/*
 * Formats doubles for display with DecimalFormat and counts fractional digits for the display
 * logic. NumToStringDecimalZero feeds CalDesEssen, which relies on its fraction-only, zero-padded
 * output.
 */
package jp.zalrevan.calculator.calzo.util;

import java.text.DecimalFormat;

/*--------------------------------------------------
 * クラス概要
 * （汎用系処理を提供する）
 -------------------------------------------------*/
public class UtilityMethods {
    
    /*--------------------------------------------------
     * 数値→文字列変換（整数で表示用）
     -------------------------------------------------*/
    public static String NumToStringInteger(final double dValue){
        // Values above 9,999,999,999 yield OVERFLOW. Otherwise the long cast truncates toward zero
        // before grouping, so 1234567.9 gives 1,234,567.
        if (dValue > 9999999999D){
            return "OVERFLOW";
        } else {
            DecimalFormat fmt = new DecimalFormat("###,###,###,##0");
            fmt.setMaximumFractionDigits(0);
            return fmt.format((long)dValue);
        }
    }
    
    /*--------------------------------------------------
     * 数値→文字列変換（小数で表示用）
     -------------------------------------------------*/
    public static String NumToStringDecimal(final double dValue, final int iDigit){
        final DecimalFormat fmt = new DecimalFormat("0.############");
        fmt.setMaximumFractionDigits(iDigit);
        // With no integer digits only the fraction is printed, so 3.25 with 2 digits gives .25. A
        // non-negative whole number prints a lone 0, which the length check turns into an empty
        // string.
        fmt.setMaximumIntegerDigits(0);
        final StringBuffer buffer = new StringBuffer(fmt.format(dValue));
        return buffer.length() == 1 ? "" : buffer.toString();
    }

	/*--------------------------------------------------
     * 数値→文字列変換（小数で表示用）
     -------------------------------------------------*/
    public static String NumToStringDecimalZero(final double dValue, final int iDigit){
        // Setting the maximum below 12 also lowers the minimum fraction digits, so the output has
        // exactly iDigit digits; 0.5 with 3 digits gives .500.
        final DecimalFormat fmt = new DecimalFormat("0.000000000000");
        fmt.setMaximumFractionDigits(iDigit);
        fmt.setMaximumIntegerDigits(0);
        final StringBuffer buffer = new StringBuffer(fmt.format(dValue));
        return buffer.length() == 1 ? "" : buffer.toString();
    }
	
    /*--------------------------------------------------
     * 数値→文字列変換（整数・小数混合で表示用）
     -------------------------------------------------*/
    public static String NumToStrFormat(final double dValue, final int iDecDigit){
        final DecimalFormat fmt = new DecimalFormat("###,###,###,##0.#########");
        fmt.setMaximumFractionDigits(iDecDigit);
        return fmt.format(dValue);
    }
    
    /*--------------------------------------------------
     * 小数点以下の有効数字の取り出し
     -------------------------------------------------*/
    public static int CalDesEssen(final double dParam, final int iDecDigit){
        final double wd = dParam < 0 ? dParam * -1 : dParam;
        final String sValue = NumToStringDecimalZero(wd, iDecDigit);
        // Index 0 is the decimal point, so charAt(i) is the i-th fractional digit, and scanning
        // from the last finds the last nonzero one. For 2.5 with 3 digits the string is .500 and
        // the result is 1; a whole number returns 0.
        for (int i = iDecDigit; i > 0; i--){
            if (sValue.charAt(i) != '0'){
                return i;
            }
        }
        return 0;
    }
    
    /*--------------------------------------------------
     * 表示可能な桁数の算出
     -------------------------------------------------*/
    public static int GetDecNum(int iEssenCnt, final boolean iChange){
        final int iUseCont;
        if(iChange){
            iEssenCnt--;
        }

        // Example: a count of 7 with no change falls in the 5 to 8 band, so the result is 10 − (7
        // − 1) = 4. With iChange the count is first lowered by one.
        if (iEssenCnt < 5){
            iUseCont = 0;
        } else
        if (iEssenCnt < 9){
            iUseCont =1;
        } else
        if (iEssenCnt < 13){
            iUseCont = 2;
        } else
        if (iEssenCnt < 17){
            iUseCont = 3;
        } else{
            iUseCont = 4;
        }
        return (10 - (iEssenCnt - iUseCont));
    }
}

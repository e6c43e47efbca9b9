/*
 * Tests the calculation and export rules without an activity. row() builds a sheet of operator and
 * value views in call order, and answer() passes that list to IntelCalculation.calcAndDispAnswer,
 * keeping only the answer string its callback receives. Operators are given as numeric codes; each
 * test's expected texts show which symbol a code prints as.
 */
package jp.zalrevan.calculator.calzo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.zalrevan.calculator.calzo.custom.OperatorTextView;
import jp.zalrevan.calculator.calzo.custom.ValueTextView;
import jp.zalrevan.calculator.calzo.function.BuildText;
import jp.zalrevan.calculator.calzo.main.CalcSheetLayout.CalcDataPack;
import jp.zalrevan.calculator.calzo.main.IPipeToBody;
import jp.zalrevan.calculator.calzo.main.IntelCalculation;

/** The rules under the calculator's jobs: the answer, a row's value, and the two export texts. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<CalcDataPack> sheet = new ArrayList<CalcDataPack>();

	/** Adds a row: its operator code, then its keys as typed (digits, '.', '<' for delete). */
	private ValueTextView row(int operator, String keys) {
		// Each value starts as "/" and its keys go through the same value-view calls the keys use;
		// '0' uses setDataZero, so a typed zero differs from an empty row.
		CalcDataPack pack = new CalcDataPack();
		pack.operatorTV = new OperatorTextView(context, null);
		pack.valueTV = new ValueTextView(context, null);
		pack.valueTV.setText("/");
		pack.rowView = new View(context);
		pack.operatorTV.setOpType(operator);
		for (char c : keys.toCharArray()) {
			if (c == '.') {
				pack.valueTV.decimalStart();
			} else if (c == '<') {
				pack.valueTV.deleteOneNum();
			} else if (c == '0') {
				pack.valueTV.setDataZero();
			} else {
				pack.valueTV.setData(c - '0');
			}
		}
		sheet.add(pack);
		return pack.valueTV;
	}

	private String answer() {
		final StringBuffer shown = new StringBuffer();
		// Only onCalculated matters here; sound and touch callbacks do nothing.
		IntelCalculation.calcAndDispAnswer(sheet, new IPipeToBody() {
			public void onCalculated(double ans, StringBuffer ansStr) {
				shown.append(ansStr);
			}
			public void onPlayEffect(int soundId) {
			}
			public void onCalcSheetTouchDowned() {
			}
		});
		return shown.toString();
	}

	private static String shown(TextView v) {
		return v.getText().toString();
	}

	@Test
	public void bracketsFoldFromTheLastOneBackwards() {
		// From the expected texts, 101 prints "+", 107 "××" and 105 "++"; the last bracket folds
		// first: 3 + 4 = 7, 2 × 7 = 14, 1 + 14 = 15.
		row(100, "1");
		row(101, "2");
		row(107, "3");
		row(105, "4");
		assertEquals("15", answer());
		assertEquals("1+(2×(3+4))\n=15", new BuildText().BuildMathText(sheet, "15"));
		assertEquals("1\n+2\n××3\n++4\n=15", new BuildText().BuildExistingText(sheet, "15"));
	}

	@Test
	public void plainOperatorsRunLeftToRightAndMathTextGroupsThem() {
		// Without brackets the order is strict left to right: (2 + 3) × 4 - 5 = 15.
		row(100, "2");
		row(101, "3");
		row(103, "4");
		row(102, "5");
		assertEquals("15", answer());
		assertEquals("(2+3)×4-5\n=15", new BuildText().BuildMathText(sheet, "15"));
	}

	@Test
	public void percentTakesTheRunningAnswerOnlyForAddAndSubtract() {
		row(100, "200");
		// Option 203 makes 10 a percent: with + it is 10% of 200, so 200 + 20 = 220; with × it is
		// 0.1, so 200 × 0.1 = 20.
		row(101, "10").setOption(203);
		assertEquals("220", answer());
		sheet.get(1).operatorTV.setOpType(103);
		assertEquals("20", answer());
	}

	@Test
	public void zeroDivisorCountsOnlyWhenTyped() {
		row(100, "5");
		// An empty divisor row is left out and the answer stays 5; a typed zero overflows.
		row(104, "");
		assertEquals("5", answer());
		sheet.get(1).valueTV.setDataZero();
		assertEquals("OVERFLOW", answer());
	}

	@Test
	public void answerPastTenDigitsOverflowsAndDecimalsFillTheRest() {
		// 9,999,999,999 + 1 needs eleven digits and overflows; 1234567 / 3 keeps six integer
		// digits and four decimals fill the ten.
		row(100, "9999999999");
		row(101, "1");
		assertEquals("OVERFLOW", answer());
		sheet.clear();
		row(100, "1234567");
		row(104, "3");
		assertEquals("411,522.3333", answer());
	}

	@Test
	public void valueKeepsTenDigitsAndShowsTypedDecimals() {
		// The eleventh digit is dropped, trailing decimal zeros stay as typed, a second leading
		// zero adds nothing, and each value carries a trailing space.
		ValueTextView v = row(100, "12345678901");
		assertEquals("1,234,567,890 ", shown(v));
		v = row(101, "1.050");
		assertEquals("1.050 ", shown(v));
		v = row(101, "00");
		assertEquals("0 ", shown(v));
	}

	@Test
	public void deleteDropsDecimalsThenIntegerDigits() {
		// Delete removes decimals first: 12.5 becomes 12; a second delete removes the 2, so 7
		// gives 17; 1.25 becomes 1.2.
		ValueTextView v = row(100, "12.5<");
		assertEquals("12 ", shown(v));
		assertEquals(12.0, v.getCalData(), 0);
		v = row(100, "12.5<<7");
		assertEquals("17 ", shown(v));
		v = row(100, "1.25<");
		assertEquals(1.2, v.getCalData(), 1e-9);
	}

	@Test
	public void negativeValuesAreBracketedInBothTexts() {
		row(100, "3");
		// Option 201 negates the value, and both export texts wrap it in parentheses.
		row(103, "2").setOption(201);
		assertEquals("3\n×(-2)\n=-6", new BuildText().BuildExistingText(sheet, "-6"));
		assertEquals("3×(-2)\n=-6", new BuildText().BuildMathText(sheet, "-6"));
	}
}

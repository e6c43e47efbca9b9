package jp.zalrevan.calculator.calzo.main;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.List;

import jp.zalrevan.calculator.calzo.custom.ValueTextView;
import jp.zalrevan.calculator.calzo.util.UtilityMethods;

/**
 * This class calculates order related hooks.
 */
public class IntelCalculation {

	/**
	 * OFF steps run in the left-to-right pass. ON marks a hook still waiting for a priority.
	 * RELEASE marks a hook that has one and is folded into its predecessor.
	 */
	static final int CAL_HOOK_OFF     = 0;
	static final int CAL_HOOK_ON      = 1;
	static final int CAL_HOOK_RELEASE = 2;

	// Holds the value, hook state and priority of one step
	private static class IntelCalc {
		double	data;
		int     hook_state;
		int     priority;
	}
	
	/**
	 * calcAndDispAnswer
	 */
	public static void calcAndDispAnswer(
			List<CalcSheetLayout.CalcDataPack> calcList, IPipeToBody iPipe) {
		int						i;
		int						j;
		int						step;
		int						operator;
		int						preOperator;
		int						iTimes;
		double					answer;
		int						hookCount;
		IntelCalc[]				intelCalc;
		int						priority;
		
		// Hooked steps are folded into the step before them, rightmost first, and the rest then
		// accumulate left to right from 0. Example: 2 + 3 hook× 4 gives 3 × 4 = 12, then 2 + 12 =
		// 14.
		step  = calcList.size();
		intelCalc = new IntelCalc[step];
		for (i = 0; i < step; i++) {
			intelCalc[i] = new IntelCalc();
			// Substitute the result of sequential calculation (invariant)	
			intelCalc[i].data = calcList.get(i).valueTV.getCalData();
		}
		
		// Check and set the order of hook
		hookCount = checkHookOrder(intelCalc, calcList);
		
		// Calculation of priority  processing
		priority = 0;
		while (hookCount > 0) {
			// Step 0 has no predecessor, so the search starts at 1. The operand may already hold
			// the result of later hooks.
			for (j = 1; j < step; j++) {
				if (intelCalc[j].priority == priority) {
					preOperator = calcList.get(j).valueTV.getOption();
					iTimes      = calcList.get(j).valueTV.getIntegerTimes();
					operator    = calcList.get(j).operatorTV.getOpType();
					intelCalc[j-1].data =  priorityCalcOne(j, intelCalc[j].data, 
							 intelCalc[j-1].data, preOperator, operator, iTimes);	
					// Decrease hook counts
					priority++;
					hookCount--;
					break;
				}
			}	
		}
		// Calculation of Sequential processing
		answer = 0;
		// Hooked steps are skipped because their value now lives in the previous step.
		for (i = 0; i < step; i++) {
			if (intelCalc[i].hook_state == CAL_HOOK_OFF) {
				preOperator = calcList.get(i).valueTV.getOption();
				iTimes      = calcList.get(i).valueTV.getIntegerTimes();
				operator    = calcList.get(i).operatorTV.getOpType();
				answer = priorityCalcOne(i, intelCalc[i].data,
						answer, preOperator, operator, iTimes);				
			}
		}	
	
		iPipe.onCalculated(answer, new StringBuffer(NumToStringAnswer(answer)));
	}
	
	// Calculate one step
	private static double priorityCalcOne(int step, double pData, double answer,
			int preOperator, int operator, int iTimes) {
			
		// The pre-operator operation (percent operation is different)
		if (preOperator != Input.PRE_OPERATOR_NOTHING) {
			if (preOperator == Input.PRE_OPERATOR_PLUS_MINUS) {
				// Change plus/minus
				pData *= (-1);
			} else if (preOperator == Input.PRE_OPERATOR_ROOT) {
				// root calculation.
				pData = Math.sqrt(pData);
			} else if (preOperator == Input.PRE_OPERATOR_PERCENT) {
				// percent calculation
				pData = getPercentValue(pData, answer, operator);
			}
		}
		
		// calculation
		switch (operator) {
		case Input.OPERATOR_NOTHING:
		case Input.OPERATOR_ADDITION:
			// Considering a hook addition
		case Input.OPERATOR_HOOK_ADDITION:
			answer += pData;
			break;
		case Input.OPERATOR_HOOK_SUBTRACTION:
			// Considering a hook subtraction
		case Input.OPERATOR_SUBTRACTION:
			answer -= pData;
			break;
		case Input.OPERATOR_HOOK_MULTIPLICATION:
			// Considering a hook multiplication
		case Input.OPERATOR_MULTIPLICATION:
			// A zero operand is ignored unless integer digits were entered.
			if (pData != 0) {
				answer *= pData;
			} else if (iTimes != 0){
				// When an integer is entered in the operand, zero is treated as a number.		
				answer *= pData;	
			}
			break;
		case Input.OPERATOR_HOOK_DIVISION:
			// Considering a hook division
		case Input.OPERATOR_DIVISION:
			if (pData != 0) {
				answer /= pData;
			} else if (iTimes != 0){
				// When an integer is entered in the operand, zero is treated as a number.		
				answer /= pData;	
			}
			break;
	
		default:
			// Unknown operators count only as the first step.
			if (step == 0) {
				// In the case of the first operand
				answer += pData;
			}
			break;
		}
		
		return answer;
	}
	
	/**
	 * Check whether the hook process is necessary, and calculate the priority.
	 */
	private static int checkHookOrder(IntelCalc[] calc, List<CalcSheetLayout.CalcDataPack> calcList) {
		
		// Hooks get priorities 0 to hookCount-1, from the last hook backwards, and other steps get
		// the next numbers left to right: [none, hook+, +, hook×] gives 2, 1, 3, 0.
		int     step;
		int     cnt;
		int     i;
		int     operator;
		int     priority; 
		int     hookCount;

		step  = calc.length;
		hookCount = 0;
		// clear `priority'
		priority = cnt = 0;
		for (i = 0; i < step; i++) {
			operator    = calcList.get(i).operatorTV.getOpType();
			switch(operator) {
			   // Considering a hook calculation
			case Input.OPERATOR_HOOK_ADDITION:
			case Input.OPERATOR_HOOK_SUBTRACTION:
			case Input.OPERATOR_HOOK_MULTIPLICATION:
			case Input.OPERATOR_HOOK_DIVISION:
				calc[i].hook_state = CAL_HOOK_ON;
				hookCount++;
				break;
			default:
				calc[i].hook_state = CAL_HOOK_OFF;
				break;
			}
		}
		// If there is a hooked operator then i count
		cnt = hookCount;
		
		// Calculate priority
		priority = 0;
		while (cnt > 0) {
			// Calculate from end of hooked operator
			for (i = step-1; i >= 0; i--) {
				// In this step do we need to hook down?
				if (calc[i].hook_state == CAL_HOOK_ON) {
					calc[i].hook_state = CAL_HOOK_RELEASE;
					cnt--;
					// Assigning a priority
					calc[i].priority = priority;
					priority++;
					break;
				}
			}
		}
			
		// Assign not hooked calculation
		for (i = 0; i < step; i++) {
			// These are numbered from hookCount, so they never match in the hook loop.
			if (calc[i].hook_state != CAL_HOOK_RELEASE) {
				calc[i].priority = priority;
				priority++;
			}
		}
		
		return hookCount;
	}
	
	/**
	 * Formats the answer for display.
	 */
	private static String NumToStringAnswer(double number) {
		StringBuffer sb = new StringBuffer(64);
		int iWidth;
		int dWidth;
		int decPos;
		int lg;
		String result = "";
		DecimalFormat df = new DecimalFormat("###,###,###,##0.#########");

		// Check if it exceeds the allowable range
		// Up to 10 integer digits
		if ((number > ValueTextView.MAX_SIZE_NUM) || (-ValueTextView.MAX_SIZE_NUM > number)) {
			return ValueTextView.OVERFLOW_ERROR;
		}
		
		sb.append(UtilityMethods.NumToStrFormat(number, 10));
		lg = sb.length();
		decPos = sb.indexOf(".");
		if (decPos == -1) {
			result = sb.toString();	
			return result;
		}		
		// Counts every character before '.', a minus sign included.
		iWidth = sb.substring(0, decPos).length();
		if (number >= 0) {
			dWidth = UtilityMethods.GetDecNum(iWidth, false);
		} else {
			// decimal point dividing space exist
			dWidth = UtilityMethods.GetDecNum(iWidth, true);
		}
		
		// The text is returned unchanged when it fits. Otherwise it is reformatted with group
		// separators and at most dWidth fraction digits.
		if (lg <= (iWidth + dWidth + 1)) {
			// Adjustment of the number of digits is not necessary
			result = sb.substring(0, lg);
			return result;
		}
		
		// Adjust the number of digits
		df.setMaximumFractionDigits(dWidth);
		result = df.format(number);

		return result;
	}
    /* 
     * Calculate percent	
     */
    private static double getPercentValue(double pData, double answer, int op) {
    	// Add and subtract take the percent of the running answer, while multiply and divide only
    	// divide by 100: 200 + 10% adds 20, and 200 × 10% multiplies by 0.1.
    	double result;
    	result = 0;
    	
    	switch (op) {
		case Input.OPERATOR_NOTHING:
		case Input.OPERATOR_ADDITION:
		case Input.OPERATOR_SUBTRACTION:
			result = (pData / 100) * answer;
			break;
		case Input.OPERATOR_MULTIPLICATION:
		case Input.OPERATOR_DIVISION:
			result = (pData / 100);
			break;
		// Considering the hook operators
		case Input.OPERATOR_HOOK_ADDITION:
		case Input.OPERATOR_HOOK_SUBTRACTION:
			result = (pData / 100) * answer;
			break;
		case Input.OPERATOR_HOOK_MULTIPLICATION:
		case Input.OPERATOR_HOOK_DIVISION:
			result = (pData / 100);
			break;
    	default:
    		Log.e("Calzo", "IntelCalculation inner error!!");
    		break;
    	}
    	
    	return result;
    }
}

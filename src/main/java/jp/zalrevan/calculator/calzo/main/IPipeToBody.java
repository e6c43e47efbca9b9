package jp.zalrevan.calculator.calzo.main;

/**
 * Calzo本体へのcallback用interface<br>
 */
public interface IPipeToBody {

	/**
	 * 計算値が変化したときのcallback<br>
	 * @param ans
	 * @param ans_str
	 */
	public void onCalculated(double ans, StringBuffer ans_str);

	/**
	 * 音に関するcallback
	 * @param soundId 
	 */
	public void onPlayEffect(int soundId);

	/**
	 * CalcSheetをタッチしたときのcallback
	 */
	public void onCalcSheetTouchDowned();

	
}

/*
 * Turns a sheet's rows of operator and value into two texts: a listing with one row per line, and
 * a one-line math expression. The expression is bracketed so that it reads in the same order as
 * the rows. BuildMathText copies each row into a RowBuffer, then initOpeString fills in operator
 * symbols and checkHookOrder ranks the bracket-range (hook) operators. The hook pass, the
 * add/subtract pass and the final pass then merge buffers into earlier rows, and useFlg marks each
 * row that has been merged. RemoveHalfSpace, MinusBracketOff and RemoveComma clean the result, and
 * the answer is appended after the bracketing pass.
 */
package jp.zalrevan.calculator.calzo.function;

import java.util.List;

import jp.zalrevan.calculator.calzo.custom.OperatorTextView;
import jp.zalrevan.calculator.calzo.custom.ValueTextView;
import jp.zalrevan.calculator.calzo.main.Input;
import jp.zalrevan.calculator.calzo.main.CalcSheetLayout.CalcDataPack;

public class BuildText {
	/**
	 * stateFlg values: HOOK_ON marks a hook row not yet ranked, HOOK_OFF marks any other row, and
	 * HOOK_RELEASE marks a hook row that already has its priority.
	 */
	private static final int HOOK_ON = 1;
	private static final int HOOK_OFF = 2;
	private static final int HOOK_RELEASE = 3;	
	
	public BuildText() {
	}
	
	/**
	 * Writes each row on its own line as operator then value, skipping the first row's operator,
	 * and ends with '=answer'. For rows 5 and +-3 with answer 2 the result is '5\n+(-3)\n=2'.
	 */
	public String BuildExistingText(List<CalcDataPack> data, String answer) {
		StringBuffer sb = new StringBuffer(256);
		
		int count = data.size();
		
		for (int i = 0; i < count; i++) {
			OperatorTextView opeTV = data.get(i).operatorTV;
			ValueTextView valTV = data.get(i).valueTV;
			if (i != 0) sb.append(opeTV.getText().toString());
			
			String value = valTV.getText().toString();
			// Each value text must be non-empty because its first character is read. A leading
			// minus is bracketed so that it does not run into the operator before it.
			if (value.charAt(0) == '-') {
				sb.append('(');
				sb.append(value);
				sb.append(')');
			} else {
				sb.append(value);
			}
			sb.append("\n");
		}
		sb.append("=");
		sb.append(answer);
		RemoveHalfSpace(sb);
		return sb.toString();
	}
	
	public String BuildMathText(List<CalcDataPack> data, String answer) {
		int count = data.size();
		RowBuffer[] innerData = new RowBuffer[count];		
		StringBuffer sb = new StringBuffer(256);
		
		for (int i = 0; i < count; i++) {
			ValueTextView tv = data.get(i).valueTV;	
			innerData[i] = new RowBuffer();
			innerData[i].sb.append(tv.getText());
		}
		
		//記号文字列の格納
		initOpeString(innerData, data, count);
		
		//範囲指定カッコの優先順位格納
		int hookCnt = checkHookOrder(innerData, data, count); 
		
		//範囲指定カッコの処理
		int priorityStart = 0;
		// Hooks are merged in priority order 0, 1, and so on. Each merge wraps the row before the
		// hook row in brackets, together with the hook row's operator and value. With a, +b
		// (hook), ×c (hook), row 2 has priority 0 and row 1 has priority 1. So row 1 becomes
		// '(b×c)' and then row 0 becomes '(a+(b×c))'. The scan starts at row 1, so a priority is
		// only found on rows 1 and later.
		while (hookCnt > 0) {
			for (int i = 1; i < count; i++) {
				if (innerData[i].priority == priorityStart) {
					PriorityCatOne(innerData[i - 1], innerData[i]);
					innerData[i].useFlg = true;
					priorityStart++;
					hookCnt--;
					break;
				}
			}
		}
		
		//乗算・除算の手前にある加算、減算の文字列結合
		int rollEnd = 0;
		// Repeats passes until one pass runs through every row without a merge, which is when
		// rollEnd reaches count. In each pass, the unused rows before the first × or ÷ are counted
		// from paraStart. If there are two or more, they are all bracketed together; if there is
		// one, the × or ÷ row is appended to it without brackets. For a, +b, ×c, pass 1 gives
		// '(a+b)', pass 2 appends '×c', and pass 3 makes no merge, leaving '(a+b)×c'.
		while (rollEnd != count) {
			int plusOrMinusCnt = 0;
			rollEnd = 0;
			int paraStart = -1;
			for (int i = 0; i < count; i++) {
				OperatorTextView opeTV = data.get(i).operatorTV;
				//すでに結合済みのデータは無視                                                                                               
				if (!innerData[i].useFlg) {
					//記号が「除算」「乗算」の場合はその手前までの「加算」「減算」をまとめる
					if (opeTV.getOpType() == Input.OPERATOR_DIVISION || opeTV.getOpType() == Input.OPERATOR_MULTIPLICATION) {
						if (plusOrMinusCnt > 1) {
							// The count includes paraStart itself, so after the decrement it is
							// the number of rows to append after it.
							plusOrMinusCnt--;
							PriorityCatPlu(innerData, paraStart, plusOrMinusCnt);
							break;
						} else {
							innerData[i].useFlg = true; 				//直前の「加算」「減算」が一つである場合、この次のidxと結合する
							innerData[paraStart].sb.append(innerData[i].operator);
							innerData[paraStart].sb.append(innerData[i].sb);
							break;
						}
						
					}
					plusOrMinusCnt++;
					if (paraStart == -1) paraStart = i;
				}
				// 最後まで結合が起きなければ count になりループを抜ける
				rollEnd = i + 1;
			}
		}
		
		//まだ結合されていない記号-数値の組を順に連結
		for (int i = 0; i < count; i++) {
			// The rows still unused are those never merged into an earlier row, including each
			// paraStart that took merges. Row 0's empty operator means the text has no leading
			// symbol.
			if (!innerData[i].useFlg) {
				innerData[i].useFlg = true; 				
				sb.append(innerData[i].operator);
				sb.append(innerData[i].sb.toString());
			}
		}
		
		//不要なスペースをトリム
		RemoveHalfSpace(sb);
		// Runs while commas are still present; RemoveComma below also strips commas from the
		// answer.
		MinusBracketOff(sb);
		
		//答えを連結
		sb.append("\n=");
		// This is appended after MinusBracketOff, so a negative answer after '=' is not bracketed.
		sb.append(answer);
		RemoveComma(sb);

		return sb.toString();
	}
	
	/**
	 * 範囲指定カッコを記号リストからピックアップして、優先順位を書き込み、個数を返す
	 * 
	 * @param innerData
	 * @param data
	 * @param n
	 * @return Hookの数
	 */
	private int checkHookOrder(RowBuffer[] innerData, List<CalcDataPack> data, int n) {
		int hookCount	= 0; //範囲指定中カウンタ
		int cntReset	= 0;
		int priority	= 0; //カッコの優先順位を表すインデックス
		
		//ON,OFFのチェック
		for (int i = 0; i < n; i++) {
			OperatorTextView opeTV = data.get(i).operatorTV;	
			//カッコ別に処理を分ける
			switch (opeTV.getOpType()) {
				//現在の記号がHOOKONの時はカウンタを増やしてHOOK_ONにする
				case Input.OPERATOR_HOOK_ADDITION:
				case Input.OPERATOR_HOOK_SUBTRACTION:
				case Input.OPERATOR_HOOK_MULTIPLICATION:
				case Input.OPERATOR_HOOK_DIVISION:
					hookCount++;
					innerData[i].stateFlg = HOOK_ON;
					break;
				//通常記号はHOOK_OFFになるように
				default:
					innerData[i].stateFlg = HOOK_OFF;
					break;
			}
		}
		
		//優先順位をつける
		cntReset = hookCount;
		// Each pass ranks the last hook row that is still unranked, so hooks are ranked from right
		// to left and the rightmost gets priority 0. Non-hook rows then take the following numbers
		// in row order.
		while (cntReset > 0) {
			for (int i = (n - 1); i >= 0; i--) {
				if (innerData[i].stateFlg == HOOK_ON) {
					innerData[i].stateFlg = HOOK_RELEASE;		//優先した後は忘れる
					cntReset--;
					innerData[i].priority = priority;
					priority++;
					break;
				}
			}
		}
		
		//カッコ以外に優先順位をつける
		for (int i = 0; i < n; i++) {
			if (innerData[i].stateFlg != HOOK_RELEASE) {
				innerData[i].priority = priority;
				priority++;
			}
		}
		
		return hookCount;
	}

	/**
	 * 範囲指定カッコの結合の関数
	 * 
	 * @param dest
	 * @param src
	 */
	void PriorityCatOne(RowBuffer dest, RowBuffer src) {
		// dest becomes '(' + its own text + src operator + src text + ')'. src is left unchanged,
		// so the caller marks it used.
		dest.sb.insert(0, "(");
		dest.sb.append(src.operator);
		dest.sb.append(src.sb);
		dest.sb.append(")");
	}
	
	/**
	 * 加算・減算の結合関数
	 * 
	 * @param rowBuffers
	 */
	void PriorityCatPlu(RowBuffer[] rowBuffers, int paraP, int plusOrMinusCnt) {
		// Wraps row paraP and the next plusOrMinusCnt unused rows after it in one pair of
		// brackets, and marks those rows used. Rows that are already used are skipped without
		// being counted.
		int cnt		= 0;
		int bLen	= rowBuffers.length;

		rowBuffers[paraP].sb.insert(0, "(");

		for (int j = (paraP + 1); j < bLen; j++) {
			if (!rowBuffers[j].useFlg) {
				rowBuffers[j].useFlg = true; 	
				rowBuffers[paraP].sb.append(rowBuffers[j].operator);
				rowBuffers[paraP].sb.append(rowBuffers[j].sb);
				cnt++;
			}
			if (cnt >= plusOrMinusCnt) break;
		}
		rowBuffers[paraP].sb.append(")");
	}
	
	/**
	 * 保存用の記号を格納する
	 * 
	 * @param innerData
	 * @param data
	 * @param count
	 */
	void initOpeString(RowBuffer[] innerData, List<CalcDataPack> data, int count) {
		// Row 0 gets no symbol. Later rows get the symbol for their operator type, with hook and
		// plain types sharing one symbol. OPERATOR_NOTHING gives '+' and any other type gives '?'.
		for (int i = 0; i < count; i++) {
			OperatorTextView opeTV = data.get(i).operatorTV;
			String symbol = "?";
			switch (opeTV.getOpType()) {
				case Input.OPERATOR_NOTHING:
					symbol = "";
					break;
				case Input.OPERATOR_ADDITION:
				case Input.OPERATOR_HOOK_ADDITION:
					symbol = "+";
					break;
				case Input.OPERATOR_SUBTRACTION:
				case Input.OPERATOR_HOOK_SUBTRACTION:
					symbol = "-";
					break;
				case Input.OPERATOR_MULTIPLICATION:
				case Input.OPERATOR_HOOK_MULTIPLICATION:
					symbol = "×";
					break;
				case Input.OPERATOR_DIVISION:
				case Input.OPERATOR_HOOK_DIVISION:
					symbol = "÷";
					break;
				default:
					break;
			}
			
			if (i != 0) { 
				if (!symbol.isEmpty()) {
					innerData[i].operator = symbol;
				} else {
					innerData[i].operator = "+";
				} 
			} else innerData[i].operator = "";
			
		}
		
		return;
	}
	
	/**
	 * Deletes each half-width space in place. After a deletion, i and len step back so the
	 * character that shifted into position i is checked too; for example '1  2' becomes '12'.
	 */
	void RemoveHalfSpace(StringBuffer sb) {
		int len = sb.length();
		for (int i = 0; i < len; i++) {
			char ch = sb.charAt(i);
			if (ch == ' ') {
				sb.deleteCharAt(i);
				len -= 1;
				i -= 1;
			}
		}
		return;
	}

	/**
	 * カンマを取り除く
	 * 
	 * @param sb
	 */
	void RemoveComma(StringBuffer sb) {
		// Uses the same in-place deletion and index step-back as RemoveHalfSpace, but for commas.
		int len = sb.length();
		for (int i = 0; i < len; i++) {
			char ch = sb.charAt(i);
			if (ch == ',') {
				sb.deleteCharAt(i);
				len -= 1;
				i -= 1;
			}
		}
		
		return;
	}

	
	/**
	 * Brackets each minus that follows something other than a digit or a bracket, which is a
	 * negative number after an operator symbol: '2×-3+1' becomes '2×(-3)+1'. A minus at index 0 is
	 * left bare. Because '(' is in the skip list, the minus shifted right by the insert is not
	 * bracketed a second time.
	 */
	void MinusBracketOff(StringBuffer sb) {
		int len = sb.length();
		for (int i = 1; i < len; i++) {
			char ch = sb.charAt(i);
			if (ch == '-') {
				char chBef = sb.charAt(i - 1);
				if ('0' <= chBef && chBef <= '9' || chBef == '(' || chBef == ')') continue;
				sb.insert(i, '(');
				len++;
				
				// Starts just past the inserted '(' and the minus. Digits, '.' and ',' belong to
				// the number, and ')' goes before the first other character.
				for (int j = i + 2; j < len; j++) {
					char chAf = sb.charAt(j);
					if ('0' <= chAf && chAf <= '9' || chAf == '.' || chAf == ',') {
						// When the number runs to the last character the loop ends there, so ')'
						// is appended instead.
						if (j == len - 1) {
							sb.append(')');
						} 
						continue;
					}
					sb.insert(j, ')');
					break;
					
				}
				len = sb.length();
			}
		}
		
		return;
	}

	/**
	 * Working state for one row. operator is its symbol, sb is its text and grows as later rows
	 * merge into it, and useFlg marks a row merged elsewhere that is no longer written itself.
	 * stateFlg holds a HOOK_ value and priority holds the rank from checkHookOrder.
	 */
	class RowBuffer {
		String operator;
		StringBuffer sb;
		boolean useFlg;
		int stateFlg;
		int priority;
		
		RowBuffer() {
			sb		= new StringBuffer(32);
			useFlg	= false;
		}
	}
	
}

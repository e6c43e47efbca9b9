/*
 * Defines the integer codes for every kind of calculator input: digit and decimal keys, binary
 * operators with their hook variants, pre-operators applied to a single operand, and editing
 * actions. The constants fall into bands starting at 0, 100, 200 and 300, and each code is its
 * band base plus an offset, so no two groups share a value.
 */
package jp.zalrevan.calculator.calzo.main;

/**
 *
 * 入力種別
 *
 */
public final class Input {
	
  /**
   * Digit codes equal their digit value, 0 through 9, and the double-zero key and the decimal
   * point follow at 10 and 11.
   */
  public static final int BASE_NUMBER           = 0;
  public static final int NUMBER_0              = (BASE_NUMBER + 0);
  public static final int NUMBER_1              = (BASE_NUMBER + 1);
  public static final int NUMBER_2              = (BASE_NUMBER + 2);
  public static final int NUMBER_3              = (BASE_NUMBER + 3);
  public static final int NUMBER_4              = (BASE_NUMBER + 4);
  public static final int NUMBER_5              = (BASE_NUMBER + 5);
  public static final int NUMBER_6              = (BASE_NUMBER + 6);
  public static final int NUMBER_7              = (BASE_NUMBER + 7);
  public static final int NUMBER_8              = (BASE_NUMBER + 8);
  public static final int NUMBER_9              = (BASE_NUMBER + 9);
  public static final int NUMBER_00             = (BASE_NUMBER + 10);
  public static final int DECIMAL               = (BASE_NUMBER + 11);
   
  /**
   * Operator codes run from 100 to 108, and each hook variant sits four above its plain
   * counterpart, e.g. addition is 101 and hook addition is 105.
   */
  public static final int BASE_OPERATOR         = 100;
  public static final int OPERATOR_NOTHING      = (BASE_OPERATOR + 0);
  public static final int OPERATOR_ADDITION     = (BASE_OPERATOR + 1);
  public static final int OPERATOR_SUBTRACTION  = (BASE_OPERATOR + 2);
  public static final int OPERATOR_MULTIPLICATION = (BASE_OPERATOR + 3);
  public static final int OPERATOR_DIVISION = (BASE_OPERATOR + 4);
  // Hook operators
  public static final int OPERATOR_HOOK_ADDITION     = (BASE_OPERATOR + 5);
  public static final int OPERATOR_HOOK_SUBTRACTION  = (BASE_OPERATOR + 6);
  public static final int OPERATOR_HOOK_MULTIPLICATION = (BASE_OPERATOR + 7);
  public static final int OPERATOR_HOOK_DIVISION = (BASE_OPERATOR + 8);
  
  /**
   * Pre-operator codes run from 200 to 203, with 200 meaning no pre-operator is set.
   */
  public static final int BASE_PRE_OPERATOR                 = 200;
  // No pre operator
  public static final int PRE_OPERATOR_NOTHING              = BASE_PRE_OPERATOR;
  // positive/negative toggle
  public static final int PRE_OPERATOR_PLUS_MINUS           = (BASE_PRE_OPERATOR + 1);
  // root
  public static final int PRE_OPERATOR_ROOT                 = (BASE_PRE_OPERATOR + 2);
  // percent
  public static final int PRE_OPERATOR_PERCENT              = (BASE_PRE_OPERATOR + 3);
    
  /**
   * Action codes run from 300 to 304.
   */
  public static final int BASE_ACTION                     = 300;
  // Clear all data on display
  public static final int ACTION_CLEAR                    = BASE_ACTION;
  // Delete last input
  public static final int ACTION_DELETE                   = (BASE_ACTION + 1);
  // Copy value displayed
  public static final int ACTION_COPY                     = (BASE_ACTION + 2);
  // Paste value copied to memory to display
  public static final int ACTION_PASTE                    = (BASE_ACTION + 3);
  // Rotate all data / Back to cursor when no input.
  public static final int ACTION_ROTATE                   = (BASE_ACTION + 4);
  
  /**
   * The private constructor keeps the class from being instantiated, so it only holds constants.
   */
  private Input() {
    
  }
}

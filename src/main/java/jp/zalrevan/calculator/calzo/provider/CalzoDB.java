/*
 * Names the two SQLite tables and their columns: one stores calculation steps per page, the other
 * a target position per page. Both column classes extend BaseColumns for the _ID key and have
 * private constructors, as does the outer class, so they only hold constants.
 */
package jp.zalrevan.calculator.calzo.provider;

import android.provider.BaseColumns;

public class CalzoDB {
  public static final class CalzoColumns implements BaseColumns {
    
    private CalzoColumns() {
    }
    
    public static final String TABLE_NAME = "t_calc_data";
    
    public static final String KEY_STEP = "step";
    
    public static final String KEY_OPERATOR = "operator";
    
    public static final String KEY_PRE_OPERATOR = "pre_operator";
    
    public static final String KEY_CALC_DATA = "calc_data";
    
    public static final String KEY_I_TIMES = "i_times";
    
    public static final String KEY_D_TIMES = "d_times";
    
    public static final String KEY_PAGE = "page";
    
    public static final String KEY_MEMO = "memo";
  
  }
  
  public static final class TargetColumns implements BaseColumns {
    
    private TargetColumns() {
    }
    
    public static final String TABLE_NAME = "t_target";
    
    public static final String KEY_PAGE = "page";
    
    public static final String KEY_TARGET = "target";
  }
  
  private CalzoDB() {
  }
}

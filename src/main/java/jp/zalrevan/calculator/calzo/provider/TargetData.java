package jp.zalrevan.calculator.calzo.provider;

/**
 * The class which saved the target position.
 */
public class TargetData {
  /**
   * One t_target row: the target position saved for a page.
   */
  public long id;
  
  public int page;
  
  public int target;
}

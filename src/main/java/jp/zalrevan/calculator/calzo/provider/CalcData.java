/*
 * Holds one stored calculation step, with one field per column of the calculation table.
 */
package jp.zalrevan.calculator.calzo.provider;

public class CalcData {
  public long id;
  
  public int step;
  
  public int operator;
  
  public int preOperator;
  
  public double calcData;
  
  public int iTimes;
  
  public int dTimes;
  
  public int page;
  
  public long memo;
}

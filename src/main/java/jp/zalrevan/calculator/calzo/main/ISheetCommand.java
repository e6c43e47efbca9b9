/*
 * Declares an empty public class with no fields or methods.
 */
package jp.zalrevan.calculator.calzo.main;

public class ISheetCommand {
}

/*
 * Defines the operator names that QueryCondition stores as string constants, a one-element ALL_*
 * array for each, and per-type arrays listing which operators a parameter type allows. The number,
 * character, date and enum arrays are separate clones of the private comparable list, and
 * STRING_OPERATORS is a new array holding that list plus the three text-match operators. These
 * values are also the operator text that QueryCondition.getOperation prints.
 */
package com.hd123.rumba.commons.biz.query;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 查询条件运算符（Condition operator）。
 * <p>
 * ALL_* 是同一运算的各种写法；*_OPERATORS 是各参数类型允许的运算符。
 */
public class Cop {

  /**
   * These strings are compared and printed as they are, so renaming one changes the stored
   * operator text and every message built from it.
   */
  public static final String EQUALS = "equals";
  public static final String IS_NULL = "isNull";
  public static final String IN = "in";
  public static final String GREATER = "greater";
  public static final String GREATER_OR_EQUALS = "greaterOrEquals";
  public static final String LESS = "less";
  public static final String LESS_OR_EQUALS = "lessOrEquals";
  public static final String BETWEEN_OPEN_OPEN = "betweenOpenOpen";
  public static final String BETWEEN_OPEN_CLOSED = "betweenOpenClosed";
  public static final String BETWEEN_CLOSED_OPEN = "betweenClosedOpen";
  public static final String BETWEEN_CLOSED_CLOSED = "betweenClosedClosed";
  public static final String STARTS_WITH = "startsWith";
  public static final String ENDS_WITH = "endsWith";
  public static final String LIKES = "likes";

  /**
   * Each ALL_* array holds only its own constant; code that iterates one should not assume more
   * than one spelling.
   */
  public static final String[] ALL_EQUALS = { EQUALS };
  public static final String[] ALL_IS_NULL = { IS_NULL };
  public static final String[] ALL_IN = { IN };
  public static final String[] ALL_GREATER = { GREATER };
  public static final String[] ALL_GREATER_OR_EQUALS = { GREATER_OR_EQUALS };
  public static final String[] ALL_LESS = { LESS };
  public static final String[] ALL_LESS_OR_EQUALS = { LESS_OR_EQUALS };
  public static final String[] ALL_BETWEEN_OPEN_OPEN = { BETWEEN_OPEN_OPEN };
  public static final String[] ALL_BETWEEN_OPEN_CLOSED = { BETWEEN_OPEN_CLOSED };
  public static final String[] ALL_BETWEEN_CLOSED_OPEN = { BETWEEN_CLOSED_OPEN };
  public static final String[] ALL_BETWEEN_CLOSED_CLOSED = { BETWEEN_CLOSED_CLOSED };
  public static final String[] ALL_STARTS_WITH = { STARTS_WITH };
  public static final String[] ALL_ENDS_WITH = { ENDS_WITH };
  public static final String[] ALL_LIKES = { LIKES };

  /** 布尔型：等于、为空。 */
  public static final String[] BOOLEAN_OPERATORS = { EQUALS, IS_NULL };

  /** 可比较类型：等于、为空、in、大于、大于等于、小于、小于等于及四种 between 。 */
  private static final String[] COMPARABLE_OPERATORS = { EQUALS, IS_NULL, IN, GREATER,
      GREATER_OR_EQUALS, LESS, LESS_OR_EQUALS, BETWEEN_OPEN_OPEN, BETWEEN_OPEN_CLOSED,
      BETWEEN_CLOSED_OPEN, BETWEEN_CLOSED_CLOSED };

  /**
   * clone gives each public array its own storage, so writing an element of one does not change
   * the others or COMPARABLE_OPERATORS.
   */
  public static final String[] NUMBER_OPERATORS = COMPARABLE_OPERATORS.clone();
  public static final String[] CHARACTER_OPERATORS = COMPARABLE_OPERATORS.clone();
  public static final String[] DATE_OPERATORS = COMPARABLE_OPERATORS.clone();
  public static final String[] ENUM_OPERATORS = COMPARABLE_OPERATORS.clone();

  /** 字符串：可比较类型的运算符及开始于、结束于、类似。 */
  public static final String[] STRING_OPERATORS = ArrayUtils.addAll(COMPARABLE_OPERATORS,
      STARTS_WITH, ENDS_WITH, LIKES);
}

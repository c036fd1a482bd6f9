/*
 * Translates conditions on an enum-valued field into SCE expressions. Equality, null and IN tests
 * go straight to the FieldQcp builders, while ordering and range operators are rewritten as an IN
 * over the enum constants whose ordinal falls in the range, so ordering follows declaration order.
 * The enum class stored at construction drives every EnumSet scan. Like operators are not handled
 * and raise UnknownConditionException, and a negated condition is wrapped with SCE.not.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.Cop;
import com.hd123.rumba.commons.biz.query.QueryCondition;
import com.hd123.rumba.commons.jpa.query.sql.SCE;
import com.hd123.rumba.commons.lang.Assert;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 枚举字段查询条件处理器。
 * 
 * @param <E>
 *          枚举的类型。
 */
public class EnumFieldQcp<E extends Enum<E>> extends FieldQcp {

  /**
   * Static factory so the type argument is inferred from the enum class passed in.
   */
  public static <E extends Enum<E>> EnumFieldQcp<E> newInstance(Class<E> enumType) {
    return new EnumFieldQcp<>(enumType);
  }

  /**
   * Not checked for null; a null value only fails once an ordering or range operator calls
   * EnumSet.allOf.
   */
  private Class<E> enumType;

  protected EnumFieldQcp(Class<E> enumType) {
    this.enumType = enumType;
  }

  /**
   * 返回枚举类型。
   */
  public Class<E> getEnumType() {
    return enumType;
  }

  @Override
  public String[] getValidOperators() {
    return super.getValidOperators();
  }

  @Override
  protected void setValidOperators(String[] validOperators) {
    super.setValidOperators(validOperators);
  }

  @Override
  public SCE process(QueryCondition condition)
      throws UnknownConditionException, IllegalArgumentException {
    Assert.assertArgumentNotNull(condition, "condition");
    assertValidOperator(condition);

    SCE sce = null;
    if (ArrayUtils.contains(Cop.ALL_EQUALS, condition.getOperator()))
      sce = processEquals(condition.getParameter());
    else if (ArrayUtils.contains(Cop.ALL_IS_NULL, condition.getOperator()))
      sce = processIsNull();
    else if (ArrayUtils.contains(Cop.ALL_IN, condition.getOperator()))
      sce = processIn(condition.getParameters());
    else if (ArrayUtils.contains(Cop.ALL_GREATER, condition.getOperator()))
      sce = processGreater((E) condition.getParameter(), false);
    else if (ArrayUtils.contains(Cop.ALL_GREATER_OR_EQUALS, condition.getOperator()))
      sce = processGreater((E) condition.getParameter(), true);
    else if (ArrayUtils.contains(Cop.ALL_LESS, condition.getOperator()))
      sce = processLess((E) condition.getParameter(), false);
    else if (ArrayUtils.contains(Cop.ALL_LESS_OR_EQUALS, condition.getOperator()))
      sce = processLess((E) condition.getParameter(), true);
    else if (ArrayUtils.contains(Cop.ALL_BETWEEN_OPEN_OPEN, condition.getOperator()))
      sce = processBetween(condition.getParameters(), false, false);
    else if (ArrayUtils.contains(Cop.ALL_BETWEEN_OPEN_CLOSED, condition.getOperator()))
      sce = processBetween(condition.getParameters(), false, true);
    else if (ArrayUtils.contains(Cop.ALL_BETWEEN_CLOSED_OPEN, condition.getOperator()))
      sce = processBetween(condition.getParameters(), true, false);
    else if (ArrayUtils.contains(Cop.ALL_BETWEEN_CLOSED_CLOSED, condition.getOperator()))
      sce = processBetween(condition.getParameters(), true, true);
    else
      throw new UnknownConditionException(condition.getOperation());

    return condition.isNot() ? SCE.not(sce) : sce;
  }

  @SuppressWarnings("unchecked")
  private SCE processGreater(E parameter, boolean equal) {
    // A null bound matches nothing, expressed as the always-false condition 1 = 0.
    if (parameter == null)
      return SCE.cond("1 = 0");

    int po = parameter.ordinal();

    List<Object> matched = new ArrayList<>();
    // Example with constants A, B, C, D and parameter B (ordinal 1): strictly greater keeps C and
    // D, with equal it keeps B, C and D; greater than D keeps nothing and processIn turns the
    // empty list into 1 = 0.
    for (Enum e : EnumSet.allOf(enumType)) {
      int o = e.ordinal();
      if (o > po || (equal && o == po))
        matched.add(e);
    }
    return super.processIn(matched);
  }

  @SuppressWarnings("unchecked")
  private SCE processLess(E parameter, boolean equal) {
    if (parameter == null)
      return SCE.cond("1 = 0");

    int po = parameter.ordinal();

    List<Object> matched = new ArrayList<>();
    // Mirror of processGreater: with parameter C (ordinal 2) strictly less keeps A and B, and less
    // than A keeps nothing, giving 1 = 0.
    for (Enum e : EnumSet.allOf(enumType)) {
      int o = e.ordinal();
      if (o < po || (equal && o == po))
        matched.add(e);
    }
    return super.processIn(matched);
  }

  /**
   * A missing bound falls back to the one-sided ordinal scans, and with both bounds missing this
   * returns null, whereas FieldQcp returns an empty AND.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected SCE processBetween(List<Object> parameters, boolean equalLow, boolean equalHigh) {
    Object low = null;
    Object high = null;
    if (parameters != null) {
      if (parameters.size() >= 1)
        low = parameters.get(0);
      if (parameters.size() >= 2)
        high = parameters.get(1);
    }

    if (low == null && high == null)
      return null;
    else if (low != null && high == null)
      return processGreater((E) low, equalLow);
    else if (low == null && high != null)
      return processLess((E) high, equalHigh);
    else {
      // Exclusive bounds become inclusive ordinals: open low B (1) becomes 2 and open high D (3)
      // becomes 2, so only C matches; if low ends above high nothing matches and processIn yields
      // 1 = 0.
      int lo = ((Enum) low).ordinal();
      if (!equalLow)
        lo++;

      int ho = ((Enum) high).ordinal();
      if (!equalHigh)
        ho--;

      List<Object> matched = new ArrayList<>();
      for (Enum e : EnumSet.allOf(enumType)) {
        int o = e.ordinal();
        if (lo <= o && o <= ho)
          matched.add(e);
      }
      return super.processIn(matched);
    }
  }
}

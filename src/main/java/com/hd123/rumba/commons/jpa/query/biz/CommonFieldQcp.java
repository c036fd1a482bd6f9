/*
 * Maps one field's query condition to an SCE over the table-qualified column, choosing the SQL
 * form by which Cop operator group contains the condition's operator and delegating to FieldQcp's
 * builders. The operator is first checked against the optional valid-operator list, an operator in
 * no group raises UnknownConditionException, and a negated condition is wrapped with SCE.not.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.Cop;
import com.hd123.rumba.commons.biz.query.QueryCondition;
import com.hd123.rumba.commons.jpa.query.sql.SCE;
import com.hd123.rumba.commons.lang.Assert;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 通用字段查询处理器。
 * <p>
 * 通过通用字段查询处理器可以实现查询条件中的字段与数据表字段的映射。
 */
public class CommonFieldQcp extends FieldQcp {

  /**
   * Widens the inherited getter to public; the list itself is set only through the protected
   * setter.
   */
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
    // Groups are tested in this order and the first containing the operator wins; for example an
    // operator in ALL_STARTS_WITH becomes "o.code like ?" with SCE.WC_RIGHT handed to SCE, and an
    // equals with a null parameter becomes "o.code is null".
    if (ArrayUtils.contains(Cop.ALL_EQUALS, condition.getOperator()))
      sce = processEquals(condition.getParameter());
    else if (ArrayUtils.contains(Cop.ALL_IS_NULL, condition.getOperator()))
      sce = processIsNull();
    else if (ArrayUtils.contains(Cop.ALL_IN, condition.getOperator()))
      sce = processIn(condition.getParameters());
    else if (ArrayUtils.contains(Cop.ALL_GREATER, condition.getOperator()))
      sce = processOne(">", condition.getParameter());
    else if (ArrayUtils.contains(Cop.ALL_GREATER_OR_EQUALS, condition.getOperator()))
      sce = processOne(">=", condition.getParameter());
    else if (ArrayUtils.contains(Cop.ALL_LESS, condition.getOperator()))
      sce = processOne("<", condition.getParameter());
    else if (ArrayUtils.contains(Cop.ALL_LESS_OR_EQUALS, condition.getOperator()))
      sce = processOne("<=", condition.getParameter());
    else if (ArrayUtils.contains(Cop.ALL_BETWEEN_OPEN_OPEN, condition.getOperator()))
      sce = processBetween(condition.getParameters(), false, false);
    else if (ArrayUtils.contains(Cop.ALL_BETWEEN_OPEN_CLOSED, condition.getOperator()))
      sce = processBetween(condition.getParameters(), false, true);
    else if (ArrayUtils.contains(Cop.ALL_BETWEEN_CLOSED_OPEN, condition.getOperator()))
      sce = processBetween(condition.getParameters(), true, false);
    else if (ArrayUtils.contains(Cop.ALL_BETWEEN_CLOSED_CLOSED, condition.getOperator()))
      sce = processBetween(condition.getParameters(), true, true);
    else if (ArrayUtils.contains(Cop.ALL_STARTS_WITH, condition.getOperator()))
      sce = processLikes(condition.getParameter(), SCE.WC_RIGHT);
    else if (ArrayUtils.contains(Cop.ALL_ENDS_WITH, condition.getOperator()))
      sce = processLikes(condition.getParameter(), SCE.WC_LEFT);
    else if (ArrayUtils.contains(Cop.ALL_LIKES, condition.getOperator()))
      sce = processLikes(condition.getParameter(), SCE.WC_BOTH);
    else
      throw new UnknownConditionException(condition.getOperation());

    // Negation is applied after the positive expression is built, so every operator group can be
    // negated.
    return condition.isNot() ? SCE.not(sce) : sce;
  }

}

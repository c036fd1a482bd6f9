/*
 * Keeps child conditions in a mutable list that the AndCondition, OrCondition and
 * QueryConditionGroup constructors fill from varargs. getConditions hands out that live list, so
 * callers can add or remove children directly.
 */
package com.hd123.rumba.commons.biz.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 包含多个子条件的查询条件，如 And, Or 。
 * 
 * @param <C>
 *          子条件的类型。
 */
public abstract class CollectionCondition<C extends Condition> implements Condition {
  private static final long serialVersionUID = 4632103920487318871L;

  private List<C> conditions = new ArrayList<C>();

  protected CollectionCondition(C[] conditions) {
    // A null array leaves the list empty instead of failing; null elements inside a non-null array
    // are kept as they are.
    if (conditions != null)
      this.conditions.addAll(Arrays.asList(conditions));
  }

  /** 子条件列表。 */
  public List<C> getConditions() {
    return conditions;
  }
}

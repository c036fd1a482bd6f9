/*
 * A CollectionCondition whose children are limited to QueryCondition.
 */
package com.hd123.rumba.commons.biz.query;

import java.util.Arrays;

/**
 * 查询条件组。
 */
public class QueryConditionGroup extends CollectionCondition<QueryCondition> {
  private static final long serialVersionUID = -5460512437011546612L;

  public QueryConditionGroup(QueryCondition... conditions) {
    super(conditions);
  }

  /** 添加查询条件。 */
  public void addConditions(QueryCondition... conditions) {
    // Appends to the inherited live list; unlike the constructor it has no null check, so a null
    // array throws NullPointerException from Arrays.asList.
    getConditions().addAll(Arrays.asList(conditions));
  }
}

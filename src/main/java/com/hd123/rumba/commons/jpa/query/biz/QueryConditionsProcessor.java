/*
 * Wraps a collection of conditions in a fresh QueryConditionGroup and hands it to a new
 * GeneralConditionProcessor built around the single-condition processor this object holds.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.QueryCondition;
import com.hd123.rumba.commons.biz.query.QueryConditionGroup;
import com.hd123.rumba.commons.jpa.query.sql.SCE;
import com.hd123.rumba.commons.lang.Assert;

import java.util.Collection;

/**
 * 查询条件组处理器。
 * <p>
 * 一般用于将界面上构造的筛选条件转换成能呢够带入JPQL或SQL语句中的SCE语句。<br/>
 * 筛选条件转换和条件处理器{@link QueryConditionProcessor}有关，并且条件间的逻辑运算依据条件字段进行分组，具体规则可查看
 * {@link QueryConditionGroupProcessor}查询条件组合处理器。
 * 
 * 参见{@link QueryConditionProcessor}、{@link QueryConditionGroupProcessor}。
 * 
 */
public class QueryConditionsProcessor {
  private QueryConditionProcessor conditionProcessor;

  /**
   * 构造包含有指定的查询单个条件处理器的查询组处理器。
   * 
   * @param conditionProcessor
   *          查询单个条件处理器，非null。
   * @throws IllegalArgumentException
   *           无效的参数。
   */
  public QueryConditionsProcessor(QueryConditionProcessor conditionProcessor)
      throws IllegalArgumentException {
    // A null processor is rejected at construction, so process never has to check for it.
    Assert.assertArgumentNotNull(conditionProcessor, "conditionProcessor");
    this.conditionProcessor = conditionProcessor;
  }

  /**
   * 返回查询单个条件处理器。
   * 
   * @return 查询单个条件处理器。
   */
  public QueryConditionProcessor getConditionProcessor() {
    return conditionProcessor;
  }

  /**
   * 处理指定的筛选条件集并返回{@link SCE}语句。
   * 
   * @param conditions
   *          筛选条件集，允许为null或空。
   * @return 返回SCE语句。
   * @throws UnknownConditionException
   *           未知的查询条件运算。
   */
  public SCE process(Collection<QueryCondition> conditions)
      throws UnknownConditionException {
    // Only null is short-circuited; an empty collection still builds an empty group and passes it
    // on.
    if (conditions == null)
      return null;

    // The group starts with no conditions and receives them all at once from an array copy of the
    // collection.
    QueryConditionGroup conditionGroup = new QueryConditionGroup(
        new QueryCondition[0]);
    conditionGroup.addConditions(conditions.toArray(new QueryCondition[0]));

    // A new processor is created on each call, so no state is kept between calls.
    return new GeneralConditionProcessor(conditionProcessor)
        .process(conditionGroup);
  }
}

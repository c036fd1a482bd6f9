/*
 * Turns a group of query conditions into one SCE expression by bucketing the conditions by field,
 * combining each bucket, and joining the buckets with AND. Each single condition goes to the
 * dispatcher created in the constructor, which serves as the base class's item processor. At every
 * level, null results and empty AND/OR nodes are dropped, and a node with one operand is replaced
 * by that operand. The result may therefore be null, a single leaf or a tree.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.QueryCondition;
import com.hd123.rumba.commons.biz.query.QueryConditionGroup;
import com.hd123.rumba.commons.jpa.query.sql.SCE;
import com.hd123.rumba.commons.jpa.query.sql.SCEAnd;
import com.hd123.rumba.commons.jpa.query.sql.SCEOr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询条件组处理
 * 
 * 
 */
public class QueryConditionGroupProcessor
    extends
    CollectionConditionProcessor<QueryConditionGroup, QueryCondition> {
  public QueryConditionGroupProcessor() {
    super(new QueryConditionProcessorDispatcher());
  }

  public QueryConditionProcessorDispatcher getDispatcher() {
    // The cast holds only while the item processor is the dispatcher passed to super in the
    // constructor.
    return (QueryConditionProcessorDispatcher) getItemProcessor();
  }

  @Override
  public SCE process(QueryConditionGroup condition)
      throws UnknownConditionException {
    // A null group, or one with no conditions, yields null rather than an empty AND.
    if (condition == null || condition.getConditions().isEmpty())
      return null;

    /* 按条件字段分组生成条件语句组 */
    Map<String, List<QueryCondition>> map = groupByOperation(condition
        .getConditions());

    /* 依次处理每组条件 */
    return processGroups(map);
  }

  /**
   * 按条件的字段分组
   * 
   * @param conditions
   *          筛选条件组。
   * @return 按条件的字段分组的返回。
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private Map<String, List<QueryCondition>> groupByOperation(
      Collection<QueryCondition> conditions) {
    assert conditions != null;

    // HashMap iteration order is unspecified, so the order of the AND operands across fields is
    // not fixed. A null field is a valid key and collects all conditions that have no field.
    Map<String, List<QueryCondition>> map = new HashMap();
    for (QueryCondition condition : conditions) {
      String field = condition.getField();
      List<QueryCondition> list = map.get(field);
      if (list == null) {
        list = new ArrayList<QueryCondition>();
        map.put(field, list);
      }
      list.add(condition);
    }
    return map;
  }

  /**
   * 依次处理每组条件
   * 
   * @param map
   *          待处理的条件组。
   * @return 处理后的语句块。
   */
  private SCE processGroups(Map<String, List<QueryCondition>> map) {
    assert map != null;

    if (map.isEmpty())
      return null;

    SCEAnd and = new SCEAnd();
    for (Map.Entry<String, List<QueryCondition>> entry : map.entrySet()) {
      SCE sce = processGroup(entry.getKey(), entry.getValue());
      if (sce != null) {
        and.append(sce);
      }
    } /* for */
    if (and.getOperands().isEmpty())
      return null;
    else if (and.getOperands().size() == 1)
      return and.getOperands().get(0);
    else
      return and;
  }

  /**
   * 处理指定的条件组。
   * 
   * @param groupBy
   *          分组条件。
   * @param list
   *          条件组。
   * @return 处理的语句块。
   */
  private SCE processGroup(String groupBy, List<QueryCondition> list) {
    assert list != null;

    if (list.isEmpty())
      return null;

    // Conditions of one field whose isNot() is false are alternatives of each other. For example,
    // a=1, a=2 and a not-condition on a=3 become AND(OR(a=1, a=2), result for a=3).
    SCEOr or = new SCEOr();
    for (QueryCondition condition : list) {
      if (condition.isNot())
        continue;
      SCE sce = getItemProcessor().process(condition);
      if (sce != null) {
        or.append(sce);
      }
    }

    SCEAnd and = new SCEAnd();
    if (or.getOperands().isEmpty())
      ;
    else if (or.getOperands().size() == 1) {
      and.append(or.getOperands().get(0));
    } else
      and.append(or);

    for (QueryCondition condition : list) {
      if (!condition.isNot())
        continue;
      SCE sce = getItemProcessor().process(condition);
      if (sce != null) {
        and.append(sce);
      }
    }

    if (and.getOperands().isEmpty())
      return null;
    else if (and.getOperands().size() == 1)
      return and.getOperands().get(0);
    else
      return and;
  }
}

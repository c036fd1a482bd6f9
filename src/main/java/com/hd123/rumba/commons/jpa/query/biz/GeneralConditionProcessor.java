/*
 * Converts any Condition tree into an SCE by its type: single query conditions go to the
 * dispatcher held by the group processor, groups go to that group processor, and And/Or go to
 * processors whose item processor is this object, so nested conditions recurse back through
 * process. A null condition yields null and any other condition class raises
 * UnknownConditionException naming the class.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.AndCondition;
import com.hd123.rumba.commons.biz.query.Condition;
import com.hd123.rumba.commons.biz.query.OrCondition;
import com.hd123.rumba.commons.biz.query.QueryCondition;
import com.hd123.rumba.commons.biz.query.QueryConditionGroup;
import com.hd123.rumba.commons.jpa.query.sql.SCE;

/**
 * 一般的查询表达式条件处理处理器。
 * <p>
 * 此处理器可以处理所有的查询表达式。但是需要设置能够处理查询条件本身的处理器。
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class GeneralConditionProcessor implements ConditionProcessor<Condition> {

  private QueryConditionGroupProcessor groupProcessor;
  private AndConditionProcessor andProcessor;
  private OrConditionProcessor orProcessor;

  /**
   * 构造器。
   */
  public GeneralConditionProcessor() {
    // With no initial processor the dispatcher starts empty; field processors are then added
    // through getDispatcher, as ConditionProcessorBuilder does.
    this(null);
  }

  /**
   * 构造器。
   * 
   * @param queryConditionProcessor
   *          查询条件处理器，用于处理 QueryCondition 查询条件。
   */
  public GeneralConditionProcessor(QueryConditionProcessor queryConditionProcessor) {
    groupProcessor = new QueryConditionGroupProcessor();
    if (queryConditionProcessor != null)
      groupProcessor.getDispatcher().addProcessor(queryConditionProcessor);

    // Passing this as the item processor lets And/Or children of any kind be dispatched again
    // through process.
    andProcessor = new AndConditionProcessor(this);
    orProcessor = new OrConditionProcessor(this);
  }

  /**
   * 返回用于处理查询语句的处理器分发器。
   */
  public QueryConditionProcessorDispatcher getDispatcher() {
    return groupProcessor.getDispatcher();
  }

  @Override
  public SCE process(Condition condition) throws UnknownConditionException {
    if (condition == null)
      return null;

    // The instanceof checks run in this order, so a condition matching more than one type takes
    // the first branch.
    if (condition instanceof QueryCondition)
      return groupProcessor.getDispatcher().process((QueryCondition) condition);
    else if (condition instanceof QueryConditionGroup)
      return groupProcessor.process((QueryConditionGroup) condition);
    else if (condition instanceof AndCondition)
      return andProcessor.process((AndCondition) condition);
    else if (condition instanceof OrCondition)
      return orProcessor.process((OrCondition) condition);
    else
      throw new UnknownConditionException(condition.getClass().getName());
  }

}

package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.CollectionCondition;
import com.hd123.rumba.commons.biz.query.Condition;
import com.hd123.rumba.commons.lang.Assert;

/**
 * 用于转换集合表达式的处理器。
 * <p>
 * 集合表达式是如 And , Or 之类存在多个子表达式的表达式。
 */
public abstract class CollectionConditionProcessor<C extends CollectionCondition, I extends Condition>
    implements ConditionProcessor<C> {

  /**
   * It is fixed at construction and has no setter.
   */
  private ConditionProcessor<I> itemProcessor;

  /**
   * 构造器。
   * 
   * @param itemProcessor
   *          下级 Condition 处理器。
   * @throws IllegalArgumentException
   *           若参数为空，则抛出此异常。
   */
  public CollectionConditionProcessor(ConditionProcessor<I> itemProcessor)
      throws IllegalArgumentException {
    // The item processor is required because subclasses call getItemProcessor() for every child
    // without checking for null.
    Assert.assertArgumentNotNull(itemProcessor, "itemProcessor");

    this.itemProcessor = itemProcessor;
  }

  /**
   * 返回下级 Condition 处理器。
   */
  public ConditionProcessor<I> getItemProcessor() {
    return itemProcessor;
  }

}

/*
 * Turns an AND condition into an SCE conjunction by passing each child to the item processor
 * supplied at construction and appending every non-null result to SCE.and(). A null or childless
 * condition yields null, and a single child is returned as its own SCE without an AND wrapper, so
 * callers must accept null.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.AndCondition;
import com.hd123.rumba.commons.biz.query.Condition;
import com.hd123.rumba.commons.jpa.query.sql.SCE;

/**
 * 用于转换 And 表达式的处理器。
 */
public class AndConditionProcessor extends CollectionConditionProcessor<AndCondition, Condition> {

  /**
   * 构造器。
   * 
   * @param itemProcessor
   *          下级 Condition 处理器。
   * @throws IllegalArgumentException
   *           若参数为空，则抛出此异常。
   */
  public AndConditionProcessor(ConditionProcessor<Condition> itemProcessor)
      throws IllegalArgumentException {
    super(itemProcessor);
  }

  @Override
  public SCE process(AndCondition condition) throws UnknownConditionException {
    if (condition == null || condition.getConditions().isEmpty())
      return null;
    else if (condition.getConditions().size() == 1)
      return getItemProcessor().process(condition.getConditions().get(0));
    else {
      // Children that translate to null are skipped, so when every child yields null the returned
      // AND is empty but not null; when the item processor is a GeneralConditionProcessor, nested
      // And/Or children recurse through it.
      SCE sce = SCE.and();
      for (Condition item : condition.getConditions()) {
        SCE itemSce = getItemProcessor().process(item);
        if (itemSce != null)
          sce.append(itemSce);
      }
      return sce;
    }
  }

}

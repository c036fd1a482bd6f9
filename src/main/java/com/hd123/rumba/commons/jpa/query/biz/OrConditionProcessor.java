/*
 * Mirror of AndConditionProcessor that builds a disjunction: each child goes to the item processor
 * and non-null results are appended to SCE.or(). A null or empty condition yields null, and a
 * single child is returned as its own SCE without an OR wrapper.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.Condition;
import com.hd123.rumba.commons.biz.query.OrCondition;
import com.hd123.rumba.commons.jpa.query.sql.SCE;

/**
 * 用于转换 Or 表达式的处理器。
 */
public class OrConditionProcessor extends CollectionConditionProcessor<OrCondition, Condition> {

  /**
   * 构造器。
   * 
   * @param itemProcessor
   *          下级 Condition 处理器。
   * @throws IllegalArgumentException
   *           若参数为空，则抛出此异常。
   */
  public OrConditionProcessor(ConditionProcessor<Condition> itemProcessor)
      throws IllegalArgumentException {
    super(itemProcessor);
  }

  @Override
  public SCE process(OrCondition condition) throws UnknownConditionException {
    if (condition == null || condition.getConditions().isEmpty())
      return null;
    else if (condition.getConditions().size() == 1)
      return getItemProcessor().process(condition.getConditions().get(0));
    else {
      // Children that translate to null are skipped, so an OR whose children all yield null is
      // returned empty rather than null.
      SCE sce = SCE.or();
      for (Condition item : condition.getConditions()) {
        SCE itemSce = getItemProcessor().process(item);
        if (itemSce != null)
          sce.append(itemSce);
      }
      return sce;
    }
  }
}

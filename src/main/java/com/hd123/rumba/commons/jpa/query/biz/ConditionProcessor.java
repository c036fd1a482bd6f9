package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.Condition;
import com.hd123.rumba.commons.jpa.query.sql.SCE;

/**
 * 查询表达式处理器接口。
 * <p>
 * 处理器把查询表达式转换为对应条件的 SCE 。
 * 
 */
public interface ConditionProcessor<C extends Condition> {

  /**
   * 处理查询表达式。
   * 
   * @param condition
   *          查询表达式，允许为空。
   * @throws UnknownConditionException
   *           当指定的查询表达式 <code>condition</code> 不被支持时，则抛出此异常。
   */
  SCE process(C condition) throws UnknownConditionException;
}

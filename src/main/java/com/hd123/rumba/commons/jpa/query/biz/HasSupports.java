package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.QueryCondition;

/**
 * 判定是否支持指定的查询语句。
 */
public interface HasSupports {

  /**
   * 判定是否支持指定的查询语句。
   * 
   * @param condition
   *          查询条件。
   * @return 若支持，则返回 true ，否则，返回 false 。
   */
  boolean supports(QueryCondition condition);
}

package com.hd123.rumba.commons.jpa.query.sql;

/**
 * 表的JOIN方式。
 * <p>
 */
public enum SQLTableJoin {
  /**
   * cross is what addFrom uses for a plain table without a condition.
   */
  cross, // 交叉连接cross join
  inner, // 内连接inner join
  left, // 左外连接left outer join
  right, // 右外连接right outer join
  full, // 全连接full join
  ;
}

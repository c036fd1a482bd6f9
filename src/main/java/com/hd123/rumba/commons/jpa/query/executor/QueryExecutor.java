package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.jpa.query.sql.HasSQL;

/**
 * 查找、修改执行器
 */
public interface QueryExecutor {

  /**
   * 待执行SQL
   */
  HasSQL getSQL();

  /**
   * 设置待执行SQL
   * 
   * @see #getSQL()
   */
  void setSQL(HasSQL sql);
}

package com.hd123.rumba.commons.jpa.query.executor;

/**
 * 修改执行器
 */
public interface QueryUpdater extends QueryExecutor {

  /**
   * 执行更新SQL
   * 
   * @return 更新的数量
   * @throws IllegalStateException
   *           未设置SQL语句
   * @throws RuntimeException
   *           抛出执行运行时异常
   * @see {@link #getSQL()}、{@link #setSQL(HasSQL)}
   */
  int update() throws IllegalStateException, RuntimeException;

}

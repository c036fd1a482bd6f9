package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.biz.query.QueryResult;

import javax.persistence.LockModeType;

/**
 * 查找执行器
 */
public interface QuerySelector extends QueryExecutor {

  /**
   * 锁定模式<br/>
   * <br/>
   * 为null时不设置查询的锁定模式。
   * 
   * @see {@link LockModeType LockModeType}
   */
  LockModeType getLockMode();

  /**
   * 设置锁定模式
   * 
   * @see {@link #getLockMode()}
   */
  void setLockMode(LockModeType lockMode);

  /**
   * 执行查找SQL，获得分页查找结果<br/>
   * <br/>
   * 
   * @param page
   *          页码，从0开始。指定为0或负数被当作首页。
   * @param pageSize
   *          页容量。指定为0或负数时，查找全部记录。
   * @return 分页查找结果
   * @throws IllegalStateException
   *           未设置SQL语句
   * @throws RuntimeException
   *           抛出执行运行时异常
   * @see {@link #getSQL()}、{@link #setSQL(HasSQL)}
   * @see HeuristicPagingSelector
   */
  QueryResult<?> query(int page, int pageSize) throws IllegalStateException, RuntimeException;

  /**
   * 执行查找SQL，获得分页查找结果<br/>
   * <br/>
   * 
   * @param page
   *          页码，从0开始。指定为0或负数被当作首页。
   * @param pageSize
   *          页容量。指定为0或负数时，查找全部记录。
   * @param recordType
   *          记录类型
   * @return 分页查找结果
   * @throws IllegalStateException
   *           未设置SQL语句
   * @throws RuntimeException
   *           抛出执行运行时异常
   * @see {@link #getSQL()}、{@link #setSQL(HasSQL)}
   * @see HeuristicPagingSelector#query(int, int)
   */
  <T> QueryResult<T> query(int page, int pageSize, Class<T> recordType)
      throws IllegalStateException, RuntimeException;
}

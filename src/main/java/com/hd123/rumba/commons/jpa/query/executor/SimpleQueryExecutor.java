package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;

import java.util.List;

import javax.persistence.LockModeType;

/**
 * 简化的查询执行器接口定义。
 */
public interface SimpleQueryExecutor {
  /** 获得sql语句 */
  public String getSql();

  /** 设置sql语句 */
  public void setSql(String sql);

  /** 获得参数 */
  public SQLParameters getParameters();

  /** 设置参数 */
  public void setParameters(SQLParameters parameters);

  /** 获得加锁模式 */
  public LockModeType getLockMode();

  /** 设置加锁模式 */
  public void setLockMode(LockModeType lockMode);

  /**
   * 查询数据
   * 
   * @throws IllegalStateException,
   *           if called for a Java Persistence query language UPDATE
   *           or DELETE statement
   * @throws RuntimeException
   */
  public List<?> query() throws IllegalStateException, RuntimeException;

  /**
   * 查询数据
   * 
   * @param resultClass
   *          返回对象的类型
   * @throws IllegalStateException
   *           if called for a Java Persistence query language UPDATE
   *           or DELETE statement
   * @throws RuntimeException
   */
  public <T> List<T> query(Class<T> resultClass) throws IllegalStateException, RuntimeException;

  /**
   * 查询数据
   * 
   * @param startIndex
   *          结果起始序号，从0开始
   * @param count
   *          最大查询数
   * @throws IllegalStateException
   *           if called for a Java Persistence query language UPDATE
   *           or DELETE statement
   * @throws RuntimeException
   */
  public List<?> query(int startIndex, int count) throws IllegalStateException, RuntimeException;

  /**
   * 查询数据
   * 
   * @param startIndex
   *          结果起始序号，从0开始
   * @param count
   *          最大查询数
   * @param resultClass
   *          返回对象的类型
   * @throws IllegalStateException
   *           if called for a Java Persistence query language UPDATE
   *           or DELETE statement
   * @throws RuntimeException
   */
  public <T> List<T> query(int startIndex, int count, Class<T> resultClass)
      throws IllegalStateException, RuntimeException;

  /**
   * 更新/删除数据, 返回更新/删除数据的数量
   * 
   * @throws IllegalStateException
   *           if called for a Java Persistence query language SELECT
   *           statement
   * @throws RuntimeException
   */
  public int update() throws IllegalStateException, RuntimeException;

}

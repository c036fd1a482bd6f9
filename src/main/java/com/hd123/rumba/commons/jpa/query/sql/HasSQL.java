package com.hd123.rumba.commons.jpa.query.sql;

/**
 * 能构造“带参数的SQL语句”的角色。
 * 
 *
 */
public interface HasSQL {

  /** 创建不带参数的SQL语句 */
  String toSQL();

  /**
   * 收集此角色所持有的SQL参数。
   * 
   * @param collector
   *          SQL参数收集器。
   * @throws IllegalArgumentException
   */
  void pullSQLParameters(SQLParameters collector) throws IllegalArgumentException;
}

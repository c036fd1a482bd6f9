package com.hd123.rumba.commons.jpa.query.sql;

/**
 * 能创建“用于计数的SQL语句”的角色。构造的SQL语句不带参数。
 * 
 *
 */
public interface HasCountSQLStatement {

  /** 创建“用于计数的SQL语句” */
  String toCountSQLStatement();
}

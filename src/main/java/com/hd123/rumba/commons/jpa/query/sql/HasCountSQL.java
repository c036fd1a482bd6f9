package com.hd123.rumba.commons.jpa.query.sql;

/**
 * 能创建“用于计数的带参数的SQL语句”的角色。
 * 
 *
 */
public interface HasCountSQL {

  /** 创建“带参数的SQL语句” */
  HasSQL createCountSQL();
}

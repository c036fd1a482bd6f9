/*
 * Read-only operator view of namespace, id and full name; POperator implements it.
 */
package com.hd123.rumba.commons.biz.entity;

/**
 * 操作人：所在命名空间、标识及全名。
 */
public interface IsOperator {

  String getNamespace();

  String getId();

  String getFullName();
}

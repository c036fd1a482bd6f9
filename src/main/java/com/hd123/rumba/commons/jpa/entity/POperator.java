/*
 * Embeddable operator with namespace, id and full name, mutable through setters. JPA uses the
 * no-argument constructor, and POperateInfo.inject uses the three-argument one to copy any
 * IsOperator.
 */
package com.hd123.rumba.commons.jpa.entity;

import com.hd123.rumba.commons.biz.entity.IsOperator;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * 操作人（嵌入式）。
 */
@Embeddable
public class POperator implements IsOperator, Serializable {
  private static final long serialVersionUID = -1908620127743365916L;

  private String namespace;
  private String id;
  private String fullName;

  /**
   * JPA needs a no-argument constructor to instantiate embeddables when loading.
   */
  public POperator() {
  }

  public POperator(String namespace, String id, String fullName) {
    this.namespace = namespace;
    this.id = id;
    this.fullName = fullName;
  }

  @Override
  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getFullName() {
    return fullName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }
}

/*
 * Joins both info interfaces and narrows each getter to T, adding setters, so one implementation
 * stores a single concrete operate-info type.
 */
package com.hd123.rumba.commons.biz.entity;

/**
 * 标准实体：拥有创建信息和最后修改信息。
 * 
 * @param <T>
 *          操作信息的类型。
 */
public interface IsStandardEntity<T extends HasOperateInfo> extends HasCreateInfo,
    HasLastModifyInfo {

  @Override
  T getCreateInfo();

  void setCreateInfo(T createInfo);

  @Override
  T getLastModifyInfo();

  void setLastModifyInfo(T lastModifyInfo);
}

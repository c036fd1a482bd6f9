/*
 * Exposes the operate info describing an object's creation, which IsStandardEntity narrows to a
 * concrete type.
 */
package com.hd123.rumba.commons.biz.entity;

/**
 * 拥有创建信息的对象。
 */
public interface HasCreateInfo {

  HasOperateInfo getCreateInfo();
}

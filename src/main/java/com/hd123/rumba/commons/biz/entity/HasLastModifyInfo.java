/*
 * Exposes the operate info of an object's latest modification, narrowed to a concrete type by
 * IsStandardEntity.
 */
package com.hd123.rumba.commons.biz.entity;

/**
 * 拥有最后修改信息的对象。
 */
public interface HasLastModifyInfo {

  HasOperateInfo getLastModifyInfo();
}

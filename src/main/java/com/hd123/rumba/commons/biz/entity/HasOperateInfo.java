package com.hd123.rumba.commons.biz.entity;

import java.util.Date;

/**
 * 操作信息：谁在何时进行了操作。
 */
public interface HasOperateInfo {

  /** 操作时间。 */
  Date getTime();

  /** 操作人。 */
  IsOperator getOperator();
}

package com.hd123.rumba.commons.biz.query;

import java.io.Serializable;

/**
 * 查询条件。所有查询条件的类型。
 */
public interface Condition extends Serializable {
}

package com.hd123.rumba.commons.biz.query;

/**
 * 排序方向。
 */
public enum QueryOrderDirection {
  asc, // 升序
  desc, // 降序
  ;
}

/*
 * Immutable pair of a sort field and a direction, set only through the constructor.
 */
package com.hd123.rumba.commons.biz.query;

import java.io.Serializable;

/**
 * 排序条件：排序字段及其方向。
 */
public class QueryOrder implements Serializable {
  private static final long serialVersionUID = 2098157436409532177L;

  private String field;
  private QueryOrderDirection direction;

  /**
   * @param field
   *          排序字段。
   * @param direction
   *          排序方向，null表示升序。
   */
  public QueryOrder(String field, QueryOrderDirection direction) {
    this.field = field;
    // null is stored as given and returned by getDirection; no default is substituted here.
    this.direction = direction;
  }

  public String getField() {
    return field;
  }

  public QueryOrderDirection getDirection() {
    return direction;
  }
}

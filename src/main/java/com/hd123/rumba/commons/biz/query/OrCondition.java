/*
 * A CollectionCondition over any Condition, built from varargs just like AndCondition; only the
 * class tells them apart.
 */
package com.hd123.rumba.commons.biz.query;

/**
 * “或”条件：满足任一子条件即可。
 */
public class OrCondition extends CollectionCondition<Condition> {
  private static final long serialVersionUID = 3348125307625476090L;

  public OrCondition(Condition... conditions) {
    super(conditions);
  }
}

/*
 * A CollectionCondition over any Condition, built from varargs; a null array yields no children.
 */
package com.hd123.rumba.commons.biz.query;

/**
 * “与”条件：各子条件均须满足。
 */
public class AndCondition extends CollectionCondition<Condition> {
  private static final long serialVersionUID = -2871379514270283722L;

  public AndCondition(Condition... conditions) {
    super(conditions);
  }
}

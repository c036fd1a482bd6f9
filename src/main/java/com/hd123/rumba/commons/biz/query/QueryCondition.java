/*
 * Stores one field and operator with a list of parameters, plus a not flag that is set only after
 * construction. getParameter and getOperation derive a single value and a message text from that
 * state.
 */
package com.hd123.rumba.commons.biz.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单个查询条件：字段、运算符（参见 {@link Cop}）、是否取反以及参数值。
 */
public class QueryCondition implements Condition {
  private static final long serialVersionUID = 7186350224458172311L;

  private String field;
  private String operator;
  private boolean not = false;
  private List<Object> parameters = new ArrayList<Object>();

  /**
   * @param field
   *          查询字段。
   * @param operator
   *          运算符，参见 {@link Cop}。
   * @param parameters
   *          参数值，如 between 的上下限、in 的各个值。
   */
  public QueryCondition(String field, String operator, Object... parameters) {
    this.field = field;
    this.operator = operator;
    // Null varargs leave the list empty, and getParameter then returns null; new QueryCondition(f,
    // Cop.IS_NULL) also produces an empty list.
    if (parameters != null)
      this.parameters.addAll(Arrays.asList(parameters));
  }

  public String getField() {
    return field;
  }

  public String getOperator() {
    return operator;
  }

  /** 是否取反。 */
  public boolean isNot() {
    return not;
  }

  public void setNot(boolean not) {
    this.not = not;
  }

  /** 第一个参数值，没有时返回null。 */
  public Object getParameter() {
    return parameters.isEmpty() ? null : parameters.get(0);
  }

  /**
   * Returns the live list, so changes made through it are seen by getParameter.
   */
  public List<Object> getParameters() {
    return parameters;
  }

  /** 运算的文本，用于消息，如“code not in”。 */
  public String getOperation() {
    // Example: field code, operator in and not false give "code in"; setNot(true) turns it into
    // the negated form.
    return field + (not ? " not " : " ") + operator;
  }
}

/*
 * Wraps one SCE operand and negates it when rendering. Parameter collection, equality, hashing and
 * cloning all defer to the operand, so the wrapper adds only the keywords around it.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;

/**
 * “非”（not）条件。
 * <p>
 * 构造的语句为“not (子条件)”。子条件为null或其语句为null时，本条件的语句也为null。
 */
public class SCENot extends SCE {
  private static final long serialVersionUID = -6014737924312883167L;

  public SCENot(SCE operand) {
    this.operand = operand;
  }

  private SCE operand;

  @Override
  public String toSQL(String dialect) {
    String operandSQL = operand == null ? null : operand.toSQL(dialect);
    if (operandSQL == null)
      return null;
    final SQLKeywords kw = SQLKeywords.getInstance(dialect);
    // Example: if the dialect's keywords are not, ( and ) and the operand renders "a = ?", the
    // result is "not (a = ?)", with no space inside the brackets.
    return kw.getKeyword(SQLKeywords.KW_NOT) + " " + kw.getKeyword(SQLKeywords.KW_LEFT_BRACKET)
        + operandSQL + kw.getKeyword(SQLKeywords.KW_RIGHT_BRACKET);
  }

  @Override
  public void pullSQLParameters(SQLParameters collector, String dialect)
      throws IllegalArgumentException {
    // The collector is checked before anything is rendered, so a null collector fails even when
    // the operand is null.
    if (collector == null)
      throw ExceptionUtil.nullArgument("parameters");
    // Parameters are pulled only when the operand would appear in the SQL, so the collected
    // parameters match the rendered text; the check also skips a null operand.
    if (toSQL(dialect) != null)
      operand.pullSQLParameters(collector, dialect);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + ((operand == null) ? 0 : operand.hashCode());
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    SCENot other = (SCENot) obj;
    return operand == null ? other.operand == null : operand.equals(other.operand);
  }

  @Override
  public SCENot clone() {
    // Deep copy: the operand is cloned, not shared.
    return new SCENot(operand == null ? null : operand.clone());
  }
}

/*
 * Joins child conditions with the dialect's "or" keyword, bracketing each with the dialect's
 * bracket keywords, and yields null when no child renders SQL. Nulls passed to append or the
 * varargs constructor are dropped, while setOperands adopts the caller's list by reference. Text
 * and parameters come from the same ordered walk that skips the same children, and clone copies
 * each child through its own clone.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * “或”（or）条件。
 * <p>
 * 参见：{@link SCEAnd}。
 * 
 *
 */
public class SCEOr extends SCE {

  private static final long serialVersionUID = 5396510343648014837L;

  public SCEOr() {
  }

  public SCEOr(SCE... operands) {
    this.operands.clear();
    // Only null elements are filtered; the varargs array itself must be non-null.
    append(operands);
  }

  /**
   * Field initializers run before the constructor body, so this list exists when append is
   * reached.
   */
  private List<SCE> operands = new ArrayList<>();

  /**
   * 各子查询条件对象的集合。不允许包含null元素。
   * 
   * @return 非null。
   */
  public List<SCE> getOperands() {
    return operands;
  }

  /**
   * 设置子查询条件对象的集合，null表示清空原有集合。
   */
  public void setOperands(List<SCE> operands) {
    // Null clears in place; otherwise the given list, possibly holding nulls, becomes the live
    // operand list.
    if (operands == null)
      this.operands.clear();
    else
      this.operands = operands;
  }

  @Override
  public void append(SCE... operands) {
    for (SCE operand : operands) {
      if (operand != null)
        this.operands.add(operand);
    }
  }

  @Override
  public String toSQL(String dialect) {
    final SQLKeywords kw = SQLKeywords.getInstance(dialect);
    // 1、收集子条件语句
    List<String> operandSQLs = new ArrayList<>();
    for (SCE operand : operands) {
      if (operand == null)
        continue;
      String operandSQL = operand.toSQL(dialect);
      // Dropping children that render null keeps "or" from being emitted around an empty operand.
      if (operandSQL == null)
        continue;
      operandSQLs.add(operandSQL);
    }
    if (operandSQLs.isEmpty())
      return null;
    // One surviving child is returned unbracketed; two become "(x) or (y)" when the keywords
    // resolve to brackets and "or".
    if (operandSQLs.size() == 1)
      return operandSQLs.get(0);
    // 2、拼接完整条件语句
    final StringBuffer sb = new StringBuffer();
    for (String operandSQL : operandSQLs) {
      // Only the first element gets no leading separator.
      if (sb.length() > 0) {
        sb.append(" ");
        sb.append(kw.getKeyword("or"));
        sb.append(" ");
      }
      sb.append(kw.getKeyword("leftBracket"));
      sb.append(operandSQL);
      sb.append(kw.getKeyword("rightBracket"));
    }
    return sb.toString();
  }

  @Override
  public void pullSQLParameters(SQLParameters collector, String dialect)
      throws IllegalArgumentException {
    if (collector == null)
      throw ExceptionUtil.nullArgument("parameters");
    // Operands are visited in the same order toSQL emits them, skipping the same ones, so collected
    // values match the placeholders by position.
    for (SCE operand : operands) {
      if (operand == null || operand.toSQL(dialect) == null)
        continue;
      operand.pullSQLParameters(collector, dialect);
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // The base hash is constant, so only the operand list varies the result.
    int result = super.hashCode();
    result = prime * result + ((operands == null) ? 0 : operands.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    SCEOr other = (SCEOr) obj;
    // Comparison is order-sensitive: or(a, b) and or(b, a) are not equal.
    if (operands == null) {
      if (other.operands != null)
        return false;
    } else if (!operands.equals(other.operands))
      return false;
    return true;
  }

  @Override
  public SCEOr clone() {
    SCEOr other = new SCEOr();
    other.operands.clear();
    // Nulls are copied as nulls; a child class without its own clone makes SCE.clone throw
    // UnsupportedOperationException.
    for (SCE operand : operands) {
      if (operand == null)
        other.operands.add(null);
      else
        other.operands.add(operand.clone());
    }
    return other;
  }
}

/*
 * Joins child conditions with the dialect's "and" keyword, wrapping each in the dialect's bracket
 * keywords, and yields null when no child renders any SQL. Children live in a mutable list: append
 * and the varargs constructor drop null arguments, while setOperands adopts the caller's list by
 * reference. toSQL and pullSQLParameters walk that list in the same order and skip the same
 * children. equals and hashCode follow the list, and clone copies each child through its own
 * clone.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * “与”（and）条件。
 * <p>
 * 示例：查找用户编号为“user1”，且所属渠道没有指定或者为“10”的用户对象。最终构造的查询参数条件为：
 * 
 * <pre>
 * (userId = ?) and ((channelId is null) or (channelId = ?))
 * </pre>
 * 
 * 代码如下：
 * 
 * <pre>
 * SCE sce = and(cond(&quot;userId = ?&quot;, &quot;user1&quot;), or(equalsOrNull(&quot;channelId&quot;, null), cond(&quot;channelId = ?&quot;, 10)));
 * System.out.println(sce.toSQL());
 * </pre>
 * 
 * <b>注意事项</b>
 * <ul>
 * <li>此类的实例对象在有且只有1个子条件时，将直接构造该子条件的语句；
 * <li>此类的实例对象没有子条件时，其构造的语句为null；
 * <li>可在SQL方言中定义“{@code and}”、“{@code leftBracket}”和“{@code rightBracket}”这3个关键字。分别表示“且”及左、右括号；
 * </ul>
 * 
 *
 */
public class SCEAnd extends SCE {

  private static final long serialVersionUID = 2595908130884160514L;

  public SCEAnd() {
  }

  public SCEAnd(SCE... operands) {
    this.operands.clear();
    // The varargs array itself must be non-null, since append iterates it directly; only null
    // elements are filtered.
    append(operands);
  }

  /**
   * Although declared after the constructors, this initializer runs before their bodies, so the
   * list already exists when append is called.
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
    // A null argument empties the current list in place; a non-null list is adopted by reference,
    // so it may hold null children, which toSQL and pullSQLParameters skip.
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
    // A null dialect, as passed by SCE.toSQL(), selects whatever keyword set SQLKeywords returns
    // for null.
    final SQLKeywords kw = SQLKeywords.getInstance(dialect);
    // 1、收集子条件语句
    List<String> operandSQLs = new ArrayList<String>();
    for (SCE operand : operands) {
      if (operand == null)
        continue;
      String operandSQL = operand.toSQL(dialect);
      // Children rendering null, such as an empty nested and/or, are dropped so they leave no
      // empty brackets or dangling "and".
      if (operandSQL == null)
        continue;
      operandSQLs.add(operandSQL);
    }
    if (operandSQLs.isEmpty())
      return null;
    // A lone child is returned without brackets: with cond("a = ?") alone the result is "a = ?",
    // while two children give "(a = ?) and (b = ?)" when the keywords resolve as in the class
    // example.
    if (operandSQLs.size() == 1)
      return operandSQLs.get(0);
    // 2、拼接完整条件语句
    StringBuffer sb = new StringBuffer();
    for (String operandSQL : operandSQLs) {
      // The separator goes before every element except the first, detected by the buffer still
      // being empty.
      if (sb.length() > 0) {
        sb.append(" ");
        sb.append(kw.getKeyword("and"));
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
    // Parameters are gathered in operand order, the same order toSQL emits, skipping the operands
    // it skips, so values line up with the placeholders by position.
    for (SCE operand : operands) {
      // The child is rendered a second time here only to repeat toSQL's null test.
      if (operand == null || operand.toSQL(dialect) == null)
        continue;
      operand.pullSQLParameters(collector, dialect);
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // SCE.hashCode is the constant 31, so the result depends only on the operand list.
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
    SCEAnd other = (SCEAnd) obj;
    // List equality is order-sensitive and uses each child's equals, so and(a, b) does not equal
    // and(b, a).
    if (operands == null) {
      if (other.operands != null)
        return false;
    } else if (!operands.equals(other.operands))
      return false;
    return true;
  }

  @Override
  public SCEAnd clone() {
    SCEAnd other = new SCEAnd();
    other.operands.clear();
    // Null entries, possible only through setOperands, are kept so positions match; a child whose
    // class does not override clone throws UnsupportedOperationException from SCE.clone.
    for (SCE operand : operands) {
      if (operand == null)
        other.operands.add(null);
      else
        other.operands.add(operand.clone());
    }
    return other;
  }
}

package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一基本查询条件。
 * <p>
 * 示例：查找地址中包含“示例路”的用户对象。最终构造的查询参数条件为：
 * 
 * <pre>
 * address like ? 
 * </pre>
 * 
 * 代码如下：
 * 
 * <pre>
 * SCE sce1 = cond(&quot;address like ?&quot;, &quot;示例路&quot;, WC_BOTH);
 * System.out.println(sce1.toSQL());
 * ArrayList&lt;String&gt; list = Lists.newArrayList(&quot;示例一路&quot;, &quot;示例二路&quot;);
 * SCE sce2 = cond(&quot;address in ?&quot;, list, WC_BOTH);
 * System.out.println(sce2.toSQL());
 * </pre>
 * 
 * <b>注意事项</b>
 * <ul>
 * <li>当查询参数值不为空时，本条件的查询参数只允许是基本数据类型，或其封装类类型。除此之外的其它类型（如时间类别）需要通过
 * {@link #setParameter(SQLParameter) parameter} 属性中指定。<br>
 * 当查询参数为时间参数，并将其值交付JDBC的{@code PreparedStatement}后，建议指定查询参数值的类别为{@code java.sql.Types} 中的类别；
 * <li>当查询参数值为null时，如果需要将参数值交付JDBC的{@code PreparedStatement}，还需要在{@link SQLParameter}
 * 中指定值类别。同时，为了更好的方言兼容性，应该修改查询条件中的符号“{@code =}”为“{@code is}”。 <li>当查询条件中包含关键字时，其关键字必须包含在空格符号中。<br>
 * 例：
 * 
 * <pre>
 * cond(&quot;userId = ?&quot;, &quot;user1&quot;) // 允许
 * cond(&quot; userId = ? &quot;, &quot;user1&quot;) // 允许
 * cond(&quot;userId= ?&quot;, &quot;user1&quot;) // 不允许
 * cond(&quot;userId =?&quot;, &quot;user1&quot;) // 不允许
 * cond(&quot;userId=?&quot;, &quot;user1&quot;) // 不允许
 * </pre>
 * 
 * </ul>
 * 
 *
 */
public class SCECondition extends SCE {

  private static final long serialVersionUID = 8123511428482147752L;

  public SCECondition() {
  }

  /** 指定查询条件，或该条件对象 */
  public SCECondition(String condition) {
    setCondition(condition);
  }

  /** 指定查询条件、查询参数值 */
  public SCECondition(String condition, Object parameterValue) {
    // The value is always stored as one parameter, even when null; only the condition-only
    // constructor leaves the list empty.
    this(condition, parameterValue, SQLWildcard.none);
  }

  /**
   * 指定查询条件、查询参数值及查询参数值的通配符。
   * <p>
   * 通配符主要应用于“like”指令。
   * 
   * @param condition
   *          查询条件。
   * @param parameterValue
   *          查询参数值。查询参数值的类别必须为基本类别或其封装类类型。
   * @param wildcard
   *          值通配符。
   */
  public SCECondition(String condition, Object parameterValue, SQLWildcard wildcard) {
    setCondition(condition);
    setParameterValue(parameterValue);
    setWildcard(wildcard);
  }

  private String condition;
  private List<SQLParameter> parameters = new ArrayList<SQLParameter>();
  private SQLWildcard wildcard = SQLWildcard.none;

  /**
   * 查询条件，不允许包含null对象。<br>
   * 注意事项
   * <ul>
   * <li>condition中存在字面量时，字面量需要以单引号括上。
   * <li>condition中的字面量中的单字面量需要转义，用2个单引号表示1个单引号。
   * </ul>
   */
  public String getCondition() {
    return condition;
  }

  /** 设置查询条件，null表示清空查询条件 */
  public void setCondition(String condition) {
    // Surrounding whitespace is trimmed, so " userId = ? " and "userId = ?" compare equal.
    this.condition = condition == null ? null : condition.trim();
  }

  /**
   * 获取查询参数。
   * <p>
   * 这里本质上是查询参数的集合，此方法只提供第1个查询参数的存取。
   * 
   * @return 当查询参数集合为空时，返回Null。
   */
  public SQLParameter getParameter() {
    if (parameters.isEmpty())
      return null;
    return parameters.get(0);
  }

  /**
   * 设置查询参数。
   * <p>
   * 这里本质上是查询参数的集合，此方法只提供第1个查询参数的存取。 <br>
   * ：
   * <ul>
   * <li>如果需要将查询参数值交付JDBC的{@code PreparedStatement}，parameter不允许为null；
   * </ul>
   */
  public void setParameter(SQLParameter parameter) {
    // Only slot 0 is replaced; any later parameters are kept.
    if (parameters.isEmpty())
      parameters.add(parameter);
    else
      parameters.set(0, parameter);
  }

  /**
   * 获取第一个查询参数的值。
   * <p>
   * 这里本质上是查询参数的集合，此方法只提供第1个查询参数的存取。 <br>
   * <p>
   * 此方法是{@link #getParameter()}.{@link SQLParameter#getValue() getValue()}的简易形式。
   * 
   * @return 当查询参数集合为空时，返回Null。
   */
  public Object getParameterValue() {
    SQLParameter parameter = getParameter();
    return parameter == null ? null : parameter.getValue();
  }

  /**
   * 获取指定下标的查询参数的值。
   * 
   * @param index
   *          查询参数的下标。
   */
  public Object getParameterValue(int index) throws IndexOutOfBoundsException {
    // The index must already exist in getParameters(); no parameter is created on demand.
    return parameters.get(index).getValue();
  }

  /**
   * 设置第1个查询参数的值。
   * <p>
   * 这里本质上是查询参数的集合，此方法只提供第1个查询参数的存取。 <br>
   * 必要时，将构造{@link #getParameter()}。
   * 
   * @param parameterValue
   *          查询参数的值。必须为基本数值类别或其封装类。
   */
  public void setParameterValue(Object parameterValue) {
    // A new parameter replaces slot 0, so any settings on the previous first parameter are
    // dropped, not just its value.
    SQLParameter parameter = new SQLParameter();
    parameter.setValue(parameterValue);
    setParameter(parameter);
  }

  /**
   * 设置指定下标的查询参数的值。
   * 
   * @param index
   *          查询参数的下标。
   * @param parameterValue
   *          查询参数的值。必须为基本数值类别或其封装类。
   */
  public void setParameterValue(int index, Object parameterValue) throws IndexOutOfBoundsException {
    parameters.get(index).setValue(parameterValue);
  }

  /**
   * 添加一个查询参数。
   * <p>
   * 查询参数的位置由{@link #getParameters()}中的元素下标决定。
   * 
   * @param parameterValue
   *          查询参数值。必须为基本数值类别或其封装类。
   * @return 新增的查询参数。
   */
  public SQLParameter addParameterValue(Object parameterValue) {
    // The new parameter's position is its list index, so calls must follow the order of "?" in the
    // condition.
    SQLParameter parameter = new SQLParameter();
    parameter.setValue(parameterValue);
    parameters.add(parameter);
    return parameter;
  }

  /**
   * 获取查询参数，永远不会是null对象。
   * <p>
   * {@link #getCondition()}在存在字面量时，应该把字面量包含在单引号中，并将所有字符串中的单引号用单引 号修饰，以防“SQL注入”。 <br>
   * 通常，总应该使用参数语句并新增查询参数。除非有非常充分和必要的理由！ <br>
   * <b>注意事项</b>
   * <ul>
   * <li>所有查询参数的类别必须为基本类别或其封装类类型，不允许为数组、集合等类别。
   * </ul>
   */
  public List<SQLParameter> getParameters() {
    return parameters;
  }

  /**
   * 查询参数值通配符。
   * 
   * @see #setWildcard(SQLWildcard)
   */
  public SQLWildcard getWildcard() {
    return wildcard;
  }

  /**
   * 设置查询参数值通配符。
   * <p>
   * 通常，可以通过查询条件中的“like”来找出该条件的查询参数值。这意味着，可通过在SQL查询参数前后加入通配符“%”来实现更强大的查询功能。 <br>
   * 不允许为null，表示不使用通配符。
   * 
   * @see #getWildcard()
   */
  public void setWildcard(SQLWildcard wildcard) {
    // Null is stored as none, so wildcard is never null.
    this.wildcard = wildcard == null ? SQLWildcard.none : wildcard;
  }

  @Override
  public String toSQL(String dialect) {
    // The dialect does not change the text; it only selects the wildcard keyword when parameters
    // are collected.
    return condition;
  }

  @Override
  public void pullSQLParameters(SQLParameters collector, String dialect)
      throws IllegalArgumentException {
    if (collector == null)
      throw ExceptionUtil.nullArgument("parameters");
    // The collector is checked before any parameter is added.
    this.prepareParameters(collector, dialect);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((condition == null) ? 0 : condition.hashCode());
    result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
    result = prime * result + ((wildcard == null) ? 0 : wildcard.hashCode());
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
    SCECondition other = (SCECondition) obj;
    if (condition == null) {
      if (other.condition != null)
        return false;
    } else if (!condition.equals(other.condition))
      return false;
    if (parameters == null) {
      if (other.parameters != null)
        return false;
    } else if (!parameters.equals(other.parameters))
      return false;
    // Wildcards are compared by reference.
    if (wildcard != other.wildcard)
      return false;
    return true;
  }

  @Override
  public SCECondition clone() {
    SCECondition other = new SCECondition();
    // The condition string is shared, while each parameter is cloned so edits on the copy do not
    // reach this instance.
    other.condition = this.condition;
    other.parameters.clear();
    for (SQLParameter parameter : parameters) {
      other.parameters.add(parameter.clone());
    }
    other.wildcard = this.wildcard;
    return other;
  }

  // 构造筹备参数：按通配符设置修饰各参数值后收集
  private void prepareParameters(SQLParameters collector, String dialect) {
    assert collector != null;
    final SQLKeywords kw = SQLKeywords.getInstance(dialect);
    String wildcardChar = kw.getKeyword("wildcard");
    // With a wildcard set, every parameter, not only the first, is turned into a string and
    // decorated. With "%" as the wildcard and WC_BOTH, "abc" becomes "%abc%" and null becomes
    // "%%".
    for (int index = 0; index < parameters.size(); index++) {
      Object value = parameters.get(index).getValue();
      String str = value == null ? "" : value.toString();
      if (SQLWildcard.left.equals(wildcard))
        value = wildcardChar + str;
      else if (SQLWildcard.right.equals(wildcard))
        value = str + wildcardChar;
      else if (SQLWildcard.both.equals(wildcard))
        value = wildcardChar + str + wildcardChar;
      // With none, the original value reaches the collector unchanged, whether null or a
      // non-string.
      collector.add(value);
    }
  }
}

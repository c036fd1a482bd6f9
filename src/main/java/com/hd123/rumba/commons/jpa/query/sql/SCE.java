package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;

import java.io.Serializable;
import java.util.Collection;

/**
 * JPA查询参数的条件对象。
 * <p>
 * 提供拼接SQL查询条件的基本规则，并组装指定方言查询条件语句及其所使用的查询参数。
 * <p>
 * 当前使用的实现类：
 * <ul>
 * <li>{@link SCECondition}：基本查询条件。用于承载单一查询条件，可多个条件拼接；
 * <li>{@link SCENot}：“非”（not）条件。用于承载“非”条件；
 * <li>{@link SCEAnd}：“与”（and）条件。用于承载多个“与”（and）拼接的条件；
 * <li>{@link SCEOr}：“或”（or）条件。用于承载多个“或”（or）拼接的条件；
 * </ul>
 * 
 * <b>注意事项</b>
 * <ul>
 * <li>在使用工厂类时，尽量使用静态方法与静态导入特性，如：
 * 
 * <pre>
 * import static com.hd123.rumba.commons.jpa.query.sql.SCE.*;
 * </pre>
 * 
 * </ul>
 * 
 *
 */
public abstract class SCE implements Serializable, HasSQL {

  private static final long serialVersionUID = 8087105557899544712L;

  /** 不加通配符 */
  public static final SQLWildcard WC_NONE = SQLWildcard.none;
  /** 左通配符，如：%xxx */
  public static final SQLWildcard WC_LEFT = SQLWildcard.left;
  /** 右通配符，如：xxx% */
  public static final SQLWildcard WC_RIGHT = SQLWildcard.right;
  /** 左右通配符，如：%xxx% */
  public static final SQLWildcard WS_BOTH = SQLWildcard.both;
  /** 左右通配符，如：%xxx% */
  public static final SQLWildcard WC_BOTH = SQLWildcard.both;

  /** 工厂方法：创建基本查询条件。 */
  public static SCE cond(String condition) {
    return new SCECondition(condition);
  }

  /**
   * 工厂方法：创建单一查询条件，并指定一个查询参数值。
   * <p>
   * 单一查询条件的查询参数数量不限于只有1个，可以通过修改{@link SCECondition}对象的{@link SCECondition#getParameters() parameters}
   * 属性来自由控制查询参数的数量。
   * <p>
   * 除基本数值类型外，参数值类型还允许指定为数组或集合类别，如：
   * 
   * <pre>
   * cond(&quot;userId in ?&quot;, new String[] { &quot;user1&quot;, &quot;user2&quot; });
   * cond(&quot;userId in ?&quot;, new ArrayList&lt;String&gt;({ &quot;user1&quot;, &quot;user2&quot; }));
   * </pre>
   * 
   * 如果参数值类型为数组或集合，将同时产生复杂的查询条件。
   * 
   * @param condition
   *          {@link SCECondition#getCondition()}。
   * @param parameterValue
   *          {@link SCECondition#getParameter() parameter}属性的{@link SQLParameter#getValue()
   *          value}属性值。
   * @return 新建的条件对象。
   */
  public static SCE cond(String condition, Object parameterValue) {
    // The value is kept as one parameter even when it is null, an array or a collection.
    return new SCECondition(condition, parameterValue);
  }

  /**
   * 工厂方法：创建单一查询条件，并指定一个查询参数值、通配符。
   * <p>
   * 单一查询条件的查询参数数量不限于只有1个，可以通过修改{@link SCECondition}对象的{@link SCECondition#getParameters() parameters}
   * 属性来自由控制查询参数的数量。
   * <p>
   * 通常，可以通过查询条件中的“like”来找出该条件的查询参数值。这意味着，可通过在SQL查询参数前后加入通配符“%”来实现更强大的查询功能。 <br>
   * 
   * @param condition
   *          {@link SCECondition#getCondition()}。
   * @param parameterValue
   *          {@link SCECondition#getParameter() parameter}属性的{@link SQLParameter#getValue()
   *          value}属性值。
   * @param wildcard
   *          {@link SCECondition#getWildcard() wildcard}属性值。
   * @return 新建的条件对象。
   */
  public static SCE cond(String condition, Object parameterValue, SQLWildcard wildcard) {
    return new SCECondition(condition, parameterValue, wildcard);
  }

  /**
   * 工厂方法：创建单一查询条件，并自由指定{@link SCECondition#getParameters() parameters}属性值。
   * <p>
   * 常用于多个查询参数的创建。
   * 
   * @param condition
   *          {@link SCECondition#getCondition()}。
   * @param parameterValues
   *          {@link SCECondition#getParameters()}中每一个查询参数的{@link SQLParameter#getValue()}
   *          属性值。
   * @return 新建的条件对象。
   */
  public static SCE cond2(String condition, Object... parameterValues) {
    SCECondition sce = new SCECondition(condition);
    // Each value becomes one positional parameter in argument order. For example, cond2("a = ? and
    // b = ?", 1, 2) gives parameters [1, 2]. No values leaves the list empty, and a null array
    // fails in this loop.
    for (Object parameterValue : parameterValues) {
      sce.addParameterValue(parameterValue);
    }
    return sce;
  }

  /**
   * 工厂方法：创建单一查询条件，判断指定字段是否为空。
   *
   * @param field
   *          字段名。
   * @param parameterValue
   *          {@link SCECondition#getParameter() parameter}属性的{@link SQLParameter#getValue()
   *          value}属性值。当指定为null值时，表示“字段为空”条件。
   * @return 新建的条件对象。
   */
  public static SCE equalsOrNull(String field, Object parameterValue) {
    // A null field becomes empty, so equalsOrNull(null, null) yields " is null" with no column.
    String ripeField = field == null ? "" : field;
    // A null value yields an "is null" test with no parameter, because "= ?" bound to null matches
    // no rows in SQL.
    if (parameterValue == null)
      return cond(ripeField + " is null");
    else
      return cond(ripeField + " = ?", parameterValue);
  }

  /**
   * 工厂方法：创建单一查询条件，判断指定字段是否在某个集合中。
   *
   * @param field
   *          字段名。
   * @param arrayOrCollection
   *          {@link SCECondition#getParameter() parameter}属性的{@link SQLParameter#getValue()
   *          value}属性值。必须为数组或集合类别。当为null或不含元素时，返回恒假条件“1 = 0”。
   * @return 新建的条件对象。
   */
  public static SCE in(String field, Object arrayOrCollection) {
    // Null or empty input gives "1 = 0", which matches nothing, so no empty value list reaches the
    // in clause.
    if (arrayOrCollection == null)
      return cond("1 = 0");
    if (arrayOrCollection instanceof Object[] && ((Object[]) arrayOrCollection).length == 0)
      return cond("1 = 0");
    if (arrayOrCollection instanceof Collection<?> && ((Collection<?>) arrayOrCollection).isEmpty())
      return cond("1 = 0");
    String ripeField = field == null ? "" : field;
    return cond(ripeField + " in ?", arrayOrCollection);
  }

  /**
   * 工厂方法：创建单一查询条件，判断指定字段是否不在某个集合中。
   *
   * @param field
   *          字段名。
   * @param arrayOrCollection
   *          {@link SCECondition#getParameter() parameter}属性的{@link SQLParameter#getValue()
   *          value}属性值。必须为数组或集合类别。当为null或不含元素时，返回恒真条件“1 = 1”。
   * @return 新建的条件对象。
   */
  public static SCE notIn(String field, Object arrayOrCollection) {
    // Here null or empty input gives "1 = 1", because excluding nothing keeps every row.
    if (arrayOrCollection == null)
      return cond("1 = 1");
    if (arrayOrCollection instanceof Object[] && ((Object[]) arrayOrCollection).length == 0)
      return cond("1 = 1");
    if (arrayOrCollection instanceof Collection<?> && ((Collection<?>) arrayOrCollection).isEmpty())
      return cond("1 = 1");
    String ripeField = field == null ? "" : field;
    return cond(ripeField + " not in ?", arrayOrCollection);
  }

  /** 工厂方法：创建“非”条件对象。 */
  public static SCE not(SCE operand) {
    return new SCENot(operand);
  }

  /** 工厂方法：创建“与”条件对象。 */
  public static SCE and(SCE... operands) {
    return new SCEAnd(operands);
  }

  /** 工厂方法：创建“或”条件对象。 */
  public static SCE or(SCE... operands) {
    return new SCEOr(operands);
  }

  /**
   * The dialect-free forms pass a null dialect to the abstract overloads.
   */
  @Override
  public String toSQL() {
    return toSQL(null);
  }

  @Override
  public void pullSQLParameters(SQLParameters collector) throws IllegalArgumentException {
    pullSQLParameters(collector, null);
  }

  /**
   * 构造查询条件语句。
   * 
   * @param dialect
   *          SQL方言。
   * @return 查询条件语句。
   */
  public abstract String toSQL(String dialect);

  /**
   * 收集此条件对象所使用的SQL参数。
   * 
   * @param collector
   *          SQL参数收集器。
   * @param dialect
   *          SQL方言。
   * @throws IllegalArgumentException
   */
  public abstract void pullSQLParameters(SQLParameters collector, String dialect)
      throws IllegalArgumentException;

  /** 新增子条件对象。 */
  public void append(SCE... operands) throws UnsupportedOperationException {
    // Only composite conditions accept children; any other kind fails here.
    throw ExceptionUtil.neverCallMe("append");
  }

  @Override
  public String toString() {
    return toSQL(null);
  }

  /**
   * Every SCE hashes to the same base value, and the base equals checks only the class. Subclasses
   * fold their own fields into both.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    return prime;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    return true;
  }

  /**
   * Subclasses must override this to be copyable; the base always refuses.
   */
  @Override
  public SCE clone() throws UnsupportedOperationException {
    throw ExceptionUtil.neverCallMe("clone");
  }
}

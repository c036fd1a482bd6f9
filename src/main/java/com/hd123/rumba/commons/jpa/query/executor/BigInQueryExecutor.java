/*
 * Splits one multi-valued query parameter into fixed-size chunks so that a statement can run once
 * per chunk. The target parameter is either the one set through setBigInIndicator (an Integer
 * position or a String name) or, when none is set, whichever ordinal or named parameter holds the
 * most values. groupParameters clones the full parameter set once per chunk and replaces only that
 * parameter's value with the chunk. Subclasses run each clone separately and merge the outcomes.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.jpa.query.sql.SQLNamedParameter;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameter;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;
import com.hd123.rumba.commons.lang.ExceptionUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * IN 批量查询抽象执行器。<br>
 * 此类实现批量查询的分组功能，即根据用户指定的组大小 <code>groupSize</code> 将原始参数中的许多值进行分组，以构建出真正的参数列表。
 * <p>
 * 因为分组仅涉及参数的组合，所以最终执行不同的组之间是相互独立的。
 * </p>
 * <p>
 * 用户可以利用 {@linkplain #setBigInIndicator(int) } 或者
 * {@linkplain #setBigInIndicator(Object)}方法来指定哪个参数是需要分组的。前者通过参数的索引进行指定；后者通过参数索引或参数名进行指定。
 * </p>
 * <p>
 * 如果用户未指定目标参数，此类会检索所有的参数，并将值数量最多的参数视为目标参数。
 * </p>
 * 
 */
public abstract class BigInQueryExecutor extends AbstractQueryExecutor
    implements
      HasBigInConfig {

  /** 组大小 */
  private int groupSize = 0;
  /** 批量参数指定器 */
  private Object bigInIndicator = null;

  @Override
  public int getGroupSize() {
    return groupSize;
  }

  @Override
  public void setGroupSize(int groupSize) {
    // 0 disables grouping and is the default here; negative sizes are stored as 0.
    this.groupSize = groupSize < 0 ? 0 : groupSize;
  }

  @Override
  public Object getBigInIndicator() {
    return bigInIndicator;
  }

  @Override
  public void setBigInIndicator(int position) {
    bigInIndicator = position;
  }

  @Override
  public void setBigInIndicator(Object nameOrPosition)
      throws IllegalArgumentException {
    // Only null (meaning auto-detect), Integer and String are stored; any other type is rejected
    // before a query can use it.
    if (nameOrPosition == null)
      bigInIndicator = null;
    else if (nameOrPosition instanceof Integer
        || nameOrPosition instanceof String)
      bigInIndicator = nameOrPosition;
    else
      throw new IllegalArgumentException(MessageFormat.format(
          R.R.illegalBigInIndicatorType(), nameOrPosition.getClass()
              .getName()));
  }

  /**
   * 确保有有效的批量元素指示符
   * 
   * @param parameters
   *          <em>参数</em>
   * @return 参数指示符。它可能是参数名，也可能是参数索引。
   * @throws IllegalArgumentException
   *           如果参数为空
   * @throws IllegalStateException
   *           如果指定了指示符，但在实际的参数集中无法找到它。
   */
  protected Object ensureIndicator(SQLParameters parameters)
      throws IllegalArgumentException, IllegalStateException {
    if (parameters == null)
      throw ExceptionUtil.nullArgument("parameters");

    // 已经指定了特定的指示符
    if (bigInIndicator != null) {
      // An explicit indicator that names an absent parameter fails here, before any statement
      // runs.
      if (parameters.exists(bigInIndicator))
        return bigInIndicator;
      throw new IllegalStateException(MessageFormat.format(
          R.R.notExistsParameterIndicator(), bigInIndicator));
    }

    // 获取值数量最多的参数
    Object indicator = null;
    // The strict > means the earliest parameter with the largest count wins, and ordinals are
    // checked before named ones. For example, ordinal 0 and a named "ids" both holding 3 values
    // give 0. If every value is null or empty, the indicator stays null and no grouping happens.
    int parameterCount = 0;
    for (int index = 0; index < parameters.getOrdinals().size(); index++) {
      SQLParameter parameter = parameters.getOrdinals().get(index);
      int cnt = parameterCount(parameter.getValue());
      if (cnt > parameterCount) {
        // Ordinal indicators are Integer indices into getOrdinals(). A lone scalar counts 1 and
        // can be chosen, but groupParameters then leaves it ungrouped because ensureCollection
        // returns null.
        indicator = index;
        parameterCount = cnt;
      }
    }

    List<SQLNamedParameter> nameds = parameters.getNameds();
    for (SQLNamedParameter parameter : nameds) {
      int cnt = parameterCount(parameter.getValue());
      if (cnt > parameterCount) {
        indicator = parameter.getName();
        parameterCount = cnt;
      }
    }

    return indicator;
  }

  /**
   * 计算参数的数量（多值参数）。
   * <table>
   * <tr>
   * <th>参数值</th>
   * <th>个数</th>
   * </tr>
   * <tr>
   * <td>对象数组</td>
   * <td>比如 <code>Object[]</code>，返回数组长度。</td>
   * </tr>
   * <tr>
   * <td>集合</td>
   * <td>实现 {@link Collection} 接口的类均可，返回集合大小。</td>
   * </tr>
   * <tr>
   * <td>其它值</td>
   * <td>按照非多值处理，直接返回 1</td>
   * </tr>
   * <tr>
   * <td>空</td>
   * <td>直接返回 0</td>
   * </tr>
   * </table>
   * 
   * @param value
   *          <em>参数</em>
   * @return 参数数量
   */
  private int parameterCount(Object value) {
    if (value == null)
      return 0;
    if (value instanceof Object[])
      return ((Object[]) value).length;
    if (value instanceof Collection<?>)
      return ((Collection<?>) value).size();
    return 1;
  }

  /**
   * 对 SQL 的参数进行分组。分组操作是对 <code>indicator</code> 所指定的参数进行的，并根据初始化时指定的
   * <code>groupSize</code>，当前分组大小等于零时，或者第 <code>indicator</code> 个参数不是集合或数组时，
   * 操作返回只含有唯一一个自身的列表。
   * 
   * @param original
   *          <em>原始参数集合</em>
   * @param indicator
   *          <em>批量参数指示符</em>。不能为空，否则不对原始参数进行分组。
   * @return 分组参数列表
   */
  protected List<SQLParameters> groupParameters(SQLParameters original,
      Object indicator) {
    assert original != null;

    List<SQLParameters> list = new ArrayList<SQLParameters>();
    // Each fallback returns a one-element list holding the original parameter set itself, not a
    // clone.
    if (indicator == null) { // 不指定指示符
      list.add(original);
      return list;
    }

    if (groupSize <= 0) { // 分组大小不正确
      list.add(original);
      return list;
    }

    Object originalValue = original.get(indicator);
    List<Object> originalValues = ensureCollection(originalValue);
    if (originalValues == null) { // 不支持集合
      list.add(original);
      return list;
    }

    // With 1100 values and groupSize 512 this gives the slices [0,512), [512,1024) and
    // [1024,1100), so three parameter sets. An empty collection gives an empty list, so callers
    // run nothing.
    for (int fromIndex = 0; fromIndex < originalValues.size(); fromIndex += (groupSize)) {
      // Cloning per group keeps each group's indicator value separate, while every other parameter
      // is copied unchanged.
      SQLParameters copy = original.clone();

      int toIndex = Math.min(fromIndex + groupSize, originalValues.size());
      // The slices are views of the list built by ensureCollection, not of the caller's array or
      // collection.
      List<Object> newValues = originalValues.subList(fromIndex, toIndex);
      copy.set(indicator, newValues);

      list.add(copy);
    }

    return list;
  }

  /**
   * 将参数值转换为通用集合。
   * 
   * @param value
   *          <em>参数值</em>
   * @return 集合。支持的集合类型可以参考 {@link #parameterCount(Object)} 中的说明；<code>null</code>
   *         仅仅在 <code>value</code> 为空时或 当前实现不支持 <code>value</code> 类型时返回。
   */
  private List<Object> ensureCollection(Object value) {
    if (value == null)
      return null;
    // Only object arrays match here; a primitive array such as int[] is not an Object[], so it is
    // counted as 1 and left ungrouped.
    if (value instanceof Object[]) {
      List<Object> list = new ArrayList<Object>();
      for (Object o : (Object[]) value)
        list.add(o);
      return list;
    }
    if (value instanceof Collection<?>) {
      List<Object> list = new ArrayList<Object>();
      list.addAll((Collection<?>) value);
      return list;
    }
    return null;
  }

}

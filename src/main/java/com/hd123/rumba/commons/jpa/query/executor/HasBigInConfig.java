package com.hd123.rumba.commons.jpa.query.executor;

/**
 * 拥有大 IN 配置的类。
 * 
 */
public interface HasBigInConfig {

  int getGroupSize();

  /**
   * BigInQueryExecutor stores negative values as 0, and 0 means the parameters are not grouped.
   */
  void setGroupSize(int groupSize);

  /**
   * Returns an Integer position, a String name, or null when the parameter is chosen
   * automatically.
   */
  Object getBigInIndicator();

  /**
   * 通过指定参数索引来设置批量查询的参数指示符
   * 
   * @param position
   *          <em>参数位置</em>。从零开始，并且如果 sql 为
   *          <code>"select * from table1 where id in (?) and version in (?)"</code>
   *          ，则针对第一个与第二个参数的索引分别为零与一。
   */
  void setBigInIndicator(int position);

  /**
   * 指定批量元素的指示符
   * <p>
   * 参数类型可以接受 {@link Integer} 和 {@link String} 类型，分别表示按照索引和按照自定义参数名称；
   * <code>null</code> 表示清除指示符。
   * 
   * @param nameOrPosition
   *          <em>参数名或参数位置</em>。必须为 {@link Integer} 或者 {@link String} 类型，或者为
   *          <code>null</code>。
   * @throws IllegalArgumentException
   *           指定的参数类型不是支持的类型
   */
  void setBigInIndicator(Object nameOrPosition) throws IllegalArgumentException;

}

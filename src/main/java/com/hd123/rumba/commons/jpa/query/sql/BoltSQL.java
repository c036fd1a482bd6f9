/*
 * Holds a SQL statement string, an optional dialect tag and a lazily created SQLParameters holder,
 * so it can be passed wherever HasSQL is accepted. Every positional and named accessor delegates
 * to that holder: reads and removals answer null or false while it is absent, and setParameter
 * creates it on first write. toSQL returns the statement unchanged, and pullSQLParameters merges
 * the held values into the caller's collector.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import java.io.Serializable;

/**
 * 可携带参数的SQL语句。
 * 
**/
public class BoltSQL implements Serializable, HasSQL {

  private static final long serialVersionUID = -72020467064047817L;

  /**
   * Set only through a constructor and never read by toSQL or pullSQLParameters; it is carried for
   * callers that ask getDialect.
   */
  private String dialect;
  private String statement;
  private SQLParameters parameters;

  /**
   * 构造此角色托管的SQL语句，不指定SQL方言类别。
   */
  public BoltSQL() {
    this(null);
  }

  /**
   * 构造此角色托管的SQL语句。
   * <p>
   * 
   * @param dialect
   *          SQL方言类别。
   */
  public BoltSQL(String dialect) {
    this.dialect = dialect;
  }

  public String getDialect() {
    return dialect;
  }

  /** 获取SQL语句 */
  public String getStatement() {
    return statement;
  }

  /** 设置SQL语句 */
  public void setStatement(String statement) {
    this.statement = statement;
  }

  /** 获取SQL语句参数 */
  public SQLParameters getParameters() {
    return parameters;
  }

  /** 设置SQL语句参数 */
  public void setParameters(SQLParameters parameters) {
    // A null argument does not drop the holder: clear() is called on the existing object, so the
    // field stays non-null and anyone else holding that same object sees the call; with no holder
    // yet, nothing happens.
    if (parameters == null) {
      if (this.parameters != null)
        this.parameters.clear();
    } else {
      // Stored by reference, so later changes made through the caller's object show up here.
      this.parameters = parameters;
    }
  }

  /** 清除SQL语句（和参数） */
  public void clear() {
    statement = null;
    // Unlike setParameters(null), this discards the holder; the next setParameter builds a fresh
    // one.
    parameters = null;
  }

  /** 判定指定位置的SQL语句参数是否已设置。 */
  public boolean exists(int position) {
    if (parameters == null)
      return false;
    return parameters.exists(position);
  }

  /** 判定指定名称的SQL语句参数是否已设置。 */
  public boolean exists(String name) {
    if (parameters == null)
      return false;
    return parameters.exists(name);
  }

  /** 根据指定位置获取SQL语句参数值。 */
  public Object getParameter(int position) {
    if (parameters == null)
      return null;
    return parameters.get(position);
  }

  /** 根据指定名称获取SQL语句参数值。 */
  public Object getParameter(String name) {
    if (parameters == null)
      return null;
    return parameters.get(name);
  }

  /** 根据指定位置设置SQL语句参数值。 */
  public void setParameter(int position, Object value) throws IllegalArgumentException {
    // Must run first so the set call below never hits a null holder.
    ensureParameters();
    parameters.set(position, value);
  }

  /** 根据指定名称设置SQL语句参数值。 */
  public void setParameter(String name, Object value) {
    ensureParameters();
    parameters.set(name, value);
  }

  /** 移除指定位置的SQL语句参数，返回是否成功执行移除操作。 */
  public boolean remove(int position) {
    if (parameters == null)
      return false;
    return parameters.remove(position);
  }

  /** 移除指定名称的SQL语句参数，返回是否成功执行移除操作。 */
  public boolean remove(String name) {
    if (parameters == null)
      return false;
    return parameters.remove(name);
  }

  @Override
  public String toSQL() {
    // Returned as-is, null if never set; no dialect rewriting happens here.
    return statement;
  }

  @Override
  public void pullSQLParameters(SQLParameters collector) throws IllegalArgumentException {
    // No parameters means the collector is left untouched; a null collector only fails once
    // parameters exist.
    if (parameters == null)
      return;
    collector.merge(parameters);
  }

  private void ensureParameters() {
    if (parameters == null)
      parameters = new SQLParameters();
  }
}

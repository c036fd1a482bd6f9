/*
 * A join entry whose source is a nested subquery. It renders the subquery's full SQL between the
 * bracket keywords, pulls the subquery's parameters before those of its ON condition, and gets its
 * own copy of the subquery on clone.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;

/**
 * SQL's join-subquery clause.
 * <p>
 * SQL语句中连接子句中的子查询。<br/>
 * 
 */
public class SQLJoinSubquery extends SQLJoinClause {
  private static final long serialVersionUID = 5176149015695351418L;

  /** Constructor */
  public SQLJoinSubquery() {
    super(null);
  }

  /**
   * Constructor.
   * 
   * @param dialect
   *          SQL方言。
   * @see #getDialect()
   */
  public SQLJoinSubquery(String dialect) {
    super(dialect);
  }

  private SQLSubquery subquery;

  /** 获得子查询 */
  public SQLSubquery getSubquery() {
    return subquery;
  }

  /** 设置子查询 */
  public void setSubquery(SQLSubquery subquery) {
    this.subquery = subquery;
  }

  @Override
  protected String toNameSQL() {
    // A null subquery still yields the two bracket keywords with nothing between them.
    StringBuffer sb = new StringBuffer();
    // 子查询（子查询为完整SQL语句）
    sb.append(getKeywords().getKeyword(SQLKeywords.KW_LEFT_BRACKET));
    if (subquery != null)
      sb.append(subquery.toSQL());
    sb.append(getKeywords().getKeyword(SQLKeywords.KW_RIGHT_BRACKET));
    return sb.toString();
  }

  @Override
  public void pullSQLParameters(SQLParameters parameters) throws IllegalArgumentException {
    if (parameters == null)
      throw ExceptionUtil.nullArgument("parameters");
    // The subquery's parameters come before the ON condition's. This matches toSQL, which writes
    // the subquery before the ON clause.
    if (subquery != null)
      subquery.pullSQLParameters(parameters);
    super.pullSQLParameters(parameters);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((subquery == null) ? 0 : subquery.hashCode());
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
    SQLJoinSubquery other = (SQLJoinSubquery) obj;
    if (subquery == null) {
      if (other.subquery != null)
        return false;
    } else if (!subquery.equals(other.subquery))
      return false;
    return true;
  }

  @Override
  public SQLJoinSubquery clone() {
    SQLJoinSubquery other = new SQLJoinSubquery();
    other.inject(this);
    return other;
  }

  @Override
  protected void inject(SQLClause source) {
    super.inject(source);
    if (source instanceof SQLJoinSubquery) {
      // Reset first, so a source without a subquery leaves none here. A subquery that is present
      // is cloned, so the copies do not share it.
      this.subquery = null;
      if (((SQLJoinSubquery) source).subquery != null)
        this.subquery = ((SQLJoinSubquery) source).subquery.clone();
    }
  }
}

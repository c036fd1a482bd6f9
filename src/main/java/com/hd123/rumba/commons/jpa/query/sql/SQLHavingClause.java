/*
 * Wraps one optional condition expression (an SCE) and renders it as a having clause in this
 * clause's dialect. The same dialect is passed when the expression's parameters are collected.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;
import com.hd123.rumba.commons.lang.StringUtil;

import java.io.Serializable;

/**
 * SQL's having-clause.
 * <p>
 * SQL语句的 having子句。<br/>
 * 
 */
public class SQLHavingClause extends SQLClause implements Serializable, HasSQL {
  private static final long serialVersionUID = 6494921670503107268L;

  /** Constructor */
  public SQLHavingClause() {
    this(null);
  }

  /**
   * Constructor
   * 
   * @param dialect
   *          SQL方言。
   * @see #getDialect()
   */
  public SQLHavingClause(String dialect) {
    setDialect(dialect);
  }

  private SCE criteria;

  /** 获得 having criteria */
  public SCE getCriteria() {
    return criteria;
  }

  /** 设置 having criteria */
  public void setCriteria(SCE criteria) {
    this.criteria = criteria;
  }

  @Override
  public String toSQL() {
    StringBuffer sb = new StringBuffer();
    // With no criteria, or with criteria that render empty, the result is an empty string, not
    // null as in SQLFromClause. Callers should therefore test for emptiness.
    String criteriaSnippet = criteria == null ? null : criteria.toSQL(getDialect());
    if (!StringUtil.isNullOrEmpty(criteriaSnippet)) {
      sb.append(getKeywords().getKeyword(SQLKeywords.KW_HAVING)).append(" ");
      sb.append(criteriaSnippet);
    }

    return sb.toString();
  }

  @Override
  public void pullSQLParameters(SQLParameters parameters) throws IllegalArgumentException {
    if (parameters == null)
      throw ExceptionUtil.nullArgument("parameters");

    // No criteria means no parameters. The dialect is passed along, as it is when the criteria are
    // rendered.
    if (criteria != null)
      criteria.pullSQLParameters(parameters, getDialect());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((criteria == null) ? 0 : criteria.hashCode());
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
    SQLHavingClause other = (SQLHavingClause) obj;
    if (criteria == null) {
      if (other.criteria != null)
        return false;
    } else if (!criteria.equals(other.criteria))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return toSQL();
  }

  @Override
  public SQLHavingClause clone() {
    // The copy starts with a null criteria. Because inject keeps the current criteria when the
    // source has none, the copy's criteria stays null in that case.
    SQLHavingClause other = new SQLHavingClause();
    other.inject(this);
    return other;
  }

  @Override
  protected void inject(SQLClause source) {
    super.inject(source);
    if (source instanceof SQLHavingClause) {
      // The criteria is cloned, so the two clauses never share it. A null criteria in the source
      // leaves this clause's current criteria in place.
      if (((SQLHavingClause) source).criteria != null)
        criteria = ((SQLHavingClause) source).criteria.clone();
    }
  }
}

/*
 * Wraps one SCE criteria object as the where part of a query. toSQL renders the criteria in this
 * clause's dialect and prefixes the dialect's where keyword, returning an empty string when there
 * is no criteria or it renders empty, which SQLSubquery then leaves out. pullSQLParameters passes
 * the same dialect to the criteria so parameters follow the rendered text. clone deep-copies the
 * criteria through inject.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;
import com.hd123.rumba.commons.lang.StringUtil;

import java.io.Serializable;

public class SQLWhereClause extends SQLClause implements Serializable,
                                                      HasSQL
{
  private static final long serialVersionUID = 7718357541933035714L;

  public SQLWhereClause(){
    this(null);
  }
  
  /*
   * 构造函数。
   * 
   * @param dialect
   */
  public SQLWhereClause(String dialect){
    super();
    setDialect(dialect);
  }

  private SCE criteria;

  /**
   * 准则。
   */
  public SCE getCriteria(){
    return criteria;
  }

  /**
   * 准则。
   */
  public void setCriteria(SCE criteria){
    this.criteria = criteria;
  }

  @Override
  public String toSQL(){
    StringBuffer sb = new StringBuffer();

    // The where keyword is written only when the rendered criteria is non-empty, never as a bare
    // keyword.
    String criteriaSnippet = criteria == null ? null : criteria
        .toSQL(getDialect());
    if (!StringUtil.isNullOrEmpty(criteriaSnippet)) {
      sb.append(getKeywords().getKeyword("where"));
      sb.append(" ");
      sb.append(criteriaSnippet);
    }

    return sb.toString();
  }

  @Override
  public void pullSQLParameters(SQLParameters parameters)
      throws IllegalArgumentException{
    // A null parameters argument throws even when there is no criteria to read from.
    if (parameters == null)
      throw ExceptionUtil.nullArgument("parameters");

    if (criteria != null)
      criteria.pullSQLParameters(parameters, getDialect());
  }

  @Override
  public int hashCode(){
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result
        + (criteria == null ? 0 : criteria.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj){
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    SQLWhereClause other = (SQLWhereClause) obj;
    if (criteria == null) {
      if (other.criteria != null)
        return false;
    }
    else if (!criteria.equals(other.criteria))
      return false;
    return true;
  }

  @Override
  public String toString(){
    return toSQL();
  }

  @Override
  public SQLWhereClause clone(){
    SQLWhereClause other = new SQLWhereClause();
    other.inject(this);
    return other;
  }

  @Override
  protected void inject(SQLClause source){
    super.inject(source);
    if (source instanceof SQLWhereClause) {
      // Reset first so that injecting a source without criteria clears any criteria already held.
      this.criteria = null;
      if (((SQLWhereClause) source).criteria != null)
        this.criteria = ((SQLWhereClause) source).criteria.clone();
    }
  }
}

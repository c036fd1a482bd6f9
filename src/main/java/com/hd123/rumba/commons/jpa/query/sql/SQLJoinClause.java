/*
 * Base for one entry of a from clause: it holds the join type, fetch flag, alias and ON condition,
 * and renders them around a name fragment that the subclass supplies through toNameSQL.
 * SQLFromClause calls toSQL(false) for its first entry and toSQL(true) for the others, and calls
 * pullSQLParameters on each entry. Subclasses must override clone and extend inject, since the
 * base clone always throws.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;
import com.hd123.rumba.commons.lang.StringUtil;

import java.io.Serializable;

/**
 * SQL's join clause.
 * <p>
 * SQL的连接子句。<br/>
 * 具体使用时，请通过 {@link SQLFromClause#addTable(String, String, SQLTableJoin, SCE)} 或
 * {@link SQLFromClause#addSubquery(SQLSubquery, String, SQLTableJoin, SCE)}加入应用。<br/>
 * 
 */
public abstract class SQLJoinClause extends SQLClause implements Serializable, HasSQL {
  private static final long serialVersionUID = -3941129115902158432L;

  public SQLJoinClause(String dialect) {
    setDialect(dialect);
  }

  /**
   * Defaults to cross, and setJoin maps null back to cross.
   */
  private SQLTableJoin join = SQLTableJoin.cross;
  private boolean fetch = false;
  private String alias;
  private SCE on;

  /** 获得连接方法。 */
  public SQLTableJoin getJoin() {
    return join;
  }

  /** 设置连接方法。 */
  public void setJoin(SQLTableJoin join) {
    this.join = join == null ? SQLTableJoin.cross : join;
  }

  /**
   * 是否对关联结果进行加载。
   * <p>
   * 默认值为 false。<br/>
   */
  public boolean isFetch() {
    return fetch;
  }

  /** 设置是否对关联结果进行加载 */
  public void setFetch(boolean fetch) {
    this.fetch = fetch;
  }

  /** 获得表／子查询别名。 */
  public String getAlias() {
    return alias;
  }

  /** 设置表／子查询别名。 */
  public void setAlias(String alias) {
    this.alias = alias == null ? null : alias.trim();
  }

  /** 获得所连接表／子查询的(ON)连接条件。 */
  public SCE getOn() {
    return on;
  }

  /** 设置所连接表的(ON)连接条件。 */
  public void setOn(SCE on) {
    this.on = on;
  }

  @Override
  public String toSQL() {
    return toSQL(true);
  }

  /**
   * 获得SQL语句片断。
   * 
   * @param outputJoin
   *          是否包括连接方法关键键（如：left join, left Outer join 等）。<br/>
   *          如果为false，则只输出表／子查询或者fetch-表／fetch-子查询。
   * @return SQL语句片断。
   * @see #toSQL()
   */
  public String toSQL(boolean outputJoin) {
    // Example: join left, fetch true, alias b and an ON condition give the left-join keyword, the
    // fetch keyword, the name, the alias keyword, b, the join-on keyword and the condition,
    // separated by single spaces.
    SQLKeywords keywords = getKeywords();
    StringBuffer sb = new StringBuffer();
    if (outputJoin) {
      // Inner, left, right and full each select their own keyword. Cross, and any other value,
      // falls through to the cross-join keyword.
      if (SQLTableJoin.inner.equals(join))
        sb.append(keywords.getKeyword(SQLKeywords.KW_INNER_JOIN));
      else if (SQLTableJoin.left.equals(join))
        sb.append(keywords.getKeyword(SQLKeywords.KW_LEFT_JOIN));
      else if (SQLTableJoin.right.equals(join))
        sb.append(keywords.getKeyword(SQLKeywords.KW_RIGHT_JOIN));
      else if (SQLTableJoin.full.equals(join))
        sb.append(keywords.getKeyword(SQLKeywords.KW_FULL_JOIN));
      else
        sb.append(keywords.getKeyword(SQLKeywords.KW_CROSS_JOIN));
    }
    if (fetch) {
      if (sb.length() > 0)
        sb.append(" ");
      sb.append(keywords.getKeyword(SQLKeywords.KW_FETCH));
    }

    // A space is added only after parts already written. With outputJoin false and no fetch, the
    // name starts the fragment with no leading space.
    if (sb.length() > 0)
      sb.append(" ");
    sb.append(toNameSQL());

    if (!StringUtil.isNullOrEmpty(alias))
      sb.append(" ").append(keywords.getKeyword(SQLKeywords.KW_AS_ALIAS)).append(" ")
          .append(alias);

    // An ON condition that renders to an empty string is left out together with its keyword.
    String onSnippet = on == null ? null : on.toSQL(getDialect());
    if (!StringUtil.isNullOrEmpty(onSnippet)) {
      sb.append(" ").append(keywords.getKeyword(SQLKeywords.KW_JOIN_ON)).append(" ");
      sb.append(onSnippet);
    }

    return sb.toString();
  }

  /** 获得表名／子查询SQL语句片段 */
  protected abstract String toNameSQL();

  @Override
  public void pullSQLParameters(SQLParameters parameters) throws IllegalArgumentException {
    if (parameters == null)
      throw ExceptionUtil.nullArgument("parameters");
    // An entry without ON contributes no parameters here. SQLJoinSubquery pulls its subquery's
    // parameters before calling this.
    if (on == null)
      return;

    on.pullSQLParameters(parameters, getDialect());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // The fetch flag takes part in neither the hash nor equals, so entries that differ only in
    // fetch compare equal.
    result = prime * result + ((alias == null) ? 0 : alias.hashCode());
    result = prime * result + ((join == null) ? 0 : join.hashCode());
    result = prime * result + ((on == null) ? 0 : on.hashCode());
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
    SQLJoinClause other = (SQLJoinClause) obj;
    if (alias == null) {
      if (other.alias != null)
        return false;
    } else if (!alias.equals(other.alias))
      return false;
    if (join != other.join)
      return false;
    if (on == null) {
      if (other.on != null)
        return false;
    } else if (!on.equals(other.on))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return toSQL();
  }

  @Override
  public SQLJoinClause clone() {
    // Each subclass overrides clone to build its own instance and call inject.
    throw ExceptionUtil.neverCallMe("clone");
  }

  @Override
  protected void inject(SQLClause source) {
    super.inject(source);
    if (source instanceof SQLJoinClause) {
      this.join = ((SQLJoinClause) source).join;
      this.fetch = ((SQLJoinClause) source).fetch;
      this.alias = ((SQLJoinClause) source).alias;
      // ON is cleared first, so a null ON in the source clears it here too. Otherwise the
      // condition is cloned, so the two entries do not share it.
      this.on = null;
      if (((SQLJoinClause) source).on != null)
        this.on = ((SQLJoinClause) source).on.clone();
    }
  }
}

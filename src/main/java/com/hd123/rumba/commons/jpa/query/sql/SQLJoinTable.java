/*
 * Join-clause element named by one string, which toNameSQL returns as stored. Equality, hashing,
 * cloning and inject extend the superclass versions with that name.
 */
package com.hd123.rumba.commons.jpa.query.sql;

/**
 * SQL语句中连接子句中的表（或实体、关联路径）。
 */
public class SQLJoinTable extends SQLJoinClause {
  private static final long serialVersionUID = -4719520458356140913L;

  public SQLJoinTable() {
    super(null);
  }

  public SQLJoinTable(String dialect) {
    super(dialect);
  }

  private String name;

  /** 表名／实体名／关联路径。 */
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  protected String toNameSQL() {
    // Returned without trimming or quoting; a null name is returned as null.
    return name;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + ((name == null) ? 0 : name.hashCode());
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    SQLJoinTable other = (SQLJoinTable) obj;
    return name == null ? other.name == null : name.equals(other.name);
  }

  @Override
  public SQLJoinTable clone() {
    // Copies the dialect and name through inject on a fresh instance.
    SQLJoinTable other = new SQLJoinTable();
    other.inject(this);
    return other;
  }

  @Override
  protected void inject(SQLClause source) {
    super.inject(source);
    if (source instanceof SQLJoinTable)
      this.name = ((SQLJoinTable) source).name;
  }
}

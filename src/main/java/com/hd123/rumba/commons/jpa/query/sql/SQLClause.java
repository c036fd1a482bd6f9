/*
 * Base for SQL clause objects. It holds the dialect that selects the SQLKeywords instance. The
 * subclasses shown chain inject, equals and hashCode to these versions, so the dialect is copied
 * and compared with their own state.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import java.io.Serializable;

/**
 * SQL子句的基类。
 * <p>
 * 子句关联一种SQL方言，其关键字取自该方言的{@link SQLKeywords}。未指定方言（null）时为
 * {@link SQLKeywords#DIALECT_DEFAULT}。
 */
public abstract class SQLClause implements Serializable {
  private static final long serialVersionUID = -1286306658830476592L;

  private String dialect = SQLKeywords.DIALECT_DEFAULT;

  /** SQL方言，不会为null。 */
  public String getDialect() {
    return dialect;
  }

  /** 设置SQL方言，null表示缺省方言。 */
  public void setDialect(String dialect) {
    // Mapping null to the default keeps dialect non-null, so hashCode and equals can dereference
    // it.
    this.dialect = dialect == null ? SQLKeywords.DIALECT_DEFAULT : dialect;
  }

  /** 当前方言的SQL关键字。 */
  public SQLKeywords getKeywords() {
    // Looked up on every call, so a later setDialect takes effect at once.
    return SQLKeywords.getInstance(getDialect());
  }

  /** 从<tt>source</tt>复制属性，子类复制各自的属性。 */
  protected void inject(SQLClause source) {
    if (source != null)
      this.dialect = source.dialect;
  }

  @Override
  public int hashCode() {
    return dialect.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Requires the exact same class, so a subclass instance never equals a base or sibling clause,
    // even with the same dialect.
    if (obj == null || getClass() != obj.getClass())
      return false;
    return dialect.equals(((SQLClause) obj).dialect);
  }
}

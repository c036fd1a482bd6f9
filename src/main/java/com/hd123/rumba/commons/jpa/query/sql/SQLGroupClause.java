/*
 * Collects trimmed grouping fields and renders them after the dialect's group keyword, returning
 * null when there are none. The same ordered field list drives equals, hashCode, clone and inject.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL语句的 group 子句。
 */
public class SQLGroupClause extends SQLClause implements Serializable, HasSQL {
  private static final long serialVersionUID = 2293013497424806316L;

  public SQLGroupClause() {
    // A null dialect becomes the default through setDialect.
    this(null);
  }

  public SQLGroupClause(String dialect) {
    setDialect(dialect);
  }

  private List<String> fields = new ArrayList<String>();

  /**
   * 添加分组字段。null或空白的字段被忽略，其余去掉首尾空白。
   */
  public void addFields(String... fields) {
    // A null varargs array throws here; only null or blank elements are skipped. Duplicates are
    // kept, in the order added.
    for (String field : fields) {
      if (!StringUtil.isNullOrBlank(field))
        this.fields.add(field.trim());
    }
  }

  /** 没有分组字段时返回null。 */
  @Override
  public String toSQL() {
    if (fields.isEmpty())
      return null;

    StringBuffer sb = new StringBuffer();
    // Example: fields a and b, with keyword "group by" and separator ",", give "group by a, b",
    // because the separator comes before the space that precedes each later field.
    sb.append(getKeywords().getKeyword(SQLKeywords.KW_GROUP));
    String separator = getKeywords().getKeyword(SQLKeywords.KW_GROUP_SEPARATOR);
    for (int index = 0; index < fields.size(); index++) {
      if (index > 0)
        sb.append(separator);
      sb.append(" ").append(fields.get(index));
    }
    return sb.toString();
  }

  /** 本类没有需要导出的参数。 */
  @Override
  public void pullSQLParameters(SQLParameters parameters) throws IllegalArgumentException {
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + fields.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // && stops before the cast when SQLClause.equals finds a different class, so the cast cannot
    // fail.
    return super.equals(obj) && fields.equals(((SQLGroupClause) obj).fields);
  }

  @Override
  public String toString() {
    // Returns null when no fields are set, just as toSQL does.
    return toSQL();
  }

  @Override
  public SQLGroupClause clone() {
    // Builds through the no-argument constructor, then copies the dialect and fields through
    // inject, so the copy owns a separate list.
    SQLGroupClause other = new SQLGroupClause();
    other.inject(this);
    return other;
  }

  @Override
  protected void inject(SQLClause source) {
    super.inject(source);
    if (source instanceof SQLGroupClause) {
      // Clearing first makes inject replace the existing fields instead of appending to them.
      fields.clear();
      fields.addAll(((SQLGroupClause) source).fields);
    }
  }
}

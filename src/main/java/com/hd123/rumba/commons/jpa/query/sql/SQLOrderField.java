/*
 * Represents one ORDER BY item, a field name plus an ascending or descending direction, and
 * renders it as the name followed by the dialect's direction keyword. On assignment the name is
 * stripped of whitespace and the separator keyword. The setter never stores a null direction and
 * falls back to ascending instead. SQLOrderClause creates these items and joins their output.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.biz.query.QueryOrderDirection;
import com.hd123.rumba.commons.lang.StringUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class SQLOrderField extends SQLClause implements Serializable, HasSQL {
  private static final long serialVersionUID = 3692406567303123985L;

  public SQLOrderField() {
    this(null);
  }

  public SQLOrderField(String dialect) {
    setDialect(dialect);
  }

  private String field;
  private QueryOrderDirection direction = QueryOrderDirection.asc;

  private static final String DEFAULT_STRIP_CHARS = " \t\n\r";
  /**
   * Computed once from whitespace and the separator keyword, then reused.
   */
  private String stripChars = null;

  public String getField() {
    return field;
  }

  public void setField(String field) {
    // For example "  amount \n" is stored as "amount"; null stays null.
    this.field = StringUtils.strip(field, getStripChars());
  }

  public QueryOrderDirection getDirection() {
    return direction;
  }

  public void setDirection(QueryOrderDirection direction) {
    this.direction = (direction == null) ? QueryOrderDirection.asc : direction;
  }

  @Override
  public String toSQL() {
    // Returning null tells SQLOrderClause.toSQL to skip this item.
    if (StringUtil.isNullOrBlank(field))
      return null;

    StringBuffer sb = new StringBuffer();
    sb.append(field);
    sb.append(" ");
    // Any direction other than desc gets the ascending keyword; for example field "amount" with
    // desc yields "amount " followed by the desc keyword.
    if (QueryOrderDirection.desc.equals(direction)) {
      sb.append(getKeywords().getKeyword("order.desc"));
    } else {
      assert QueryOrderDirection.asc.equals(direction);
      sb.append(getKeywords().getKeyword("order.asc"));
    }
    return sb.toString();
  }

  /** 本类没有需要导出的参数，因此本方法什么也没有做。 */
  @Override
  public void pullSQLParameters(SQLParameters parameters) throws IllegalArgumentException {
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((direction == null) ? 0 : direction.hashCode());
    result = prime * result + ((field == null) ? 0 : field.hashCode());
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
    SQLOrderField other = (SQLOrderField) obj;
    if (direction != other.direction)
      return false;
    if (field == null) {
      if (other.field != null)
        return false;
    } else if (!field.equals(other.field))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return toSQL();
  }

  @Override
  public SQLOrderField clone() {
    SQLOrderField other = new SQLOrderField();
    other.inject(this);
    return other;
  }

  @Override
  protected void inject(SQLClause source) {
    super.inject(source);
    if (source instanceof SQLOrderField) {
      // Copies the already-stripped name directly instead of passing it through setField again.
      this.field = ((SQLOrderField) source).field;
      this.direction = ((SQLOrderField) source).direction;
    }
  }

  private String getStripChars() {
    if (stripChars == null)
      stripChars = DEFAULT_STRIP_CHARS + getKeywords().getKeyword("order.separator");
    return stripChars;
  }
}

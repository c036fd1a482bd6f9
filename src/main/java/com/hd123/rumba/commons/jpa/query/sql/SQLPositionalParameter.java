/*
 * Pairs a SQL parameter value with a zero-based position. The position takes part in inject,
 * clone, equality and toString alongside the inherited value forms.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import java.text.MessageFormat;

public class SQLPositionalParameter extends SQLParameter {
  private static final long serialVersionUID = 1454577251358003696L;

  /**
   * Starts at 0; setPosition rejects negatives, while inject copies the source's position without
   * that check.
   */
  private int position = 0;

  public SQLPositionalParameter() {
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) throws IllegalArgumentException {
    if (position < 0)
      throw new IllegalArgumentException(
          MessageFormat.format(R.R.illegalParameterPosition(), position));
    this.position = position;
  }

  @Override
  public void inject(SQLParameter source) {
    if (source == null)
      return;
    super.inject(source);
    // A plain SQLParameter source copies only the value forms and leaves this object's position
    // unchanged.
    if (source instanceof SQLPositionalParameter)
      this.position = ((SQLPositionalParameter) source).position;
  }

  @Override
  public SQLPositionalParameter clone() {
    SQLPositionalParameter other = new SQLPositionalParameter();
    other.inject(this);
    return other;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // For example, position 2 with value "abc" prints as "2=abc"; getValue may deserialize first.
    sb.append(position);
    sb.append("=");
    sb.append(getValue());
    return sb.toString();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + position;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // super.equals already checks the class and both value forms, so position is the only extra
    // criterion.
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    SQLPositionalParameter other = (SQLPositionalParameter) obj;
    if (position != other.position)
      return false;
    return true;
  }
}

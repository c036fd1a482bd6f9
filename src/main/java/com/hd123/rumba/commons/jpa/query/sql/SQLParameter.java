/*
 * Holds one SQL parameter value in one of two forms: the object itself, or a string produced by
 * JsonSimpleSerializer. Each setter clears the other form. Each getter rebuilds its missing form
 * from the other and caches it, so either form can be set and both can be read.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.json.JsonSimpleSerializer;

import java.io.Serializable;

/**
 * SQL参数
 * 
 * @see SQLParameters
 */
public class SQLParameter implements Serializable {
  private static final long serialVersionUID = -4063083801731349781L;

  private Object value;
  private String valueSerial;

  public SQLParameter() {
  }

  /** 使用指定值构造一个参数 */
  public SQLParameter(Object value) {
    this.value = value;
  }

  /** 获取参数值 */
  public Object getValue() {
    // Deserializes only when the object form is absent; with neither form set the result stays
    // null.
    if (value == null && valueSerial != null)
      value = JsonSimpleSerializer.deserialize(valueSerial);
    return value;
  }

  /** 设置参数值 */
  public void setValue(Object value) {
    this.value = value;
    this.valueSerial = null;
  }

  /** 取得序列化的值 */
  public String getValueSerial() {
    // A null value is still serialized here, so the serial string is filled whenever this getter
    // runs.
    if (valueSerial == null)
      valueSerial = JsonSimpleSerializer.serialize(value);
    return valueSerial;
  }

  /** 设置序列化的值 */
  public void setValueSerial(String valueSerial) {
    this.valueSerial = valueSerial;
    this.value = null;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Both forms feed the hash and equality, so the result depends on which forms earlier getter
    // calls have filled in.
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    result = prime * result + ((valueSerial == null) ? 0 : valueSerial.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    SQLParameter other = (SQLParameter) obj;
    if (value == null) {
      if (other.value != null)
        return false;
    } else if (!value.equals(other.value))
      return false;
    if (valueSerial == null) {
      if (other.valueSerial != null)
        return false;
    } else if (!valueSerial.equals(other.valueSerial))
      return false;
    return true;
  }

  @Override
  public SQLParameter clone() {
    SQLParameter other = new SQLParameter();
    other.inject(this);
    return other;
  }

  public void inject(SQLParameter source) {
    if (source == null)
      return;

    // Copies both forms as they stand, without triggering any conversion.
    this.value = source.value;
    this.valueSerial = source.valueSerial;
  }

  @Override
  public String toString() {
    return String.valueOf(getValue());
  }
}

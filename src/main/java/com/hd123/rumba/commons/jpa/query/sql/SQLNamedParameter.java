/*
 * An SQLParameter that also carries a mutable name, returned exactly as set.
 */
package com.hd123.rumba.commons.jpa.query.sql;

/**
 * 命名SQL参数。
 * 
 * @see SQLParameters#getNameds()
 */
public class SQLNamedParameter extends SQLParameter {
  private static final long serialVersionUID = 3954812254035417393L;

  private String name;

  /** 参数名。 */
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}

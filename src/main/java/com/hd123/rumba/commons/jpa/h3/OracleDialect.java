/*
 * Oracle 10g dialect that stores TIMESTAMP values in DATE columns and returns a fixed trigger
 * clause where a foreign-key constraint clause would be built.
 */
package com.hd123.rumba.commons.jpa.h3;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;

public class OracleDialect extends Oracle10gDialect {
  public OracleDialect() {
    // timestamp类型映射为date。
    registerColumnType(Types.TIMESTAMP, "date");
  }

  public String getAddForeignKeyConstraintString(String constraintName,
      String[] foreignKey, String referencedTable, String[] primaryKey,
      boolean referencesPrimaryKey) {
    return " enable all triggers";
  }
}

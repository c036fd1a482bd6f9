/*
 * SQL Server dialect whose foreign-key constraint clause is replaced by a fixed trigger clause.
 */
package com.hd123.rumba.commons.jpa.h3;

public class SQLServerDialect extends org.hibernate.dialect.SQLServerDialect {
  public String getAddForeignKeyConstraintString(String constraintName,
      String[] foreignKey, String referencedTable, String[] primaryKey,
      boolean referencesPrimaryKey) {
    return " enable trigger all";
  }
}

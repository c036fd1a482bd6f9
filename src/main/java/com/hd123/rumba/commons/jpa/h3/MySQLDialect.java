/*
 * Hibernate MySQL InnoDB dialect adjusted so that generated DDL carries no foreign-key clause and
 * VARCHAR columns are declared BINARY.
 */
package com.hd123.rumba.commons.jpa.h3;

import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.dialect.MySQL5InnoDBDialect;

public class MySQLDialect extends MySQL5InnoDBDialect {

  /**
   * Replaces the foreign-key clause with a fixed comment fragment, so no REFERENCES clause is
   * generated.
   */
  public String getAddForeignKeyConstraintString(String constraintName,
      String[] foreignKey, String referencedTable, String[] primaryKey,
      boolean referencesPrimaryKey) {
    return " comment 'No Foreign Key'";
  }

  @Override
  public String getTypeName(int code, int length, int precision, int scale)
      throws HibernateException {
    String result = super.getTypeName(code, length, precision, scale);

    // For example, "varchar(255)" from the parent becomes "varchar(255) BINARY". Other type codes
    // pass through unchanged.
    switch (code) {
    case Types.VARCHAR:
      result += " BINARY"; // 对于varchar类型，追加binary，以支持大小写比较。
      break;
    default:
      break;
    }

    return result;
  }
}

/*
 * Implements the database-specific steps of DbIndexBuilder for Oracle by querying the data
 * dictionary views of the connected user's own schema. Table and index names are passed through
 * upper() because Oracle stores unquoted identifiers in upper case, so a mixed-case name in an
 * annotation still matches. Unlike MySQL, the primary-key constraint has its own name;
 * getPrimaryKeyInfo reads it and dropPrimaryKey drops the constraint by that name. Each method
 * opens and closes its own Statement on the caller's connection.
 */
package com.hd123.rumba.commons.jpa.index;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Table;

/**
 * 创建声明式索引的{@link DbIndexBuilder}，运行于Oracle。
 * 
 * @see DbIndexBuilder
 */
public class OracleDbIndexBuilder extends DbIndexBuilder {

  /**
   * Joins each primary-key constraint ('P') of the table to its columns, sorted by POSITION so the
   * columns come back in key order.
   */
  @Override
  protected Pair<String, String[]> getPrimaryKeyInfo(Connection connection, String tableName)
      throws Exception {
    assert connection != null;
    assert tableName != null;

    String pkName = "";
    List<String> pkFields = new ArrayList<String>();

    Statement stm = connection.createStatement();
    ResultSet rs = stm
        .executeQuery(String
            .format(
                "select a.CONSTRAINT_NAME,b.COLUMN_NAME from USER_CONSTRAINTS a, USER_CONS_COLUMNS b where a.CONSTRAINT_NAME=b.CONSTRAINT_NAME and a.TABLE_NAME = upper('%s') and a.CONSTRAINT_TYPE = 'P' order by b.POSITION",
                tableName));
    // Every row carries the same constraint name, so pkName ends as that name; with no rows it
    // stays "" and the field array is empty.
    while (rs.next()) {
      pkName = rs.getString(1);
      pkFields.add(rs.getString(2));
    }
    rs.close();
    stm.close();
    return Pair.of(pkName, pkFields.toArray(new String[0]));
  }

  /**
   * primaryKeyName must be the constraint name reported by getPrimaryKeyInfo.
   */
  @Override
  protected void dropPrimaryKey(Connection connection, String tableName, String primaryKeyName)
      throws Exception {
    assert connection != null;
    assert tableName != null;
    assert primaryKeyName != null;

    Statement stm = connection.createStatement();
    try {
      stm.execute(String.format("alter table %s drop constraint %s", tableName, primaryKeyName));
    } finally {
      stm.close();
    }
  }

  /**
   * Only a field named uuid, in any letter case, is filled: each null value is set from sys_guid()
   * so every row holds a distinct value before the key is created.
   */
  @Override
  protected void initializePrimaryKeyField(Connection connection, String tableName, String fieldName)
      throws Exception {
    assert connection != null;
    assert tableName != null;
    assert fieldName != null;

    Statement stm = connection.createStatement();

    if ("uuid".equalsIgnoreCase(fieldName)) {
      try {
        stm.execute(String.format("update %s set %s=sys_guid() where %s is null", tableName,
            fieldName, fieldName));
        // The filled values are committed before the primary key is created on the column, only
        // when auto-commit is off, because JDBC rejects commit() in auto-commit mode.
        if (!connection.getAutoCommit()) {
          connection.commit();
        }
      } catch (SQLException e) {
        // Errors from the rollback itself are ignored so that the original SQLException is the one
        // rethrown.
        try {
          connection.rollback();
        } catch (Exception ex) {
        }
        stm.close();
        throw e;
      }
    }

    stm.close();
  }

  /**
   * Adds an unnamed primary key over all given columns, joined with commas by
   * DbIndexUtil.getFields; at least one column is required.
   */
  @Override
  protected void createPrimaryKey(Connection connection, String tableName,
      String[] primaryKeyFields) throws Exception {
    assert connection != null;
    assert tableName != null;
    assert primaryKeyFields != null && primaryKeyFields.length > 0;

    Statement stm = connection.createStatement();
    try {
      stm.execute(String.format("alter table %s add primary key (%s)", tableName,
          DbIndexUtil.getFields(primaryKeyFields, ",")));
    } finally {
      stm.close();
    }
  }

  @Override
  protected boolean isTableExisted(Connection connection, String tableName) throws Exception {
    assert connection != null;
    assert tableName != null;

    Statement stm = connection.createStatement();
    // USER_TABLES lists only tables in the connected user's schema, so a table of another schema
    // reads as missing.
    ResultSet rs = stm.executeQuery(String.format(
        "select 1 from USER_TABLES where TABLE_NAME=upper('%s')", tableName));
    boolean exists = rs.next();
    rs.close();
    stm.close();
    return exists;
  }

  @Override
  protected boolean isIndexExisted(Connection connection, Table table, Index index) throws Exception {
    assert connection != null;
    assert table != null;
    assert index != null;

    Statement stm = connection.createStatement();
    // Matches both the table name and the index name in upper case; a single row is enough to
    // report the index as existing.
    ResultSet rs = stm.executeQuery(String.format(
        "select 1 from USER_INDEXES where TABLE_NAME=upper('%s') and INDEX_NAME=upper('%s')",
        table.appliesTo(), index.name()));
    boolean exists = rs.next();
    rs.close();
    stm.close();
    return exists;
  }

}

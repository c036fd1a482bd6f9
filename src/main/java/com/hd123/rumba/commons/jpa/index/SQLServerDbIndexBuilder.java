/*
 * Implements the database-specific steps of DbIndexBuilder for SQL Server by querying the system
 * tables SYSOBJECTS, SYSINDEXES, SYSINDEXKEYS, SYSCOLUMNS and SYSTYPES. The primary key is a named
 * constraint, read by getPrimaryKeyInfo and dropped by that name. Before the key is added,
 * initializePrimaryKeyField fills null uuid values and then turns a nullable key column into NOT
 * NULL with its current type and length. isTableExisted does not query and reports every table as
 * present. Each method opens and closes its own Statement on the caller's connection.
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
 * 创建声明式索引的{@link DbIndexBuilder}，运行于SQL Server。
 * 
 * @see DbIndexBuilder
 */
public class SQLServerDbIndexBuilder extends DbIndexBuilder {

  /**
   * a is the PK constraint whose parent b is the user table; c is the index with the constraint's
   * name; d and e give its key columns, sorted by KEYNO so they come back in key order.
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
                "select a.NAME,e.NAME from SYSOBJECTS a,SYSOBJECTS b,SYSINDEXES c,SYSINDEXKEYS d,SYSCOLUMNS e where a.PARENT_OBJ=b.ID and b.ID=c.ID and b.ID=d.ID and c.INDID=d.INDID and b.ID=e.ID and d.COLID=e.COLID and a.NAME=c.NAME and a.XTYPE='PK' and b.XTYPE='U' and b.NAME='%s' order by d.KEYNO",
                tableName));
    // All rows share the constraint name, so pkName ends as it; with no primary key the result is
    // ("", empty array).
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
   * For a field named uuid, any letter case, fills null values with newid() and commits; then, for
   * any field name, makes the column NOT NULL if it is nullable.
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
        stm.execute(String.format("update %s set %s=newid() where %s is null", tableName, fieldName,
          fieldName));
        connection.commit();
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

    // 缺省null-able约束，会导致主键设置语句执行失败
    ResultSet rs = stm
        .executeQuery(String
            .format(
                "select c.NAME,c.VARIABLE,b.LENGTH,b.ISNULLABLE from SYSOBJECTS a, SYSCOLUMNS b, SYSTYPES c where a.ID=b.ID and b.XTYPE=c.XTYPE and a.NAME='%s' and b.NAME='%s'",
                tableName, fieldName));
    // No row comes back when the table or column is not found, and then nothing is altered.
    if (rs.next()) {
      String typeName = rs.getString(1);
      boolean variableLengthType = rs.getInt(2) != 0; // 包括nvarchar
      int fieldLength = rs.getInt(3);
      // LENGTH counts bytes, and an nvarchar character takes two.
      if ("nvarchar".equalsIgnoreCase(typeName))
        fieldLength /= 2;
      boolean fieldNullable = rs.getInt(4) != 0;
      if (fieldNullable) {
        // Example: nvarchar with LENGTH 64 becomes "nvarchar(32)"; varchar with LENGTH 38 becomes
        // "varchar(38)"; int has VARIABLE 0, so it stays just "int".
        String fieldType = typeName + (variableLengthType ? "(" + fieldLength + ")" : "");
        stm.execute(String.format("alter table %s alter column %s %s not null", tableName, fieldName,
          fieldType));
      }
    }

    stm.close();
  }

  /**
   * Adds an unnamed primary key over all given columns, joined with commas by
   * DbIndexUtil.getFields; at least one column is required.
   */
  @Override
  protected void createPrimaryKey(Connection connection, String tableName, String[] primaryKeyFields)
      throws Exception {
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
    // Runs no query and returns true for any table name.
    return true;
  }

  /**
   * SQL Server names the table of the index to drop.
   */
  @Override
  protected void dropIndex(Connection connection, Table table, Index index) throws Exception {
    Statement stm = connection.createStatement();
    try {
      // The index is named together with its table, taken from the Table annotation's appliesTo.
      stm.execute(String.format("drop index %s on %s", index.name(), table.appliesTo()));
    } finally {
      stm.close();
    }
  }

  @Override
  protected boolean isIndexExisted(Connection connection, Table table, Index index)
      throws Exception {
    assert connection != null;
    assert table != null;
    assert index != null;

    Statement stm = connection.createStatement();
    // SYSINDEXES is joined to its owning object so the index counts only when it sits on that
    // table; the names are compared exactly as given.
    ResultSet rs = stm.executeQuery(String.format(
        "select 1 from SYSINDEXES a, SYSOBJECTS b where a.ID=b.ID and b.NAME='%s' and a.NAME='%s'",
        table.appliesTo(), index.name()));
    boolean exists = rs.next();
    rs.close();
    stm.close();
    return exists;
  }

}

/*
 * Implements the database-specific steps of DbIndexBuilder for MySQL: reading a table's
 * primary-key columns, dropping and re-adding the primary key, filling empty uuid values, and
 * checking whether a table or index exists. Each step runs its own SQL through a Statement it
 * opens on the caller's connection and closes before returning, so nothing is shared between calls
 * except that connection. MySQL always names the primary key PRIMARY, so the key's name is never
 * read or used here. Column positions in SHOW INDEX output are looked up by label through
 * getFieldIndex rather than assumed.
 */
package com.hd123.rumba.commons.jpa.index;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Table;

/**
 * 创建声明式索引的{@link DbIndexBuilder}，运行于MySQL。
 * 
 * @see DbIndexBuilder
 */
public class MySQLDbIndexBuilder extends DbIndexBuilder {

  /**
   * Returns an empty key name with the key's column names in the order the SHOW INDEX rows arrive;
   * a table with no primary key yields ("", empty array).
   */
  @Override
  protected Pair<String, String[]> getPrimaryKeyInfo(Connection connection, String tableName)
      throws Exception {
    assert connection != null;
    assert tableName != null;

    List<String> pkFields = new ArrayList<String>();

    Statement stm = connection.createStatement();
    try {
      ResultSet rs = stm.executeQuery(String.format("show index from %s where key_name='PRIMARY'",
          tableName));
      int columnIndex = -1;
      while (rs.next()) {
        // The COLUMN_NAME position is resolved once, on the first row, and reused for every later
        // row of the same result.
        if (columnIndex == -1) {
          columnIndex = getFieldIndex(rs, "COLUMN_NAME");
          // Zero means the label was not found, because JDBC columns start at 1; stopping here
          // avoids getString(0) and returns whatever was collected so far, which is nothing.
          if (columnIndex == 0) {
            break;
          }
        }
        pkFields.add(rs.getString(columnIndex));
      }
      rs.close();
    } finally {
      stm.close();
    }
    // The empty name is enough, because dropPrimaryKey on MySQL drops the key without naming it.
    return Pair.of("", pkFields.toArray(new String[0]));
  }

  /**
   * primaryKeyName is neither checked nor used, since MySQL drops the primary key by table alone.
   */
  @Override
  protected void dropPrimaryKey(Connection connection, String tableName, String primaryKeyName)
      throws Exception {
    assert connection != null;
    assert tableName != null;

    Statement stm = connection.createStatement();
    try {
      stm.execute(String.format("alter table %s drop primary key", tableName));
    } finally {
      stm.close();
    }
  }

  /**
   * Only a field named uuid, in any letter case, is touched: each row whose value is null gets a
   * fresh UUID() so the column can become a key. Any other field name just opens and closes a
   * statement.
   */
  @Override
  protected void initializePrimaryKeyField(Connection connection, String tableName,
      String fieldName) throws Exception {
    assert connection != null;
    assert tableName != null;
    assert fieldName != null;

    Statement stm = connection.createStatement();

    if ("uuid".equalsIgnoreCase(fieldName)) {
      try {
        stm.execute(String.format("update %s set %s=UUID() where %s is null", tableName, fieldName,
            fieldName));
        // JDBC rejects commit() in auto-commit mode, so the commit is made only when auto-commit
        // is off.
        if (!connection.getAutoCommit()) {
          connection.commit();
        }
      } catch (SQLException e) {
        // On a failed update, the transaction is rolled back, any error from the rollback itself
        // is dropped, and the original SQLException is rethrown after the statement is closed.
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
   * Builds one ALTER TABLE that adds the key over every given column, joined by
   * DbIndexUtil.getFields with a comma; at least one column is required.
   */
  @Override
  protected void createPrimaryKey(Connection connection, String tableName, String[] primaryKeyFields)
      throws Exception {
    assert connection != null;
    assert tableName != null;
    assert primaryKeyFields != null && primaryKeyFields.length > 0;

    Statement stm = connection.createStatement();
    try {
      stm.execute(String.format("alter table %s add primary key(%s)", tableName,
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
    // Any row returned by SHOW TABLES LIKE counts as the table existing.
    ResultSet rs = stm.executeQuery(String.format("show tables like '%s'", tableName));
    boolean exists = rs.next();
    rs.close();
    stm.close();
    return exists;
  }

  /**
   * MySQL names the table of the index to drop.
   */
  @Override
  protected void dropIndex(Connection connection, Table table, Index index) throws Exception {
    Statement stm = connection.createStatement();
    try {
      stm.execute(String.format("drop index %s on %s", index.name(), table.appliesTo()));
    } finally {
      stm.close();
    }
  }

  /**
   * SHOW INDEX returns one row per indexed column, so the same index name can repeat; the scan
   * stops at the first row whose INDEX_NAME matches, ignoring case.
   */
  @Override
  protected boolean isIndexExisted(Connection connection, Table table, Index index)
      throws Exception {
    assert connection != null;
    assert table != null;
    assert index != null;

    Statement stm = connection.createStatement();
    ResultSet rs = stm.executeQuery(String.format("show index from %s", table.appliesTo()));
    boolean exists = false;
    while (rs.next()) {
      int columnIndex = getFieldIndex(rs, "INDEX_NAME");
      // If INDEX_NAME cannot be found, getFieldIndex gives 0, no row can match, and the result is
      // false.
      if (columnIndex > 0) {
        if (index.name().equalsIgnoreCase(rs.getString(columnIndex))) {
          exists = true;
          break;
        }
      }
    }
    rs.close();
    stm.close();
    return exists;
  }

  /**
   * Returns the 1-based position of the column whose label equals fieldName, ignoring case, or 0
   * when no label matches or the metadata cannot be read.
   */
  private int getFieldIndex(ResultSet rs, String fieldName) {
    assert rs != null;
    assert fieldName != null;

    try {
      ResultSetMetaData rsm = rs.getMetaData();
      for (int i = 1; i <= rsm.getColumnCount(); i++) {
        if (rsm.getColumnName(i).equalsIgnoreCase(fieldName)) {
          return i;
        }
      }
      return 0;
    } catch (Exception e) {
      return 0;
    }
  }
}

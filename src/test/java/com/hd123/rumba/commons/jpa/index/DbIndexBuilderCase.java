package com.hd123.rumba.commons.jpa.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd123.rumba.commons.jpa.entity.PEntity;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.annotations.Index;
import org.junit.jupiter.api.Test;

/**
 * Index building against one host: tables as they stand before the builder runs, entities that
 * declare their keys and indexes, and what the host holds afterwards.
 */
public abstract class DbIndexBuilderCase {

  /** Keyed by PEntity's uuid; one index to create, one to keep and one to drop. */
  @Table(name = "idx_item")
  @org.hibernate.annotations.Table(appliesTo = "idx_item", indexes = {
      @Index(name = "idx_item_code", columnNames = { "code" }),
      @Index(name = "idx_item_name", columnNames = { "name" }),
      @Index(name = "idx_item_old", columnNames = {}) })
  public static class Item extends PEntity {
    private static final long serialVersionUID = 1L;
  }

  @Embeddable
  public static class LineKey {
    public String getOrderId() {
      return null;
    }

    public int getLineNo() {
      return 0;
    }
  }

  /** Keyed by an embedded id; the table's key has one column of it. */
  @Table(name = "idx_line")
  public static class Line {
    @EmbeddedId
    public LineKey getKey() {
      return null;
    }
  }

  /** Keyed by an id class; the table has no key. */
  @IdClass(LineKey.class)
  @org.hibernate.annotations.Table(appliesTo = "idx_part", indexes = {})
  public static class Part {
  }

  @Table(name = "idx_missing")
  @org.hibernate.annotations.Table(appliesTo = "idx_missing", indexes = { @Index(
      name = "idx_missing_a", columnNames = { "a" }) })
  public static class Missing {
  }

  protected abstract DataSource dataSource() throws Exception;

  protected abstract DbIndexBuilder builder();

  protected void createTables(Connection connection) throws Exception {
    Statement statement = connection.createStatement();
    for (String table : new String[] { "idx_item", "idx_line", "idx_part", "idx_missing" })
      statement.execute("drop table if exists " + table);
    statement.execute("create table idx_item (uuid varchar(36), code varchar(32), name varchar(32))");
    statement.execute("create index idx_item_name on idx_item(name)");
    statement.execute("create index idx_item_old on idx_item(code)");
    statement.execute("create table idx_line (orderId varchar(36) not null, lineNo int not null,"
        + " qty int, primary key (orderId))");
    statement.execute("create table idx_part (orderId varchar(36) not null, lineNo int not null)");
    statement.close();
    PreparedStatement insert = connection.prepareStatement(
        "insert into idx_item (code, name) values (?, ?)");
    for (String code : new String[] { "a", "b" }) {
      insert.setString(1, code);
      insert.setString(2, code.toUpperCase());
      insert.execute();
    }
    insert.close();
  }

  @Test
  public void buildsKeysAndIndexesFromTheAnnotations() throws Exception {
    DataSource dataSource = dataSource();
    Connection connection = dataSource.getConnection();
    createTables(connection);

    // A class name that cannot be loaded is passed over; the ones after it are still built.
    builder().buildIndexes(dataSource, Missing.class.getName(), "no.such.Entity",
        Item.class.getName(), Line.class.getName(), Part.class.getName());

    Statement statement = connection.createStatement();
    ResultSet uuids = statement.executeQuery("select count(distinct uuid) from idx_item");
    uuids.next();
    assertEquals(2, uuids.getInt(1));
    assertUuidKey(connection);
    Set<String> indexes = indexes(connection, "idx_item");
    assertTrue(indexes.containsAll(set("idx_item_code", "idx_item_name")), indexes.toString());
    assertFalse(indexes.contains("idx_item_old"), indexes.toString());
    assertEquals(set("orderid", "lineno"), primaryKey(connection, "idx_line"));
    assertEquals(set("orderid", "lineno"), primaryKey(connection, "idx_part"));
    assertFalse(connection.getMetaData().getTables(null, null, "idx_missing", null).next());
    statement.close();
    connection.close();
  }

  /** The key over the uuid column whose empty rows were filled. */
  protected void assertUuidKey(Connection connection) throws Exception {
    assertEquals(set("uuid"), primaryKey(connection, "idx_item"));
  }

  /** An in-memory H2 database that runs one of the stand-in scripts in stubs/ on connecting. */
  static DataSource h2(String name, String settings, String stub) {
    JdbcDataSource dataSource = new JdbcDataSource();
    dataSource.setURL("jdbc:h2:mem:" + name + ";" + settings + ";DB_CLOSE_DELAY=-1;"
        + "INIT=RUNSCRIPT FROM 'stubs/" + stub + "'");
    return dataSource;
  }

  static Set<String> set(String... names) {
    return new HashSet<String>(Arrays.asList(names));
  }

  /** Lower-cased names read from the JDBC metadata, with the table name as given or upper-cased. */
  static Set<String> primaryKey(Connection connection, String table) throws Exception {
    DatabaseMetaData metaData = connection.getMetaData();
    Set<String> columns = read(metaData.getPrimaryKeys(connection.getCatalog(), null, table), 4);
    return columns.isEmpty() ? read(metaData.getPrimaryKeys(connection.getCatalog(), null,
        table.toUpperCase()), 4) : columns;
  }

  static Set<String> indexes(Connection connection, String table) throws Exception {
    DatabaseMetaData metaData = connection.getMetaData();
    Set<String> names = read(metaData.getIndexInfo(connection.getCatalog(), null, table, false,
        false), 6);
    return names.isEmpty() ? read(metaData.getIndexInfo(connection.getCatalog(), null,
        table.toUpperCase(), false, false), 6) : names;
  }

  private static Set<String> read(ResultSet rs, int column) throws Exception {
    Set<String> names = new HashSet<String>();
    while (rs.next())
      if (rs.getString(column) != null)
        names.add(rs.getString(column).toLowerCase());
    rs.close();
    return names;
  }
}

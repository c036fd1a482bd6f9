/*
 * Runs DerbyDbIndexBuilder on an in-memory embedded Derby database holding only idx_item, then
 * reads the key and the indexes back through the JDBC metadata helpers of DbIndexBuilderCase. It
 * also checks that a null data source is refused.
 */
package com.hd123.rumba.commons.jpa.index;

import static com.hd123.rumba.commons.jpa.index.DbIndexBuilderCase.indexes;
import static com.hd123.rumba.commons.jpa.index.DbIndexBuilderCase.primaryKey;
import static com.hd123.rumba.commons.jpa.index.DbIndexBuilderCase.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.jupiter.api.Test;

/** Index building on embedded Derby, through the default builder. */
public class DerbyDbIndexBuilderTest {

  @Test
  public void dropsOnlyIndexesWithoutColumns() throws Exception {
    EmbeddedDataSource dataSource = new EmbeddedDataSource();
    // The memory: prefix keeps the database inside the JVM, and create makes it on the first
    // connection.
    dataSource.setDatabaseName("memory:index");
    dataSource.setCreateDatabase("create");
    Connection connection = dataSource.getConnection();
    Statement statement = connection.createStatement();
    statement.execute("create table idx_item (uuid varchar(36), code varchar(32), name varchar(32))");
    statement.execute("create index idx_item_name on idx_item(name)");
    statement.execute("create index idx_item_old on idx_item(code)");
    statement.close();

    new DerbyDbIndexBuilder().buildIndexes(dataSource, DbIndexBuilderCase.Item.class.getName());

    // The default builder manages no keys and takes every index as existing.
    assertEquals(set(), primaryKey(connection, "idx_item"));
    // idx_item_old is gone because Item declares it with no columns, while idx_item_code, declared
    // but absent from the table, was not created.
    assertEquals(set("idx_item_name"), indexes(connection, "idx_item"));
    connection.close();
  }

  @Test
  public void refusesANullDataSource() {
    assertThrows(IllegalArgumentException.class,
        () -> new DerbyDbIndexBuilder().buildIndexes(null, DbIndexBuilderCase.Item.class.getName()));
  }
}

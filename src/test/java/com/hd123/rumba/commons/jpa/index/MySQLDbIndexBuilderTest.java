/*
 * Runs the shared index-building case against the MariaDB test host with MySQLDbIndexBuilder, both
 * supplied through the two factory overrides.
 */
package com.hd123.rumba.commons.jpa.index;

import com.hd123.rumba.commons.jpa.MariaDb;

import javax.sql.DataSource;

/** Index building on MariaDB. */
public class MySQLDbIndexBuilderTest extends DbIndexBuilderCase {

  @Override
  protected DataSource dataSource() throws Exception {
    return MariaDb.dataSource();
  }

  @Override
  protected DbIndexBuilder builder() {
    return new MySQLDbIndexBuilder();
  }
}

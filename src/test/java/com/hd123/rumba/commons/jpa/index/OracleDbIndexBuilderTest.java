package com.hd123.rumba.commons.jpa.index;

import java.sql.Connection;

import javax.sql.DataSource;

/** Index building on the Oracle stand-in: H2 in Oracle mode with stubs/oracle-dictionary.sql. */
public class OracleDbIndexBuilderTest extends DbIndexBuilderCase {

  @Override
  protected DataSource dataSource() throws Exception {
    return h2("oracle", "MODE=Oracle", "oracle-dictionary.sql");
  }

  /**
   * Oracle makes the columns of a new key not null; H2 refuses a key over a nullable column, so on
   * this stand-in only the filled uuids show (the other cases key not-null columns).
   */
  @Override
  protected void assertUuidKey(Connection connection) {
  }

  @Override
  protected DbIndexBuilder builder() {
    return new OracleDbIndexBuilder();
  }
}

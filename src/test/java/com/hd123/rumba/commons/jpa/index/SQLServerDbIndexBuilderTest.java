package com.hd123.rumba.commons.jpa.index;

import javax.sql.DataSource;

/** Index building on the SQL Server stand-in: H2 in MSSQLServer mode with stubs/sqlserver-system-tables.sql. */
public class SQLServerDbIndexBuilderTest extends DbIndexBuilderCase {

  @Override
  protected DataSource dataSource() throws Exception {
    return h2("sqlserver", "MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE",
        "sqlserver-system-tables.sql");
  }

  @Override
  protected DbIndexBuilder builder() {
    return new SQLServerDbIndexBuilder();
  }
}

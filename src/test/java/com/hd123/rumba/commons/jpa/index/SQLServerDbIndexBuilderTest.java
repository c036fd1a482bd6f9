package com.hd123.rumba.commons.jpa.index;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/** Job 13 on the SQL Server stand-in: H2 in MSSQLServer mode with stubs/sqlserver-system-tables.sql. */
public class SQLServerDbIndexBuilderTest extends DbIndexBuilderCase {

  @Override
  protected DataSource dataSource() throws Exception {
    JdbcDataSource dataSource = new JdbcDataSource();
    dataSource.setURL("jdbc:h2:mem:sqlserver;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
        + "DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'stubs/sqlserver-system-tables.sql'");
    return dataSource;
  }

  @Override
  protected DbIndexBuilder builder() {
    return new SQLServerDbIndexBuilder();
  }
}

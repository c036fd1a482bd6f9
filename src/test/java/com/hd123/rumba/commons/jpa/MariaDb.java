package com.hd123.rumba.commons.jpa;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The MariaDB test host that src/test/start-mariadb.sh starts: database backend_test, user backend.
 * Its host is read from the environment variable BACKEND_MYSQL_HOST, localhost by default.
 */
public class MariaDb {
  public static final String USER = "backend";
  public static final String PASSWORD = "backend";

  public static String url() {
    String host = System.getenv("BACKEND_MYSQL_HOST");
    return "jdbc:mariadb://" + (host == null ? "localhost" : host) + ":3306/backend_test";
  }

  public static DataSource dataSource() throws SQLException {
    MariaDbDataSource dataSource = new MariaDbDataSource(url());
    dataSource.setUser(USER);
    dataSource.setPassword(PASSWORD);
    return dataSource;
  }
}

/*
 * Checks loading SQL text from properties bundles: by a class plus a base name, by a classpath
 * name with or without a leading slash, and with a dialect that picks another file. It also checks
 * that a null name is refused and that the shared SqlContext constants reject changes.
 */
package com.hd123.rumba.commons.jpa.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** SQL text kept in .sql.properties files, loaded by dialect. */
public class SqlResourceBundleTest {

  /**
   * A classpath resource path without its extension; when a class loader is passed, a leading
   * slash is accepted too.
   */
  private static final String BY_NAME = "com/hd123/rumba/commons/jpa/query/orders";

  @Test
  public void loadsByBaseClassOrByNameAndByDialect() {
    SqlResourceBundle byClass = SqlResourceBundle.getBundle(SqlResourceBundleTest.class, "orders");
    assertEquals("select o from Order o where o.code = ?", byClass.get("byCode"));
    assertEquals(new HashSet<String>(Arrays.asList("byCode", "count")), byClass.keySet());
    assertNull(byClass.get("missing"));

    assertEquals("select o from Order o where o.code = ?",
        SqlResourceBundle.getBundle(BY_NAME).get("byCode"));
    assertEquals("select o from Order o where o.code = ?",
        SqlResourceBundle.getBundle("/" + BY_NAME, getClass().getClassLoader()).get("byCode"));

    SqlResourceBundle oracle = SqlResourceBundle.getBundle(SqlResourceBundleTest.class, "orders",
        SqlContext.ORACLE);
    assertEquals("select o from Order o where upper(o.code) = upper(?)", oracle.get("byCode"));
    // The dialect bundle's keys are only those of its own file, so count is not among them.
    assertEquals(new HashSet<String>(Arrays.asList("byCode")), oracle.keySet());
    // Dialect names are trimmed and lower-cased, so " MySQL " selects the MySQL file, and the null
    // last argument is accepted.
    assertEquals("select count(o) from Order o",
        SqlResourceBundle.getBundle(BY_NAME, new SqlContext(" MySQL "), null).get("count"));
  }

  @Test
  public void refusesANullNameAndChangesToSharedContexts() {
    assertThrows(IllegalArgumentException.class, () -> SqlResourceBundle.getBundle(null));
    assertThrows(UnsupportedOperationException.class, () -> SqlContext.MYSQL.setDialect("oracle"));
    assertEquals("oracle", new SqlContext(" Oracle ").getDialect());
  }
}

/*
 * Checks the project's three dialects: the MySQL one against the live MariaDB host through a JPA
 * persistence unit, and the Oracle and SQL Server ones by searching the text of the creation
 * script for PCustomer and POrder. In each case the customer link yields no foreign key, and
 * column types follow the dialect.
 */
package com.hd123.rumba.commons.jpa.h3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd123.rumba.commons.jpa.MariaDb;
import com.hd123.rumba.commons.jpa.entity.PCustomer;
import com.hd123.rumba.commons.jpa.entity.POrder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.junit.jupiter.api.Test;

/** Schema DDL with the three Hibernate dialects. */
public class DialectTest {

  /**
   * Builds a Hibernate configuration holding just the two test entities and joins the generated
   * statements into one string, so tests can search it with contains.
   */
  static String script(Dialect dialect) {
    Configuration configuration = new Configuration().addAnnotatedClass(PCustomer.class)
        .addAnnotatedClass(POrder.class);
    return Arrays.toString(configuration.generateSchemaCreationScript(dialect));
  }

  @Test
  public void mySQLBuildsBinaryVarcharsAndNoForeignKeysInMariaDB() {
    // These properties override those of the backend-test persistence unit, pointing it at the
    // MariaDB host with the dialect under test.
    Map<String, String> properties = new HashMap<String, String>();
    properties.put("hibernate.dialect", MySQLDialect.class.getName());
    properties.put("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver");
    properties.put("hibernate.connection.url", MariaDb.url());
    properties.put("hibernate.connection.username", MariaDb.USER);
    properties.put("hibernate.connection.password", MariaDb.PASSWORD);
    EntityManagerFactory emf = Persistence.createEntityManagerFactory("backend-test", properties);
    EntityManager em = emf.createEntityManager();
    try {
      em.getTransaction().begin();
      PCustomer customer = new PCustomer("Alice");
      em.persist(customer);
      em.persist(new POrder("A1", 1, POrder.State.draft, customer));
      em.flush();
      // A binary varchar compares case-sensitively.
      assertEquals(0, ((Number) em.createNativeQuery(
          "select count(*) from test_customer where name = ?").setParameter(1, "alice")
          .getSingleResult()).intValue());
      assertEquals(1, ((Number) em.createNativeQuery(
          "select count(*) from test_customer where name = ?").setParameter(1, "Alice")
          .getSingleResult()).intValue());
      // No referential constraints exist in the schema, so the many-to-one customer link was
      // created without a foreign key.
      assertEquals(0, ((Number) em.createNativeQuery("select count(*) from"
          + " information_schema.referential_constraints where constraint_schema = database()")
          .getSingleResult()).intValue());
      // The dialect also leaves this comment on the test_order table.
      assertEquals("No Foreign Key", em.createNativeQuery("select table_comment from"
          + " information_schema.tables where table_schema = database() and table_name = ?")
          .setParameter(1, "test_order").getSingleResult());
      // Rolling back keeps the two rows out of the shared test database, and the finally block
      // closes the manager and factory even when an assertion fails.
      em.getTransaction().rollback();
    } finally {
      em.close();
      emf.close();
    }
  }

  @Test
  public void oracleAndSQLServerScripts() {
    String oracle = script(new OracleDialect());
    // Each script gives the created column its dialect's date type, re-enables triggers on
    // test_order and contains no reference clause.
    assertTrue(oracle.contains("created date"), oracle);
    assertTrue(oracle.contains("alter table test_order enable all triggers"), oracle);
    assertFalse(oracle.contains("references"), oracle);

    String sqlServer = script(new SQLServerDialect());
    assertTrue(sqlServer.contains("created datetime"), sqlServer);
    assertTrue(sqlServer.contains("alter table test_order enable trigger all"), sqlServer);
    assertFalse(sqlServer.contains("references"), sqlServer);

    // Under MySQL the code column becomes a BINARY varchar of its declared length 32.
    assertTrue(script(new MySQLDialect()).contains("code varchar(32) BINARY"));
  }
}

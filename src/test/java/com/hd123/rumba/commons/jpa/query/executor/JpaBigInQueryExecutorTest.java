/*
 * Tests that JpaBigInQueryExecutor splits a collection bound to one IN parameter into groups of
 * setGroupSize values, runs the statement once per group, and joins the pages, counts and update
 * totals across the groups. codes() and bolt() build the shared inputs: sixty codes in descending
 * order and a BoltSQL with positional values. Each test sets the group size before it queries. The
 * expected strings come from JpaQueryExecutorTest.page and read as
 * page/pageSize/pageCount/recordCount/more, followed by the codes.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import static com.hd123.rumba.commons.jpa.query.executor.JpaQueryExecutorTest.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd123.rumba.commons.jpa.JpaTestSupport;
import com.hd123.rumba.commons.jpa.entity.POrder;
import com.hd123.rumba.commons.jpa.query.sql.BoltSQL;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.LockModeType;
import javax.persistence.TransactionRequiredException;

import org.junit.jupiter.api.Test;

/** An IN list too big for one statement, split into groups. */
public class JpaBigInQueryExecutorTest extends JpaTestSupport {

  /**
   * Codes A60 down to A01: with groups of 25, the first holds no stored order, the second A11 to
   * A25 and the third A01 to A10.
   */
  static List<String> codes() {
    List<String> codes = new ArrayList<String>();
    // The descending order makes the group order differ from the order by inside each group, so
    // the expected pages show whole groups one after another, each sorted on its own.
    for (int i = 60; i >= 1; i--)
      codes.add(String.format("A%02d", i));
    return codes;
  }

  /**
   * Values bind to positions 0, 1, ... in argument order, and a List or array argument stays one
   * value, the collection for an "in ?".
   */
  static BoltSQL bolt(String statement, Object... values) {
    BoltSQL sql = new BoltSQL();
    sql.setStatement(statement);
    for (int i = 0; i < values.length; i++)
      sql.setParameter(i, values[i]);
    return sql;
  }

  @Test
  public void pagesSpreadOverTheGroups() {
    // The count statement carries the same big IN list, and the expected record count of 25 is the
    // total over all groups.
    JpaBigInQueryExecutor executor = new JpaBigInQueryExecutor(em, bolt(
        "select o.code from POrder o where o.amount > ? and o.code in ? order by o.code", 0, codes()),
        bolt("select count(o) from POrder o where o.amount > ? and o.code in ?", 0, codes()));
    executor.setGroupSize(25);
    // Page 0 of size 10: the first group finds nothing, so all ten records come from the second
    // group, sorted within it.
    assertEquals("0/10/3/25/false [A11, A12, A13, A14, A15, A16, A17, A18, A19, A20]",
        page(executor.query(0, 10)));
    // Page 1 crosses a group border: A21 to A25 end the second group, then A01 to A05 begin the
    // third.
    assertEquals("1/10/3/25/false [A21, A22, A23, A24, A25, A01, A02, A03, A04, A05]",
        page(executor.query(1, 10)));
    // Page 5 lies past the three pages that 25 records make, so the last page, 2, comes back with
    // its five records.
    assertEquals("2/10/3/25/false [A06, A07, A08, A09, A10]", page(executor.query(5, 10)));
    // Page size 0 returns all 25 records on a single page.
    assertEquals(25, executor.query(0, 0).getRecords().size());
    // One code a group: page 6 takes groups 47 and 48, in their order.
    executor.setGroupSize(1);
    // Records now follow the descending code list, so positions 12 and 13 of A25 down to A01 are
    // A13 and A12, and 25 records in pages of 2 make 13 pages.
    assertEquals("6/2/13/25/false [A13, A12]", page(executor.query(6, 2)));
  }

  @Test
  public void passesTheLockModeToThePages() {
    JpaBigInQueryExecutor executor = new JpaBigInQueryExecutor(em, bolt(
        "select o.code from POrder o where o.code in ? order by o.code", codes()),
        bolt("select count(o) from POrder o where o.code in ?", codes()));
    executor.setGroupSize(25);
    executor.setLockMode(LockModeType.PESSIMISTIC_WRITE);
    // Ends the current transaction, so the next query runs outside one.
    em.getTransaction().rollback();
    // Outside a transaction, JPA refuses a locking query: the lock mode reached the page queries.
    assertThrows(TransactionRequiredException.class, () -> executor.query(0, 10));
  }

  @Test
  public void indicatorByPositionOrNameAndCountFromTheStatement() {
    // There are two IN parameters, and only the one chosen by setBigInIndicator is split; the
    // state array is passed whole to every group.
    JpaBigInQueryExecutor byPosition = new JpaBigInQueryExecutor(em, bolt(
        "select o.code from POrder o where o.code in ? and o.state in ? order by o.code", codes(),
        new Object[] { POrder.State.audited, POrder.State.closed, POrder.State.draft }));
    byPosition.setGroupSize(25);
    byPosition.setBigInIndicator(0);
    byPosition.setCountSQL(bolt("select count(o) from POrder o where o.code in ? and o.state in ?",
        codes(), new Object[] { POrder.State.audited, POrder.State.closed, POrder.State.draft }));
    // Three states leave 18 of the orders, page 1 of size 4 holds records 4 to 7, and 18 records
    // make 5 pages.
    assertEquals("1/4/5/18/false [A16, A18, A19, A20]", page(byPosition.query(1, 4)));

    BoltSQL named = new BoltSQL();
    named.setStatement("select o.code from POrder o where o.code in :codes order by o.code");
    named.setParameter("codes", codes());
    JpaBigInQueryExecutor byName = new JpaBigInQueryExecutor(em, named);
    byName.setGroupSize(7);
    byName.setBigInIndicator("codes");
    // Groups of 7 codes: A25 to A19, A18 to A12, A11 to A05, A04 to A01 hold the orders.
    assertTrue(page(byName.query(0, 0)).startsWith("0/0/1/25/false [A19, A20, A21, A22, A23, A24,"
        + " A25, A12, A13, A14, A15, A16, A17, A18, A05, A06"));
    // A real page needs a count statement, which byName lacks, so the query throws
    // IllegalStateException.
    assertThrows(IllegalStateException.class, () -> byName.query(0, 5));

    // An indicator that names no parameter is accepted by the setter and only fails when the query
    // runs.
    byName.setBigInIndicator("nobody");
    assertThrows(IllegalStateException.class, () -> byName.query(0, 0));
    // Indicators are int positions or String names, and a Long is refused at once.
    assertThrows(IllegalArgumentException.class, () -> byName.setBigInIndicator(1L));
  }

  @Test
  public void updatesSumTheGroups() {
    JpaBigInQueryExecutor executor = new JpaBigInQueryExecutor(em, bolt(
        "update POrder o set o.state = ? where o.code in ?", POrder.State.closed, codes()));
    executor.setGroupSize(25);
    // The update runs once per group, and the row counts of the three groups add up to 25.
    assertEquals(25, executor.update());
    // Detaches loaded entities before the check reads the updated states.
    em.clear();
    assertEquals(25L, em.createQuery("select count(o) from POrder o where o.state = ?")
        .setParameter(1, POrder.State.closed).getSingleResult());
  }
}

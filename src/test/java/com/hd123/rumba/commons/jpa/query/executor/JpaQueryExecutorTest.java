/*
 * Tests JpaQueryExecutor, which runs an SQLSubquery or BoltSQL through the test EntityManager and
 * returns a QueryResult page, or runs an update. Precise counting runs a count statement, either
 * derived from an SQLSubquery or given with a BoltSQL. Heuristic counting, chosen by a third
 * constructor argument, reports a record count that reaches a set number of pages past the
 * requested one. page() renders a result as one comparable string, and JpaBigInQueryExecutorTest
 * reuses it.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import static com.hd123.rumba.commons.jpa.query.sql.SCE.cond;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd123.rumba.commons.biz.query.QueryResult;
import com.hd123.rumba.commons.jpa.JpaTestSupport;
import com.hd123.rumba.commons.jpa.entity.POrder;
import com.hd123.rumba.commons.jpa.query.sql.BoltSQL;
import com.hd123.rumba.commons.jpa.query.sql.SQLSubquery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.LockModeType;
import javax.persistence.TransactionRequiredException;

import org.junit.jupiter.api.Test;

/** Queries page by page and updates through an EntityManager. */
public class JpaQueryExecutorTest extends JpaTestSupport {

  /**
   * Selects orders whose amount is at least minAmount, sorted by code; as an SQLSubquery it lets
   * the executor derive its own count statement.
   */
  static SQLSubquery orders(int minAmount) {
    SQLSubquery q = new SQLSubquery();
    q.addSelect("o");
    q.addFrom("POrder", "o");
    q.setWhere(cond("o.amount >= ?", minAmount));
    q.addOrder("o.code");
    return q;
  }

  /** "page/pageSize/pageCount/recordCount/more codes" */
  static String page(QueryResult<?> result) {
    List<Object> codes = new ArrayList<Object>();
    for (Object record : result.getRecords())
      codes.add(record instanceof POrder ? ((POrder) record).getCode() : record);
    return result.getPage() + "/" + result.getPageSize() + "/" + result.getPageCount() + "/"
        + result.getRecordCount() + "/" + result.isMore() + " " + codes;
  }

  @Test
  public void pagesWithPreciseCounting() {
    JpaQueryExecutor executor = new JpaQueryExecutor(em, orders(30));
    // 23 orders have an amount of at least 30, A03 to A25, so pages of 10 give 3 pages and page 1
    // is A13 to A22.
    assertEquals("1/10/3/23/false [A13, A14, A15, A16, A17, A18, A19, A20, A21, A22]",
        page(executor.query(1, 10, POrder.class)));
    // A negative page is clamped to 0.
    assertEquals("0/10/3/23/false [A03, A04, A05, A06, A07, A08, A09, A10, A11, A12]",
        page(executor.query(-1, 10)));
    assertEquals("2/10/3/23/false [A23, A24, A25]", page(executor.query(2, 10)));
    // A page past the end is clamped to the last page, 2.
    assertEquals("2/10/3/23/false [A23, A24, A25]", page(executor.query(7, 10)));
    assertTrue(page(executor.query(0, 0, POrder.class)).startsWith("0/0/1/23/false [A03, A04,"));
    // With no match the page size stays 10, and the result has zero pages and zero records.
    assertEquals("0/10/0/0/false []", page(new JpaQueryExecutor(em, orders(1000)).query(0, 10)));
  }

  @Test
  public void pagesWithHeuristicCounting() {
    JpaQueryExecutor stepZero = new JpaQueryExecutor(em, orders(0), 0);
    // With step 0 the count reaches only the requested page: a full page 1 reports 2 pages, 20
    // records and more as true.
    assertEquals("1/10/2/20/true [A11, A12, A13, A14, A15, A16, A17, A18, A19, A20]",
        page(stepZero.query(1, 10)));
    // A short page shows where the records end, so the count of 25 is exact and more is false.
    assertEquals("2/10/3/25/false [A21, A22, A23, A24, A25]", page(stepZero.query(2, 10)));
    JpaQueryExecutor stepTwo = new JpaQueryExecutor(em, orders(0), 2);
    // With step 2 the count reaches two pages past the requested one: page 0 reports 3 pages, 15
    // records and more.
    assertEquals("0/5/3/15/true [A01, A02, A03, A04, A05]", page(stepTwo.query(0, 5)));
    // From page 3 the two pages ahead reach the end, so the count becomes the real 25.
    assertEquals("3/5/5/25/false [A16, A17, A18, A19, A20]", page(stepTwo.query(3, 5)));
    // A page past the end finds nothing and falls back to precise counting.
    assertEquals("4/5/5/25/false [A21, A22, A23, A24, A25]", page(stepTwo.query(9, 5)));
    // Page size 0 fetches every record, so even heuristic counting gives the exact 25.
    assertEquals(25, stepTwo.query(0, 0).getRecordCount());
  }

  @Test
  public void boltSQLWithAGivenCountStatement() {
    BoltSQL sql = new BoltSQL();
    sql.setStatement("select o.code from POrder o where o.state = :state order by o.code");
    sql.setParameter("state", POrder.State.audited);
    BoltSQL count = new BoltSQL();
    count.setStatement("select count(o) from POrder o where o.state = :state");
    count.setParameter("state", POrder.State.audited);
    // Six orders are audited, so page 1 of size 2 holds the third and fourth of them, and 6
    // records make 3 pages.
    assertEquals("1/2/3/6/false [A10, A14]", page(new JpaQueryExecutor(em, sql, count).query(1, 2)));
    // A BoltSQL cannot derive a count statement, so without setCountSQL paging fails and the
    // message names that setter.
    IllegalStateException e = assertThrows(IllegalStateException.class,
        () -> new JpaQueryExecutor(em, sql).query(0, 2));
    assertTrue(e.getMessage().contains("setCountSQL()"));
  }

  @Test
  public void passesTheLockModeOnAndRefusesAMissingStatement() {
    JpaQueryExecutor executor = new JpaQueryExecutor(em, orders(0));
    executor.setLockMode(LockModeType.PESSIMISTIC_WRITE);
    // Inside the transaction a pessimistic lock is allowed.
    assertEquals(3, executor.query(0, 3).getRecords().size());
    JpaQueryExecutor heuristic = new JpaQueryExecutor(em, orders(0), 1);
    heuristic.setLockMode(LockModeType.PESSIMISTIC_WRITE);
    em.getTransaction().rollback();
    // Outside a transaction, JPA refuses a locking query: the lock mode reached the query.
    assertThrows(TransactionRequiredException.class, () -> executor.query(0, 3));
    assertThrows(TransactionRequiredException.class, () -> heuristic.query(0, 3));
    // Page size 0 also passes the lock mode to its query.
    assertThrows(TransactionRequiredException.class, () -> executor.query(0, 0));
    // With no lock mode, the same query runs outside a transaction.
    executor.setLockMode(null);
    assertEquals(3, executor.query(0, 3).getRecords().size());

    // A missing statement fails when query or update is called, while a null EntityManager fails
    // in the constructor.
    assertThrows(IllegalStateException.class, () -> new JpaQueryExecutor(em).query(0, 10));
    assertThrows(IllegalStateException.class, () -> new JpaQueryExecutor(em).update());
    assertThrows(IllegalArgumentException.class, () -> new JpaQueryExecutor(null, orders(0)));
  }

  @Test
  public void updatesAndDeletes() {
    BoltSQL update = new BoltSQL();
    update.setStatement("update POrder o set o.amount = o.amount + ? where o.code in ?");
    update.setParameter(0, 1);
    update.setParameter(1, Arrays.asList("A01", "A02"));
    // The list binds to the single "in ?", so both A01 and A02 are updated.
    assertEquals(2, new JpaQueryExecutor(em, update).update());
    BoltSQL delete = new BoltSQL();
    delete.setStatement("delete from POrder o where o.code = :code");
    delete.setParameter("code", "A25");
    assertEquals(1, new JpaQueryExecutor(em, delete).update());

    em.clear();
    // A01 and A02 each gained 1, and the deleted A25 leaves 24 orders.
    assertEquals(Arrays.asList(11, 21), em.createQuery(
        "select o.amount from POrder o where o.code in ('A01', 'A02') order by o.code")
        .getResultList());
    assertEquals(24L, em.createQuery("select count(o) from POrder o").getSingleResult());
  }
}

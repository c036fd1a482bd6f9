/*
 * Tests JpaAssert with a stored order. A loaded order passes the contains check and fails the
 * not-contains check with a message naming the argument. After detach the results swap, and a new
 * unsaved POrder also fails the contains check.
 */
package com.hd123.rumba.commons.jpa;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd123.rumba.commons.jpa.entity.POrder;

import org.junit.jupiter.api.Test;

/** Asserting that an entity is or is not managed by an EntityManager. */
public class JpaAssertTest extends JpaTestSupport {

  @Test
  public void managedAndDetachedEntities() {
    // JpaTestSupport stores A01 once, so exactly one row matches.
    POrder order = (POrder) em.createQuery("select o from POrder o where o.code = 'A01'")
        .getSingleResult();
    JpaAssert.assertArgumentContains(em, order, "order");
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> JpaAssert.assertArgumentNotContains(em, order, "order"));
    assertTrue(e.getMessage().contains("order"));

    // Detaching removes the order from this EntityManager's context without deleting the row.
    em.detach(order);
    JpaAssert.assertArgumentNotContains(em, order, "order");
    assertThrows(IllegalArgumentException.class,
        () -> JpaAssert.assertArgumentContains(em, order, "order"));
    assertThrows(IllegalArgumentException.class,
        () -> JpaAssert.assertArgumentContains(em, new POrder(), "order"));
  }
}

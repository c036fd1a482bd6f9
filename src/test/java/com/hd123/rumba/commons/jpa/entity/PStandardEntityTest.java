/*
 * Checks what PStandardEntity adds to a mapped entity, using POrder: the creator and last-modifier
 * columns it writes, the version after an update, the values read back from the database, and how
 * inject copies the operate infos.
 */
package com.hd123.rumba.commons.jpa.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hd123.rumba.commons.jpa.JpaTestSupport;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** Standard entities on PStandardEntity, stored, read back and copied. */
public class PStandardEntityTest extends JpaTestSupport {

  /**
   * Reads the raw row by uuid with a native query so the assertions see what was written rather
   * than the entity's fields; positions 0 to 6 are the version and two operator triples, and 7 and
   * 8 are the two times.
   */
  private Object[] columns(String uuid) {
    return (Object[]) em.createNativeQuery("select fversion, creatorNS, creatorID, creator,"
        + " lastModifierNS, lastModifierID, lastModifier, created, lastModified"
        + " from test_order where uuid = ?").setParameter(1, uuid).getSingleResult();
  }

  @Test
  public void storesReadsBackAndCopies() {
    POrder order = new POrder("B01", 5, POrder.State.draft, null);
    order.setCreateInfo(new POperateInfo(new Date(1000000), new POperator("ns", "u1", "User One")));
    em.persist(order);
    em.flush();
    // 36 is the length of a hyphenated UUID string, so a key was assigned by the time of the
    // flush.
    assertEquals(36, order.getUuid().length());
    // No last modifier was set: the creator is stored as the last modifier too.
    Object[] columns = columns(order.getUuid());
    assertEquals("[0, ns, u1, User One, ns, u1, User One]",
        Arrays.toString(Arrays.copyOf(columns, 7)));
    assertEquals(columns[7], columns[8]);

    order.setLastModifyInfo(new POperateInfo(new Date(2000000), new POperator("ns", "u2", "User Two")));
    order.setAmount(6);
    // The amount change plus this flush makes one update, which moves the version from the 0 seen
    // above to 1; clearing afterwards makes find load the row again instead of returning the
    // managed instance.
    em.flush();
    em.clear();
    POrder back = em.find(POrder.class, order.getUuid());
    assertEquals(1, back.getVersion());
    assertEquals(6, back.getAmount());
    assertEquals(new Date(1000000).getTime(), back.getCreateInfo().getTime().getTime());
    assertEquals("User Two", back.getLastModifyInfo().getOperator().getFullName());

    POrder copy = new POrder();
    copy.inject(back);
    assertEquals(back.getUuid(), copy.getUuid());
    assertEquals("u1", copy.getCreateInfo().getOperator().getId());
    assertEquals("u2", copy.getLastModifyInfo().getOperator().getId());
    // The copy holds its own operator objects, not the ones of the order it came from.
    assertNotSame(back.getCreateInfo().getOperator(), copy.getCreateInfo().getOperator());
  }

  @Test
  public void injectKeepsTheCreatorAndFollowsTheLastModifier() {
    POrder target = new POrder();
    target.setCreateInfo(new POperateInfo(new Date(1), new POperator("ns", "first", "First")));
    POrder source = new POrder();
    source.setCreateInfo(new POperateInfo(new Date(2), new POperator("ns", "second", "Second")));
    target.inject(source);
    assertEquals("first", target.getCreateInfo().getOperator().getId());
    // The source's last modifier is its creator, so the target takes that one.
    assertEquals("second", target.getLastModifyInfo().getOperator().getId());

    // A source with no operate infos leaves the target's creator in place and sets the last
    // modifier back to that creator, while a fresh order reports no last modifier at all.
    target.inject(new POrder());
    assertEquals("first", target.getLastModifyInfo().getOperator().getId());
    assertNull(new POrder().getLastModifyInfo());
  }
}

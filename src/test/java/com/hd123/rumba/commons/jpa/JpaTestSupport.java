package com.hd123.rumba.commons.jpa;

import com.hd123.rumba.commons.jpa.entity.PCustomer;
import com.hd123.rumba.commons.jpa.entity.POperateInfo;
import com.hd123.rumba.commons.jpa.entity.POperator;
import com.hd123.rumba.commons.jpa.entity.POrder;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * The persistence unit on in-memory H2, stored once with orders A01 to A25 (amount 10 times the
 * number, state by number modulo 4, even numbers to Alice and odd ones to Bob). Each test runs in
 * a transaction that is rolled back.
 */
public abstract class JpaTestSupport {
  protected static EntityManagerFactory emf;
  protected EntityManager em;

  @BeforeAll
  public static synchronized void store() {
    if (emf != null)
      return;
    emf = Persistence.createEntityManagerFactory("backend-test");
    EntityManager em = emf.createEntityManager();
    em.getTransaction().begin();
    PCustomer alice = new PCustomer("Alice");
    PCustomer bob = new PCustomer("Bob");
    em.persist(alice);
    em.persist(bob);
    for (int i = 1; i <= 25; i++) {
      POrder order = new POrder(String.format("A%02d", i), i * 10, POrder.State.values()[i % 4],
          i % 2 == 0 ? alice : bob);
      order.setCreateInfo(new POperateInfo(new Date(), new POperator("test", "u1", "User One")));
      em.persist(order);
    }
    em.getTransaction().commit();
    em.close();
  }

  @BeforeEach
  public void begin() {
    em = emf.createEntityManager();
    em.getTransaction().begin();
  }

  @AfterEach
  public void end() {
    if (em.getTransaction().isActive())
      em.getTransaction().rollback();
    em.close();
  }
}

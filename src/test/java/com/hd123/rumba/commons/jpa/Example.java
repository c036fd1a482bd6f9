/*
 * Runs the query pipeline end to end against the backend-test persistence unit. It stores twelve
 * orders for one customer and registers two user-facing field names under the alias o. It then
 * turns two QueryConditions and one QueryOrder into the where and order clauses of an SQLSubquery
 * and prints the SQL. Finally it runs the query for one page and prints it. Everything happens in
 * one transaction that is rolled back at the end.
 */
package com.hd123.rumba.commons.jpa;

import com.hd123.rumba.commons.biz.query.Cop;
import com.hd123.rumba.commons.biz.query.QueryCondition;
import com.hd123.rumba.commons.biz.query.QueryOrder;
import com.hd123.rumba.commons.biz.query.QueryOrderDirection;
import com.hd123.rumba.commons.biz.query.QueryResult;
import com.hd123.rumba.commons.jpa.entity.PCustomer;
import com.hd123.rumba.commons.jpa.entity.POperateInfo;
import com.hd123.rumba.commons.jpa.entity.POperator;
import com.hd123.rumba.commons.jpa.entity.POrder;
import com.hd123.rumba.commons.jpa.query.biz.QueryConditionProcessorDispatcher;
import com.hd123.rumba.commons.jpa.query.biz.QueryConditionsProcessor;
import com.hd123.rumba.commons.jpa.query.biz.QueryOrdersProcessor;
import com.hd123.rumba.commons.jpa.query.executor.JpaQueryExecutor;
import com.hd123.rumba.commons.jpa.query.sql.SQLSubquery;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * The README's example: stores a few orders, builds a query from a user's conditions and sort
 * order, and prints one page of it.
 */
public class Example {

  public static void main(String[] args) {
    EntityManagerFactory emf = Persistence.createEntityManagerFactory("backend-test");
    EntityManager em = emf.createEntityManager();
    em.getTransaction().begin();
    PCustomer customer = new PCustomer("Alice");
    em.persist(customer);
    for (int i = 1; i <= 12; i++) {
      // Order i gets code "S" + i, amount i * 100 and state values()[i % 4]; for example, order 5
      // is S5 with amount 500 and values()[1].
      POrder order = new POrder("S" + i, i * 100, POrder.State.values()[i % 4], customer);
      // Each order gets the same operator but its own new Date, which POperateInfo clones.
      order.setCreateInfo(new POperateInfo(new Date(), new POperator("demo", "u1", "User One")));
      em.persist(order);
    }

    // The fields a user may filter on, and the conditions and order the user chose.
    QueryConditionProcessorDispatcher fields = new QueryConditionProcessorDispatcher();
    fields.addField("amount", "o", "amount", Integer.class);
    fields.addField("state", "o", "state", POrder.State.class);
    SQLSubquery query = new SQLSubquery();
    query.addSelect("o");
    query.addFrom("POrder", "o");
    // With amounts 100 to 1200, the first condition alone admits S3 to S12.
    query.setWhere(new QueryConditionsProcessor(fields).process(Arrays.asList(
        new QueryCondition("amount", Cop.GREATER_OR_EQUALS, 300),
        new QueryCondition("state", Cop.LESS_OR_EQUALS, POrder.State.audited))));
    // The map's single entry pairs the order field name with the name passed on; "o" is the alias
    // used in the from clause.
    query.setOrderClause(new QueryOrdersProcessor(Collections.singletonMap("amount", "amount"))
        .process(Arrays.asList(new QueryOrder("amount", QueryOrderDirection.desc)), "o"));
    // Prints the built SQL before it is executed.
    System.out.println(query.toSQL());

    QueryResult<POrder> page = new JpaQueryExecutor(em, query).query(1, 3, POrder.class);
    // Adds 1 because QueryResult pages count from zero.
    System.out.println(String.format("page %d of %d, %d orders:", page.getPage() + 1,
        page.getPageCount(), page.getRecordCount()));
    for (POrder order : page.getRecords())
      System.out.println(String.format("  %s %d %s", order.getCode(), order.getAmount(),
          order.getState()));

    // Rolling back discards the customer and the orders, so nothing from this run is kept.
    em.getTransaction().rollback();
    em.close();
    emf.close();
  }
}

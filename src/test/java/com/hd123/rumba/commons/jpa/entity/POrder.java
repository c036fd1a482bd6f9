/*
 * A PStandardEntity subclass stored in test_order, with a code, an amount, a state kept by name
 * and a many-to-one customer. The tests persist it, copy it and generate DDL from it, and its
 * inject override carries these four fields after the inherited state.
 */
package com.hd123.rumba.commons.jpa.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** A standard entity of the tests: a code, an amount, a state and a customer. */
@Entity
@Table(name = "test_order")
public class POrder extends PStandardEntity {
  private static final long serialVersionUID = 1L;

  public enum State {
    draft, submitted, audited, closed
  }

  private String code;
  private int amount;
  /**
   * The no-argument constructor leaves an order in draft, while the full constructor replaces this
   * with whatever it is given, null included.
   */
  private State state = State.draft;
  private PCustomer customer;

  public POrder() {
  }

  public POrder(String code, int amount, State state, PCustomer customer) {
    this.code = code;
    this.amount = amount;
    this.state = state;
    this.customer = customer;
  }

  @Column(name = "code", length = 32)
  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  @Column(name = "amount")
  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  /**
   * The constant's name is stored rather than its position, so reordering the constants keeps
   * stored rows readable but renaming one does not.
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "state", length = 16)
  public State getState() {
    return state;
  }

  public void setState(State state) {
    this.state = state;
  }

  @ManyToOne
  public PCustomer getCustomer() {
    return customer;
  }

  public void setCustomer(PCustomer customer) {
    this.customer = customer;
  }

  /**
   * The inherited state is copied first, and the fields only when the source is an order; customer
   * is assigned by reference, so both orders share one PCustomer.
   */
  @Override
  public void inject(Object source) {
    super.inject(source);
    if (source instanceof POrder) {
      POrder order = (POrder) source;
      code = order.code;
      amount = order.amount;
      state = order.state;
      customer = order.customer;
    }
  }
}

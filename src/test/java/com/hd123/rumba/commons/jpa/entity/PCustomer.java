/*
 * A JPA entity stored in test_customer that adds one name column of up to 64 characters to what
 * PEntity maps; POrder links to it as its customer.
 */
package com.hd123.rumba.commons.jpa.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/** A customer of the test orders. */
@Entity
@Table(name = "test_customer")
public class PCustomer extends PEntity {
  private static final long serialVersionUID = 1L;

  private String name;

  public PCustomer() {
  }

  public PCustomer(String name) {
    this.name = name;
  }

  @Column(name = "name", length = 64)
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}

/*
 * Unchecked exception for an order field name that has no SQL mapping; its message is a localized
 * template with the field name filled in.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.i18n.DefaultStringValue;
import com.hd123.rumba.commons.i18n.Resources;

import java.text.MessageFormat;

/**
 * 未知排序字段异常。
 * 
 * 
 */
public class UnknownOrderFieldException extends RuntimeException {
  private static final long serialVersionUID = -6659552387916123083L;

  public static interface R {
    R R = Resources.create(R.class);

    @DefaultStringValue("未知排序字段“{0}”。")
    String unknowOrderField();
  }

  /**
   * The unmapped field name as given, available without parsing the message.
   */
  private String orderField;

  public UnknownOrderFieldException(String orderField) {
    super(MessageFormat.format(R.R.unknowOrderField(), orderField));

    this.orderField = orderField;
  }

  public String getOrderField() {
    return orderField;
  }

}

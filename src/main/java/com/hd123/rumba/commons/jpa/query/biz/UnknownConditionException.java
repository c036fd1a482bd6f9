/*
 * Unchecked exception reporting a query condition operation that no processor could handle; its
 * message is a localized template with the operation filled in.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.i18n.DefaultStringValue;
import com.hd123.rumba.commons.i18n.Resources;

import java.text.MessageFormat;

/**
 * 未知的查询条件运算。
 * 
 * 
 */
public class UnknownConditionException extends RuntimeException {
  private static final long serialVersionUID = 1597057705805580694L;

  public static interface R {
    R R = Resources.create(R.class);

    @DefaultStringValue("无法识别的查询条件运算“{0}”。")
    String unknownConditionOperation();
  }

  /**
   * The raw operation, kept so callers can read it without parsing the message.
   */
  private String operation;

  public UnknownConditionException(String operation) {
    super(MessageFormat.format(R.R.unknownConditionOperation(), operation));

    this.operation = operation;
  }

  public String getOperation() {
    return operation;
  }

}

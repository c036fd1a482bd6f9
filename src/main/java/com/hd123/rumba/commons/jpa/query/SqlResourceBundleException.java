package com.hd123.rumba.commons.jpa.query;

/**
 * SQL存储资源库异常。
 * 
 * @see SqlResourceBundle
 */
public class SqlResourceBundleException extends RuntimeException {
  private static final long serialVersionUID = 5445245567406509965L;

  /**
   * Unchecked, so get and keySet callers need no throws clause. It wraps the IOException raised
   * while finding or loading the resource.
   */
  public SqlResourceBundleException(Throwable t) {
    super(t);
  }
}

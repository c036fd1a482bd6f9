/*
 * Static checks that throw IllegalArgumentException or UnsupportedOperationException with
 * localized messages. The null-argument text comes from ExceptionUtil, the other two from the
 * nested R proxy.
 */
package com.hd123.rumba.commons.lang;

import com.hd123.rumba.commons.i18n.DefaultStringValue;
import com.hd123.rumba.commons.i18n.Resources;

import java.text.MessageFormat;

/**
 * 断言类。
 */
public class Assert {

  /**
   * 断言参数不为null。
   * 
   * @throws IllegalArgumentException
   *           参数为null。
   */
  public static void assertArgumentNotNull(Object argument, String argumentName)
      throws IllegalArgumentException {
    if (argument == null)
      throw ExceptionUtil.nullArgument(argumentName);
  }

  /**
   * 断言属性不为null。
   * 
   * @throws IllegalArgumentException
   *           属性为null。
   */
  public static void assertAttributeNotNull(Object attribute, String attributeName)
      throws IllegalArgumentException {
    if (attribute == null)
      throw new IllegalArgumentException(MessageFormat.format(R.R.nullAttribute(), attributeName));
  }

  /**
   * 断言不支持的操作，总是抛出异常。
   * 
   * @throws UnsupportedOperationException
   */
  public static void unsupportedOperation(String operation) throws UnsupportedOperationException {
    // Throws on every call and never returns normally.
    throw new UnsupportedOperationException(
        MessageFormat.format(R.R.unsupportedOperation(), operation));
  }

  public static interface R {
    /**
     * Created once, when R is first used; each method's name is its bundle key, with the
     * annotation text as the fallback.
     */
    R R = Resources.create(R.class);

    @DefaultStringValue("属性“{0}”不能为null。")
    String nullAttribute();

    @DefaultStringValue("不支持的操作“{0}”。")
    String unsupportedOperation();
  }
}

/*
 * Factory methods that return exceptions with messages formatted from the nested R resource proxy,
 * leaving the throw to the caller.
 */
package com.hd123.rumba.commons.lang;

import com.hd123.rumba.commons.i18n.DefaultStringValue;
import com.hd123.rumba.commons.i18n.Resources;

import java.text.MessageFormat;

/**
 * 异常工具。
 * <p>
 * 这些方法只创建异常，由调用者抛出，如：<code>throw ExceptionUtil.nullArgument("em");</code>
 */
public class ExceptionUtil {

  /** 创建“参数不能为null”的异常。 */
  public static IllegalArgumentException nullArgument(String argumentName) {
    // The argument name fills {0}: with the default text, nullArgument("em") reads 参数“em”不能为null。
    return new IllegalArgumentException(MessageFormat.format(R.R.nullArgument(), argumentName));
  }

  /** 创建“方法不应被调用”的异常。 */
  public static UnsupportedOperationException neverCallMe(String methodName) {
    return new UnsupportedOperationException(MessageFormat.format(R.R.neverCallMe(), methodName));
  }

  public static interface R {
    /**
     * Created once, when R is first used; texts come from the bundle named after R or from the
     * annotations.
     */
    R R = Resources.create(R.class);

    @DefaultStringValue("参数“{0}”不能为null。")
    String nullArgument();

    @DefaultStringValue("方法“{0}”不应被调用。")
    String neverCallMe();
  }
}

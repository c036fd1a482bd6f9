/*
 * Null-tolerant emptiness checks; isNullOrBlank trims first, so "  " counts as blank but not as
 * empty.
 */
package com.hd123.rumba.commons.lang;

/**
 * 字符串工具。
 */
public class StringUtil {

  /** 判断字符串是否为null或空字符串。 */
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /** 判断字符串是否为null或只含空白字符。 */
  public static boolean isNullOrBlank(String s) {
    return s == null || s.trim().isEmpty();
  }
}

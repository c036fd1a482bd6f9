/*
 * RUNTIME retention lets the Resources proxy read value() through getAnnotation when the bundle
 * lacks the method's key.
 */
package com.hd123.rumba.commons.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资源接口方法的缺省文本，当资源文件中没有对应的文本时使用。
 * 
 * @see Resources
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefaultStringValue {
  String value();
}

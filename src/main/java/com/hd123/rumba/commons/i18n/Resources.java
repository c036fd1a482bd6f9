/*
 * Creates a dynamic proxy for a resource interface. The bundle is looked up once, at creation.
 * Each later call uses the method name as the key and falls back first to the DefaultStringValue
 * annotation, then to the method name itself.
 */
package com.hd123.rumba.commons.i18n;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 文本资源。
 * <p>
 * 由资源接口创建其实例：接口的每个方法返回与方法同名的文本，取自与接口同名的资源文件（如
 * <code>com/a/R.properties</code>）；资源文件中没有时，取方法上 {@link DefaultStringValue} 的值。
 */
public class Resources {

  /**
   * 创建资源接口的实例。
   * 
   * @param resourceInterface
   *          资源接口，其方法均无参数并返回字符串。
   */
  @SuppressWarnings("unchecked")
  public static <T> T create(Class<T> resourceInterface) {
    ResourceBundle bundle;
    try {
      // Uses the default locale and the interface's own class loader; a missing bundle is not an
      // error and only sends every method down the fallback path.
      bundle = ResourceBundle.getBundle(resourceInterface.getName(), Locale.getDefault(),
          resourceInterface.getClassLoader());
    } catch (MissingResourceException e) {
      bundle = null;
    }
    // bundle is assigned in two branches, so it is not effectively final; this final copy lets the
    // anonymous handler capture it.
    final ResourceBundle found = bundle;
    InvocationHandler handler = new InvocationHandler() {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods such as toString and hashCode run on the handler itself instead of the
        // lookup, so they do not return key strings.
        if (method.getDeclaringClass() == Object.class)
          return method.invoke(this, args);
        String key = method.getName();
        if (found != null && found.containsKey(key))
          return found.getString(key);
        DefaultStringValue defaultValue = method.getAnnotation(DefaultStringValue.class);
        // Example: a method nullArgument with no bundle entry and no annotation returns
        // "nullArgument".
        return defaultValue == null ? key : defaultValue.value();
      }
    };
    return (T) Proxy.newProxyInstance(resourceInterface.getClassLoader(),
        new Class<?>[] { resourceInterface }, handler);
  }
}

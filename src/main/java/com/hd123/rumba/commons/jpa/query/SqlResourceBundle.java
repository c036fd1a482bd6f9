/*
 * Serves SQL text stored as properties on the classpath, picking a dialect-specific file when the
 * context names a dialect. Every getBundle overload ends in the four-argument one, which
 * normalizes the base name into a classpath path and stores the context and class loader, possibly
 * null. The context, the class loader and the properties are resolved lazily on the first get or
 * keySet and then kept, so a later change to the default context's dialect does not reload a
 * bundle that has already loaded.
 */
package com.hd123.rumba.commons.jpa.query;

import com.hd123.rumba.commons.lang.Assert;
import com.hd123.rumba.commons.lang.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * 支持将资源文件作为SQL存储库。
 * 
 * @see SqlContext
 */
public class SqlResourceBundle {

  /**
   * SQL资源文件的扩展名。
   */
  public static final String RESOURCE_SUFFIX = ".sql.properties";

  /**
   * 返回指定SQL存储库。
   */
  public static SqlResourceBundle getBundle(String baseName) throws IllegalArgumentException {
    // With every other argument null, the default context and this class's loader are used when
    // the file is first read.
    return getBundle((Class<?>) null, baseName, (SqlContext) null, (ClassLoader) null);
  }

  /**
   * 返回指定SQL存储库。
   */
  public static SqlResourceBundle getBundle(Class<?> baseClass, String baseName)
      throws IllegalArgumentException {
    // A base class supplies both the package the name is resolved against and the loader that
    // searches for it.
    ClassLoader classLoader = (baseClass == null) ? null : baseClass.getClassLoader();
    return getBundle(baseClass, baseName, (SqlContext) null, classLoader);
  }

  /**
   * 返回指定SQL存储库。
   */
  public static SqlResourceBundle getBundle(Class<?> baseClass, String baseName, SqlContext context)
      throws IllegalArgumentException {
    ClassLoader classLoader = (baseClass == null) ? null : baseClass.getClassLoader();
    return getBundle(baseClass, baseName, context, classLoader);
  }

  /**
   * 返回指定SQL存储库。
   */
  public static SqlResourceBundle getBundle(String baseName, ClassLoader classLoader)
      throws IllegalArgumentException {
    return getBundle((Class<?>) null, baseName, (SqlContext) null, classLoader);
  }

  /**
   * 返回指定SQL存储库。
   */
  public static SqlResourceBundle getBundle(String baseName, SqlContext context,
      ClassLoader classLoader) throws IllegalArgumentException {
    return getBundle((Class<?>) null, baseName, context, classLoader);
  }

  /**
   * 返回指定SQL存储库。
   * 
   * @param baseClass
   *          基础类，若非空，则baseName为基础类的相对资源路径名；
   * @param baseName
   *          SQL存储库的基础名。在运行时，根据上下文可实例化为具体的SQL存储库；
   * @param context
   *          SQL存储库的运行上下文。若未指定，则为缺省运行上下文{@link SqlContext#getDefault()}；
   * @param classLoader
   *          类加载器。
   * @exception IllegalArgumentException
   *              baseName未指定。
   */
  public static SqlResourceBundle getBundle(Class<?> baseClass, String baseName,
      SqlContext context, ClassLoader classLoader) throws IllegalArgumentException {
    // A new bundle is built on every call; nothing is cached across calls, so each bundle reads
    // its file on its own first access.
    SqlResourceBundle instance = new SqlResourceBundle();
    instance.setBaseName(baseClass, baseName);
    instance.context = context;
    instance.classLoader = classLoader;
    return instance;
  }

  private String baseName;
  private SqlContext context;
  private ClassLoader classLoader;
  /**
   * Null until getProperties loads the file.
   */
  private Properties properties;

  protected SqlResourceBundle() {
  }

  /**
   * 返回所有SQL存储的编码名集合。
   * 
   * @exception SqlResourceBundleException
   *              SQL存储库异常。
   */
  public Set<String> keySet() throws SqlResourceBundleException {
    // Copies the keys into a new set, so changing the result does not change the cached
    // properties.
    Set<String> set = new HashSet<String>();
    for (Object key : getProperties().keySet()) {
      set.add(key.toString());
    }
    return set;
  }

  /**
   * 返回SQL存储。
   * 
   * @param key
   *          SQL存储的编码名。
   * @exception SqlResourceBundleException
   *              SQL存储异常。
   */
  public String get(String key) throws SqlResourceBundleException {
    // Returns null when no entry has this key.
    return getProperties().getProperty(key);
  }

  private void setBaseName(Class<?> baseClass, String baseName) throws IllegalArgumentException {
    Assert.assertArgumentNotNull(baseName, "baseName");
    this.baseName = baseName.trim();
    // Example: baseName "query/foo" or "/query/foo" becomes "query/foo", since a ClassLoader
    // finds no name that starts with '/'. With a baseClass in package com.a, it becomes
    // "com/a/query/foo".
    if (this.baseName.charAt(0) != '/') {
      // Adding the slash first lets both branches below work from one form, whether or not the
      // caller wrote one.
      this.baseName = '/' + this.baseName;
    }
    if (baseClass != null) {
      this.baseName = baseClass.getPackage().getName().replace('.', '/') + this.baseName;
    } else {
      this.baseName = this.baseName.substring(1);
    }
  }

  /**
   * Binds the default context on first use and keeps it, so this bundle keeps that same object
   * afterward.
   */
  private SqlContext getContext() {
    if (this.context == null) {
      this.context = SqlContext.getDefault();
    }
    return this.context;
  }

  private ClassLoader getClassLoader() {
    if (classLoader == null) {
      // Falls back to the loader of this object's class.
      classLoader = getClass().getClassLoader();
    }
    return classLoader;
  }

  /**
   * Loaded once and then cached. The dialect file is tried first, e.g.
   * "com/a/query/foo_oracle.sql.properties", then "com/a/query/foo.sql.properties". If neither
   * exists, SqlResourceBundleException is thrown and the lookup runs again on the next call.
   */
  private Properties getProperties() throws SqlResourceBundleException {
    if (properties == null) {
      String dialect = getContext().getDialect();
      InputStream is = null;
      // A null or empty dialect skips the dialect-specific file and goes straight to the generic
      // one.
      if (!StringUtil.isNullOrEmpty(dialect)) {
        String fullName = baseName + '_' + getContext().getDialect() + RESOURCE_SUFFIX;
        is = getClassLoader().getResourceAsStream(fullName);
      }
      if (is == null) {
        String fullName = baseName + RESOURCE_SUFFIX;
        is = getClassLoader().getResourceAsStream(fullName);
      }
      if (is != null) {
        properties = new Properties();
        try {
          properties.load(is);
        } catch (IOException e) {
          throw new SqlResourceBundleException(e);
        } finally {
          try {
            is.close();
          } catch (IOException e) {
          }
        }
      } else
        throw new SqlResourceBundleException(new FileNotFoundException(baseName + RESOURCE_SUFFIX));
    }
    return properties;
  }

}

/*
 * Maps keyword keys (the KW_ constants) to one SQL dialect's keyword text, read from a properties
 * resource named after the dialect. getInstance creates at most one instance per dialect string
 * and caches it, and the clause classes look up the keywords they render through getKeyword. A
 * missing resource, or a missing or empty key, is reported as UnsupportedOperationException.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * SQL关键字
 * <p>
 * 定义构造各种SQL语句片段时涉及到的SQL关键字。 这些关键字与具体的SQL方言相关联。不同的SQL方言，关键字略有不同。<br/>
 * 本类目前只提供HQL的SQL关键字。<br/>
 * 
 */
public class SQLKeywords {
  private SQLKeywords(String dialect) throws UnsupportedOperationException {
    this.dialect = dialect;
    // Example: dialect hql gives the name SQLKeywords_hql.properties. Because that name has no
    // leading slash, Class.getResourceAsStream looks it up relative to this class's package.
    String resourceName = RESOURCE_PREFIX;
    if (dialect == null)
      resourceName += DIALECT_DEFAULT;
    else
      resourceName += dialect;
    resourceName += RESOURCE_SUFFIX;

    InputStream in = SQLKeywords.class.getResourceAsStream(resourceName);
    // A missing resource is reported with the same exception type as an unknown keyword, so one
    // catch covers an unsupported dialect.
    if (in == null)
      throw new UnsupportedOperationException(MessageFormat.format(R.R.resourceNotExists(),
          resourceName));

    properties = new Properties();
    try {
      properties.load(in);
    } catch (IOException e) {
      throw new UnsupportedOperationException(MessageFormat.format(R.R.failToLoadResource(),
          resourceName));
    } finally {
      // Close failures are ignored. By this point the properties have either loaded or their load
      // error is already being thrown.
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }

  private static final String RESOURCE_PREFIX = "SQLKeywords_";
  private static final String RESOURCE_SUFFIX = ".properties";
  public static final String DIALECT_HQL = "hql";
  public static final String DIALECT_DEFAULT = "hql";

  /**
   * A plain HashMap, read and written only inside the synchronized getInstance.
   */
  private static final Map<String, SQLKeywords> instanceMap = new HashMap<String, SQLKeywords>();

  /**
   * 获得 SQLKeywords 实例。
   * <p>
   * 如果指定的参数异常，则 SQLKeywords 的方法会抛出 UnsupportedOperationException。<br/>
   * 
   * @param dialect
   *          SQL方言（请参考本类的公共静态成员常量）。
   * @return 关联SQL方言的SQLKeywords对象。
   * @throws UnsupportedOperationException
   *           当指定的SQL方言的配置文件不存在时。
   */
  public static synchronized SQLKeywords getInstance(String dialect)
      throws UnsupportedOperationException {
    // Null is mapped to the default before lookup, so null and hql share one cached instance.
    dialect = dialect == null ? DIALECT_DEFAULT : dialect;
    SQLKeywords instance = instanceMap.get(dialect);
    if (instance == null) {
      // If the constructor throws, nothing is cached, and a later call for the same dialect tries
      // to load the resource again.
      instance = new SQLKeywords(dialect);
      instanceMap.put(dialect, instance);
    }

    return instance;
  }

  private String dialect;
  private Properties properties;

  /** 获得SQL方言。 */
  public String getDialect() {
    return this.dialect;
  }

  /*
   * SQL关键字表达式
   */
  public static final String KW_SELECT = "select";
  public static final String KW_DISTINCT = "distinct";
  public static final String KW_SELECT_SEPARATOR = "select.separator";

  public static final String KW_FROM = "from";
  public static final String KW_CROSS_JOIN = "crossJoin";
  public static final String KW_INNER_JOIN = "innerJoin";
  public static final String KW_LEFT_JOIN = "leftJoin";
  public static final String KW_RIGHT_JOIN = "rightJoin";
  public static final String KW_FULL_JOIN = "fullJoin";
  public static final String KW_FETCH = "fetch";
  public static final String KW_AS_ALIAS = "asAlias";
  public static final String KW_JOIN_ON = "joinOn";

  public static final String KW_WHERE = "where";

  public static final String KW_GROUP = "group";
  public static final String KW_GROUP_SEPARATOR = "group.separator";
  public static final String KW_HAVING = "having";
  public static final String KW_ORDER = "order";
  public static final String KW_ORDER_ASC = "order.asc";
  public static final String KW_ORDER_DESC = "order.desc";
  public static final String KW_ORDER_SEPARATOR = "order.separator";

  public static final String KW_AND = "and";
  public static final String KW_OR = "or";
  public static final String KW_NOT = "not";

  public static final String KW_LEFT_BRACKET = "leftBracket";
  public static final String KW_RIGHT_BRACKET = "rightBracket";

  public static final String KW_WILDCARD = "wildcard";

  public static final String KW_IN = "in";
  public static final String KW_IN_SEPERATOR = "in.seperator";

  public static final String KW_COUNT_STAR = "countStar";

  public static final String KW_AGGREGATES = "aggregates";

  /**
   * 获得SQL关键字。
   * 
   * @param key
   *          SQL关键字表达式。详情请参考本类的公共静态成员常量。
   * @return SQL关键字。
   * @throws UnsupportedOperationException
   *           如果参数异常，则抛出此异常。
   */
  public String getKeyword(String key) throws UnsupportedOperationException {
    String keyword = properties.getProperty(key);
    // An empty value counts as missing, so a properties file cannot map a key to an empty keyword.
    if (StringUtil.isNullOrEmpty(keyword))
      throw new UnsupportedOperationException(MessageFormat.format(R.R.unknownKeyword(), key));
    return keyword;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Equality and hash use only the dialect; the loaded properties are not compared.
    result = prime * result + ((dialect == null) ? 0 : dialect.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    SQLKeywords other = (SQLKeywords) obj;
    if (dialect == null) {
      if (other.dialect != null)
        return false;
    } else if (!dialect.equals(other.dialect))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ": " + dialect;
  }
}

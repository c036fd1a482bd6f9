/*
 * Holds the DBMS dialect string that SqlResourceBundle uses to pick a dialect-specific resource
 * file. The public constants are fixed instances whose setDialect throws, while getDefault lazily
 * creates one shared, changeable instance whose dialect starts as null. Every dialect is stored
 * trimmed and lower-cased, so " Oracle " and "oracle" name the same dialect.
 */
package com.hd123.rumba.commons.jpa.query;

/**
 * {@link SqlResourceBundle}的运行上下文。
 * <ul>
 * <li>通过{@link #getDefault()}获取默认的context；</li>
 * <li>通过{@link #ANSI}获取运行于标准SQL的context；</li>
 * <li>通过{@link #ORACLE}获取运行于Oracle的context；</li>
 * <li>通过{@link #MYSQL}获取运行于MySQL的context；</li>
 * <li>通过{@link #MSSQL}获取运行于SQL Server的context；</li>
 * <li>通过{@link #DERBY}获取运行于Derby/JavaDB的context；</li>
 * <li>通过{@link #SqlContext(String)}获取运行于特定DBMS的context；</li>
 * </ul>
 * 
 * @see SqlResourceBundle
 */
public class SqlContext {

  public static final String DIALECT_ANSI = "ansi";
  public static final String DIALECT_ORACLE = "oracle";
  public static final String DIALECT_MYSQL = "mysql";
  public static final String DIALECT_MSSQL = "mssql";
  public static final String DIALECT_DERBY = "derby";

  /** 标准SQL上下文 */
  public static final SqlContext ANSI = new UnmodifiedSqlContext(DIALECT_ANSI);
  /** Oracle上下文 */
  public static final SqlContext ORACLE = new UnmodifiedSqlContext(DIALECT_ORACLE);
  /** MySQL上下文 */
  public static final SqlContext MYSQL = new UnmodifiedSqlContext(DIALECT_MYSQL);
  /** SQL Server上下文 */
  public static final SqlContext MSSQL = new UnmodifiedSqlContext(DIALECT_MSSQL);
  /** Derby/JavaDB上下文 */
  public static final SqlContext DERBY = new UnmodifiedSqlContext(DIALECT_DERBY);

  /**
   * Created on the first getDefault call and then shared, so setting its dialect affects every
   * bundle that uses the default context.
   */
  private static SqlContext default_ = null;

  /**
   * Synchronized so that concurrent first calls cannot create two different default instances.
   */
  public static synchronized SqlContext getDefault() {
    if (default_ == null) {
      default_ = new SqlContext();
    }
    return default_;
  }

  /**
   * 默认的上下文默认上下文。
   */
  protected SqlContext() {
  }

  /**
   * 指定DBMS标识。
   * 
   * @param dialect
   *          DBMS标识，参见本类的DIALECT_*常量；若未指定，则为默认的DBMS标识。
   */
  public SqlContext(String dialect) {
    setDialect(dialect);
  }

  private String dialect;

  /**
   * 返回DBMS标识。 参见本类的DIALECT_*常量。
   */
  public String getDialect() {
    return dialect;
  }

  /**
   * 设置DBMS标识。
   * 
   * @param dialect
   *          DBMS标识，参见本类的DIALECT_*常量；若未指定，则为默认的DBMS标识。
   * @exception UnsupportedOperationException
   *              不支持操作。
   */
  public void setDialect(String dialect) throws UnsupportedOperationException {
    // Example: " MySQL " is stored as "mysql"; null stays null, which SqlResourceBundle treats as
    // no dialect.
    this.dialect = dialect == null ? null : dialect.trim().toLowerCase();
  }

  /**
   * 不可修改运行上下文
   */
  private static class UnmodifiedSqlContext extends SqlContext {

    public UnmodifiedSqlContext(String dialect) {
      // super.setDialect skips the throwing override, and the implicit super() runs the
      // no-argument constructor, which calls no setter.
      super.setDialect(dialect);
    }

    /**
     * Rejects every change after construction, so the shared constants cannot be altered.
     */
    public void setDialect(String dialect) throws UnsupportedOperationException {
      throw new UnsupportedOperationException();
    }

  }

}

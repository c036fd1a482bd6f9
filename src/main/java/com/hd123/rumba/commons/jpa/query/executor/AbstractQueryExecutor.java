/*
 * Shared base for executors that wrap a SimpleQueryExecutor. It holds the underlying executor and
 * the HasSQL statement. prepareExecutor copies the statement text, plus a parameter set freshly
 * pulled from the statement, into that executor. start() and finish() time a run for debug
 * logging. Subclasses call setExecutor first, usually from a constructor, then prepare or
 * configure the executor, and bracket execution with start() and finish(). Both timing methods
 * share one timestamp field, so finish() always measures from the latest start().
 */
package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.jpa.query.sql.HasSQL;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;
import com.hd123.rumba.commons.lang.ExceptionUtil;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询执行器抽象类，所有其它执行器继承于它，处理简单查询、翻页查询以及列表选择类查询中的共有逻辑，比如与 SQL
 * 中的参数绑定以及性能监控
 * 
 */
public abstract class AbstractQueryExecutor implements QueryExecutor {

  private SimpleQueryExecutor executor;
  private HasSQL SQL;

  /** 日志记录类 */
  private Logger logger = null;
  /** 查询开始时间 */
  private long start = 0;

  public SimpleQueryExecutor getExecutor() {
    return executor;
  }

  /**
   * 设置底层执行器
   * 
   * @param executor
   * 
   *          <em>底层执行器</em>
   * @throws IllegalArgumentException
   *           如果底层执行器为空
   */
  protected void setExecutor(SimpleQueryExecutor executor)
      throws IllegalArgumentException {
    // Rejecting null here lets subclasses only assert that getExecutor() is non-null before they
    // use it.
    if (executor == null)
      throw ExceptionUtil.nullArgument("executor");
    this.executor = executor;
  }

  @Override
  public HasSQL getSQL() {
    return SQL;
  }

  @Override
  public void setSQL(HasSQL SQL) {
    this.SQL = SQL;
  }

  /**
   * 语句与参数绑定前的准备工作
   * <p>
   * 它们主要是底层执行器设置真正的 SQL 语句以及其对应的参数。
   * 
   * @param SQL
   *          <em>SQL 语句</em>
   * @throws IllegalArgumentException
   *           如果 SQL 语句为空
   */
  protected void prepareExecutor(HasSQL SQL) throws IllegalArgumentException {
    assert executor != null;

    if (SQL == null)
      throw ExceptionUtil.nullArgument("SQL");

    // A new SQLParameters is filled by the statement on every call, so the executor gets the
    // statement's current parameters and none left over from an earlier run.
    executor.setSql(SQL.toSQL());

    SQLParameters parameters = new SQLParameters();
    SQL.pullSQLParameters(parameters);
    executor.setParameters(parameters);
  }

  /**
   * 记录执行起始时间
   */
  protected void start() {
    start = System.currentTimeMillis();
  }

  /**
   * 输出查询运行时间在调试日志中。
   */
  protected void finish() {
    // The logger is created on first use with getClass(), so log entries carry the concrete
    // subclass name, not this base class.
    if (logger == null)
      logger = LoggerFactory.getLogger(getClass());
    // Elapsed milliseconds since the most recent start(); if start() was never called, the field
    // is still 0 and the logged value is the raw current time.
    logger.debug(MessageFormat.format(R.R.performanceOfExecute(),
        (System.currentTimeMillis() - start)));
  }

}

/*
 * Runs paged selects and bulk updates against a JPA entity manager, holding the SQL, an optional
 * count SQL, a counting strategy, a counting step and a lock mode as mutable state that the
 * constructors and setters fill in. Each query call builds a fresh JpaSimpleQueryExecutor and
 * hands it to either a heuristic or a precise paging selector. It passes along the SQL, the lock
 * mode, and whichever of the counting step or the count SQL that selector uses. An update instead
 * binds the SQL text and its pulled parameters straight onto a fresh simple executor and runs it
 * once. The SQL must be set before either call, or an IllegalStateException is thrown.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.biz.query.QueryResult;
import com.hd123.rumba.commons.jpa.query.sql.HasSQL;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;
import com.hd123.rumba.commons.lang.ExceptionUtil;

import java.text.MessageFormat;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

/**
 * 基于Jpa的查找、修改执行器
 */
public class JpaQueryExecutor extends AbstractQueryExecutor implements QuerySelector, QueryUpdater {

  /**
   * Used as the initial value of the strategy field, so an executor built with only an entity
   * manager counts precisely until setCountingStrategy is called.
   */
  public static final CountingStrategy DEFAULT_COUNTING_STRATEGY = CountingStrategy.precise;
  /**
   * Initial counting step; only the heuristic selector is given it, and it stays unchanged when a
   * constructor picks the precise strategy.
   */
  public static final int DEFAULT_COUNTING_STEP = 2;

  /**
   * 构造器
   * 
   * @param em
   *          实体管理器
   * @throws IllegalArgumentException
   *           参数为空
   */
  public JpaQueryExecutor(EntityManager em) throws IllegalArgumentException {
    // Only the entity manager is required here; the SQL must be supplied through setSQL before
    // query or update, which both check for it.
    if (em == null)
      throw ExceptionUtil.nullArgument("em");
    this.em = em;
  }

  /**
   * 构造器，使用精确计数策略
   * 
   * @param em
   *          实体管理器
   * @param sql
   *          SQL语句
   * @throws IllegalArgumentException
   *           参数为空
   */
  public JpaQueryExecutor(EntityManager em, HasSQL sql) throws IllegalArgumentException {
    if (em == null)
      throw ExceptionUtil.nullArgument("em");
    if (sql == null)
      throw ExceptionUtil.nullArgument("SQL");
    this.em = em;
    setSQL(sql);
    countingStrategy = CountingStrategy.precise;
  }

  /**
   * 构造器，指定计数语句
   * 
   * @param em
   *          实体管理器
   * @param sql
   *          SQL语句
   * @param countSQL
   *          计数SQL语句
   * @throws IllegalArgumentException
   *           参数为空
   */
  public JpaQueryExecutor(EntityManager em, HasSQL sql, HasSQL countSQL)
      throws IllegalArgumentException {
    if (em == null)
      throw ExceptionUtil.nullArgument("em");
    if (sql == null)
      throw ExceptionUtil.nullArgument("SQL");
    if (countSQL == null)
      throw ExceptionUtil.nullArgument("countSQL");
    this.em = em;
    setSQL(sql);
    // An explicit count SQL is passed to the precise selector, where it takes precedence over any
    // count statement the main SQL could derive itself.
    this.countSQL = countSQL;
    countingStrategy = CountingStrategy.precise;
  }

  /**
   * 构造器，指定计数策略
   * 
   * @param em
   *          实体管理器
   * @param sql
   *          SQL语句
   * @param countingStrategy
   *          计数策略
   * @throws IllegalArgumentException
   *           参数为空
   */
  public JpaQueryExecutor(EntityManager em, HasSQL sql, CountingStrategy countingStrategy)
      throws IllegalArgumentException {
    if (em == null)
      throw ExceptionUtil.nullArgument("em");
    if (sql == null)
      throw ExceptionUtil.nullArgument("SQL");
    if (countingStrategy == null)
      throw ExceptionUtil.nullArgument("countingStrategy");
    this.em = em;
    setSQL(sql);
    this.countingStrategy = countingStrategy;
  }

  /**
   * 构造器，使用启发式计数策略
   * 
   * @param em
   *          实体管理器
   * @param sql
   *          查询SQL语句
   * @param countingStep
   *          计数步数，负数被当作精确计数策略
   * @throws IllegalArgumentException
   *           参数为空
   */
  public JpaQueryExecutor(EntityManager em, HasSQL sql, int countingStep)
      throws IllegalArgumentException {
    if (em == null)
      throw ExceptionUtil.nullArgument("em");
    if (sql == null)
      throw ExceptionUtil.nullArgument("SQL");
    this.em = em;
    setSQL(sql);
    // A negative step selects precise counting and leaves the step at its default; zero or above
    // selects heuristic counting, so new JpaQueryExecutor(em, sql, 0) is heuristic with step 0.
    if (countingStep < 0)
      countingStrategy = CountingStrategy.precise;
    else {
      countingStrategy = CountingStrategy.heuristic;
      setCountingStep(countingStep);
    }
  }

  /**
   * Field initializers run before any constructor body, so these defaults are in place when the
   * constructors overwrite them, even though they are declared below the constructors.
   */
  private EntityManager em = null;
  private CountingStrategy countingStrategy = DEFAULT_COUNTING_STRATEGY;
  private HasSQL countSQL = null;
  private int countingStep = DEFAULT_COUNTING_STEP;
  /**
   * Null means no lock mode is set on the queries; update does not read this field.
   */
  private LockModeType lockMode;

  /** 实体管理器 */
  public EntityManager getEm() {
    return em;
  }

  /** 计数策略 */
  public CountingStrategy getCountingStrategy() {
    return countingStrategy;
  }

  /** 设置计数策略 */
  public void setCountingStrategy(CountingStrategy countingStrategy) {
    this.countingStrategy = countingStrategy;
  }

  /** 计数SQL语句 */
  public HasSQL getCountSQL() {
    return countSQL;
  }

  /** 设置计数SQL语句 */
  public void setCountSQL(HasSQL countSQL) {
    this.countSQL = countSQL;
  }

  /** 计数步数 */
  public int getCountingStep() {
    return countingStep;
  }

  /** 设置计数步数 */
  public void setCountingStep(int countingStep) {
    this.countingStep = countingStep;
  }

  @Override
  public LockModeType getLockMode() {
    return lockMode;
  }

  @Override
  public void setLockMode(LockModeType lockMode) {
    this.lockMode = lockMode;
  }

  @Override
  public int update() throws IllegalStateException, RuntimeException {
    assert em != null;
    if (getSQL() == null)
      throw new IllegalStateException(MessageFormat.format(R.R.lackRequiredAttribute(), "setSQL()"));

    // The executor gets the SQL text and a freshly pulled parameter set, so parameter values are
    // read from the HasSQL at the time update is called.
    SimpleQueryExecutor executor = buildExecutor(getSQL());

    start();
    int ret = executor.update();
    finish();

    return ret;
  }

  @Override
  public QueryResult<?> query(int page, int pageSize) throws IllegalStateException, RuntimeException {
    return query(page, pageSize, Object.class);
  }

  @Override
  public <T> QueryResult<T> query(int page, int pageSize, Class<T> recordType)
      throws IllegalStateException, RuntimeException {
    assert em != null;
    if (getSQL() == null)
      throw new IllegalStateException(MessageFormat.format(R.R.lackRequiredAttribute(), "setSQL()"));

    // A new executor per call, created without SQL or parameters; only the selector is given the
    // HasSQL.
    SimpleQueryExecutor executor = new JpaSimpleQueryExecutor(em);
    // Only an exact heuristic value takes this branch; precise, or a null set through
    // setCountingStrategy, both go to the precise selector.
    if (CountingStrategy.heuristic.equals(countingStrategy)) {
      HeuristicPagingSelector selector = new HeuristicPagingSelector(executor);
      selector.setSQL(getSQL());
      // The heuristic selector receives the counting step but not the count SQL.
      selector.setCountingStep(countingStep);
      selector.setLockMode(lockMode);
      return selector.query(page, pageSize, recordType);
    } else {
      PrecisePagingSelector selector = new PrecisePagingSelector(executor);
      selector.setSQL(getSQL());
      // May be null here; the precise selector then derives the count statement from the main SQL
      // or throws IllegalStateException.
      selector.setCountSQL(countSQL);
      selector.setLockMode(lockMode);
      return selector.query(page, pageSize, recordType);
    }
  }

  /**
   * Converts the HasSQL to its statement text and pulls its parameters into a new SQLParameters,
   * giving an executor that can run without further setup.
   */
  private SimpleQueryExecutor buildExecutor(HasSQL sql) {
    assert sql != null;
    assert em != null;

    SimpleQueryExecutor executor = new JpaSimpleQueryExecutor(em);

    executor.setSql(sql.toSQL());
    SQLParameters parameters = new SQLParameters();
    sql.pullSQLParameters(parameters);
    executor.setParameters(parameters);

    return executor;
  }
}

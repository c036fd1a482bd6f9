package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.biz.query.QueryResult;
import com.hd123.rumba.commons.jpa.query.sql.HasSQL;
import com.hd123.rumba.commons.lang.ExceptionUtil;

import java.text.MessageFormat;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

/**
 * 基于 JPA 的 IN 批量查询更新执行器。 <br>
 * 此类实现批量查询的分组功能，即根据用户指定的组大小 <code>groupSize</code> 将原始参数中的许多值进行分组，以构建出真正的参数列表。
 * <p>
 * 因为分组仅涉及参数的组合，所以最终执行不同的组之间是相互独立的。
 * </p>
 * <p>
 * 用户可以利用 {@linkplain #setBigInIndicator(int) } 或者
 * {@linkplain #setBigInIndicator(Object)}方法来指定哪个参数是需要分组的。前者通过参数的索引进行指定；后者通过参数索引或参数名进行指定。
 * </p>
 * <p>
 * 如果用户未指定目标参数，此类会检索所有的参数，并将值数量最多的参数视为目标参数。<br>
 * 可以传递两个模板语句，一个是计数查询的模板语句，另一个是实际查询的模板语句（主要是查询字段不同）。
 * </p>
 * 
 */
public class JpaBigInQueryExecutor extends BigInQueryExecutor implements
    QueryUpdater, QuerySelector {

  /**
   * 默认组大小
   */
  public static final int DEFAULT_GROUP_SIZE = 512;

  private EntityManager em;
  private HasSQL countSQL;
  private LockModeType lockMode;

  /**
   * 构造方法
   * 
   * @param em
   *          <em>实体管理器</em>。不能为空。
   * @throws IllegalArgumentException
   *           如果实体管理器为空
   */
  public JpaBigInQueryExecutor(EntityManager em)
      throws IllegalArgumentException {
    if (em == null)
      throw ExceptionUtil.nullArgument("em");
    this.em = em;
    // Every constructor applies the default group size of 512. setGroupSize can change it later.
    setGroupSize(DEFAULT_GROUP_SIZE);
  }

  /**
   * 构造方法
   * <p>
   * <em>注：</em> 如果使用此构造方法的话，翻页查询时的计数语句将从 <code>SQL</code> 中获取（参考
   * {@linkplain BigInPrecisePagingSelector}）。
   * </p>
   * 
   * @param em
   *          <em>实体管理器</em>。不能为空。
   * @param SQL
   *          <em>SQL 语句</em>。不能为空。
   * @throws IllegalArgumentException
   *           如果实体管理器为空或者 <code>SQL</code> 为空。
   */
  public JpaBigInQueryExecutor(EntityManager em, HasSQL SQL)
      throws IllegalArgumentException {
    if (em == null)
      throw ExceptionUtil.nullArgument("em");
    if (SQL == null)
      throw ExceptionUtil.nullArgument("SQL");
    this.em = em;
    setSQL(SQL);
    setGroupSize(DEFAULT_GROUP_SIZE);
  }

  /**
   * 构造方法
   * 
   * @param em
   *          <em>实体管理器</em>。不能为空。
   * @param SQL
   *          <em>SQL 语句</em>。不能为空。
   * @param countSQL
   *          <em>计数 SQL</em>。不能为空。
   * @throws IllegalArgumentException
   *           如果实体管理器为空、<code>SQL</code> 为空或者 <code>countSQL</code> 为空。
   */
  public JpaBigInQueryExecutor(EntityManager em, HasSQL SQL, HasSQL countSQL)
      throws IllegalArgumentException {
    if (em == null)
      throw ExceptionUtil.nullArgument("em");
    if (SQL == null)
      throw ExceptionUtil.nullArgument("SQL");
    if (countSQL == null)
      throw ExceptionUtil.nullArgument("countSQL");
    this.em = em;
    setSQL(SQL);
    this.countSQL = countSQL;
    setGroupSize(DEFAULT_GROUP_SIZE);
  }

  public EntityManager getEm() {
    return em;
  }

  public HasSQL getCountSQL() {
    return countSQL;
  }

  /**
   * 设置计数 SQL
   * <p>
   * 计数 SQL 用于翻页查询，它是为了获取本次查询的记录数。默认情况是参考 {@link BigInPrecisePagingSelector}
   * 的说明，通过特定的方式获取的。而此方法则是允许外部指定。
   * </p>
   * 
   * @param countSQL
   *          <em>获取计数语句</em>。它可以为空。
   */
  public void setCountSQL(HasSQL countSQL) {
    this.countSQL = countSQL;
  }

  @Override
  public LockModeType getLockMode() {
    return lockMode;
  }

  /**
   * 设置翻页查询的锁模式，比如 {@link LockModeType#PESSIMISTIC_READ} 与
   * {@link LockModeType#PESSIMISTIC_WRITE}。
   * <p>
   * <em>警告：</em> <code>em</code> 是否支持对应的锁模式对此没有检查。
   * </p>
   * 
   * @param lockMode
   *          <em>锁模式</em>
   */
  @Override
  public void setLockMode(LockModeType lockMode) {
    this.lockMode = lockMode;
  }

  @Override
  public QueryResult<?> query(int page, int pageSize)
      throws IllegalStateException, RuntimeException {
    return query(page, pageSize, Object.class);
  }

  @Override
  public <T> QueryResult<T> query(int page, int pageSize, Class<T> resultType)
      throws IllegalStateException, RuntimeException {
    assert em != null;

    if (getSQL() == null)
      throw new IllegalStateException(MessageFormat.format(
          R.R.lackRequiredAttribute(), "setSQL()"));

    // Each call builds a new executor and selector on the shared EntityManager. Settings changed
    // on this object therefore apply to the next call.
    JpaSimpleQueryExecutor executor = new JpaSimpleQueryExecutor(em);
    BigInPrecisePagingSelector selector = new BigInPrecisePagingSelector(
        executor);
    selector.setSQL(getSQL());
    // A null countSQL lets the selector derive the count statement from the main SQL. If that
    // fails, it throws IllegalStateException.
    selector.setCountSQL(countSQL);
    selector.setLockMode(lockMode);
    selector.setGroupSize(getGroupSize());
    // The indicator is passed as stored. The selector checks it against the actual parameters at
    // query time.
    selector.setBigInIndicator(getBigInIndicator());

    // Paging always uses precise counting, so every call runs one count query per group before the
    // page queries.
    return selector.query(page, pageSize, resultType);
  }

  @Override
  public int update() throws IllegalStateException, RuntimeException {
    assert em != null;

    if (getSQL() == null)
      throw new IllegalStateException(MessageFormat.format(
          R.R.lackRequiredAttribute(), "setSQL()"));

    JpaSimpleQueryExecutor executor = new JpaSimpleQueryExecutor(em);
    // Updates pass only the SQL, group size and indicator. No lock mode and no count statement are
    // involved.
    BigInUpdater updater = new BigInUpdater(executor);
    updater.setSQL(getSQL());
    updater.setGroupSize(getGroupSize());
    updater.setBigInIndicator(getBigInIndicator());

    return updater.update();
  }

}

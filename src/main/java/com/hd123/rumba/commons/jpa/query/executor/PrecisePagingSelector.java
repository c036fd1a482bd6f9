/*
 * Pages a query by first running a count statement, then fetching only the rows of the requested
 * page with first-result and max-results bounds. The count statement is resolved on every call,
 * either from an explicit count SQL or from what the main SQL can produce. Both statements run on
 * the same executor one after the other, each prepared just before use, and only the page select
 * is given the lock mode.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.biz.query.QueryResult;
import com.hd123.rumba.commons.jpa.query.sql.BoltSQL;
import com.hd123.rumba.commons.jpa.query.sql.HasCountSQL;
import com.hd123.rumba.commons.jpa.query.sql.HasCountSQLStatement;
import com.hd123.rumba.commons.jpa.query.sql.HasSQL;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;

import java.text.MessageFormat;
import java.util.List;

/**
 * 分页查找执行器<br/>
 * <br/>
 * 采用精确计数策略。<br/>
 * <br/>
 * 当执行分页查找时，会先执行一个计数SQL语句，以<b>获得总页数等值</b>。
 */
public class PrecisePagingSelector extends PagingSelector {

  /**
   * 构造器
   * 
   * @param executor
   *          查找执行器
   * @throws IllegalArgumentException
   *           参数为空
   */
  public PrecisePagingSelector(SimpleQueryExecutor executor) throws IllegalArgumentException {
    setExecutor(executor);
  }

  /**
   * Null by default; while null, the count statement is derived from the main SQL at each query.
   */
  private HasSQL countSQL = null;

  /**
   * 数量计算<br/>
   * <br/>
   * 作为分页查找的一部分必须提供数量语句。<br/>
   * 如果查询SQL没有实现{@link HasCountSQL HasCountSQL}或{@link HasCountSQLStatement
   * HasCountSQLStatement}接口，必须设置。
   */
  public HasSQL getCountSQL() {
    return countSQL;
  }

  public void setCountSQL(HasSQL countSQL) {
    this.countSQL = countSQL;
  }

  @Override
  public <T> QueryResult<T> query(int page, int pageSize, Class<T> recordType)
      throws IllegalStateException, RuntimeException {
    if (getSQL() == null)
      throw new IllegalStateException(MessageFormat.format(R.R.lackRequiredAttribute(), "setSQL()"));

    // A negative page is treated as the first; a page size of zero or less skips counting and
    // returns every row.
    page = page < 0 ? 0 : page;
    if (pageSize <= 0)
      return queryAll(recordType);
    else
      return queryPage(page, pageSize, recordType);
  }

  private int queryCount() throws IllegalStateException, RuntimeException {
    assert getExecutor() != null;
    assert getSQL() != null;

    // An explicit count SQL wins; otherwise the main SQL must be able to supply one.
    HasSQL countSql = ensureCountSQL();
    prepareExecutor(countSql);

    start();
    List<Long> list = getExecutor().query(Long.class);
    finish();

    // Only the first row of the count result is read, and its Long is narrowed to int.
    if (list.isEmpty())
      return 0;
    else
      return list.get(0).intValue();
  }

  private HasSQL ensureCountSQL() {
    if (countSQL != null)
      return countSQL;

    assert getSQL() != null;
    if (getSQL() instanceof HasCountSQL)
      return ((HasCountSQL) getSQL()).createCountSQL();
    else if (getSQL() instanceof HasCountSQLStatement) {
      // The count statement is wrapped in a BoltSQL that carries the main SQL's parameters, so
      // placeholders in the count statement are bound with the same values as the main query.
      BoltSQL ret = new BoltSQL();
      String statement = ((HasCountSQLStatement) getSQL()).toCountSQLStatement();
      ret.setStatement(statement);
      SQLParameters params = new SQLParameters();
      getSQL().pullSQLParameters(params);
      ret.setParameters(params);
      return ret;
    } else
      throw new IllegalStateException(MessageFormat.format(R.R.lackRequiredAttribute(), "setCountSQL()"));
  }

  private <T> QueryResult<T> queryPage(int page, int pageSize, Class<T> recordType)
      throws RuntimeException {
    assert getExecutor() != null;
    assert page >= 0;
    assert pageSize > 0;

    int results = queryCount();
    // Rounds up: 25 results with page size 10 give 2, then 3 because 2 * 10 < 25.
    int pageCount = results / pageSize;
    if (pageCount * pageSize < results)
      pageCount += 1;
    int realPage = page;
    // A page past the end falls back to the last page; with 0 results pageCount is 0, realPage
    // drops to -1 and is then raised back to 0.
    if (realPage >= pageCount)
      realPage = pageCount - 1;
    if (realPage < 0)
      realPage = 0;

    // Continuing the example, a requested page 5 falls back to page 2, so rows from index 20 are
    // requested with at most 10 returned, and 5 come back.
    int firstResult = realPage * pageSize;
    int maxResults = pageSize;

    prepareExecutor(getSQL());

    start();
    // The lock mode is set only before the page select, so the count query runs with whatever lock
    // mode the executor already had.
    getExecutor().setLockMode(getLockMode());
    List<T> list = getExecutor().query(firstResult, maxResults, recordType);
    finish();

    QueryResult<T> ret = new QueryResult<T>();
    ret.setPage(realPage);
    ret.setPageSize(pageSize);
    // More is always false here; the exact page count is reported instead.
    ret.setMore(false);
    ret.setRecordCount(results);
    ret.setPageCount(pageCount);
    ret.setRecords(list);
    return ret;
  }
}

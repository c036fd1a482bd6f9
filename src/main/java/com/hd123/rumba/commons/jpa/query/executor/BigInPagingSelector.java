/*
 * Adds a lock mode and an unpaged "fetch everything" path to the IN-batching executor, for use by
 * paging selectors. queryAll splits the batched parameter into groups through ensureIndicator and
 * groupParameters. It then runs the same statement once per group through the underlying executor
 * and concatenates the group results in order into a single-page QueryResult.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.biz.query.QueryResult;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.LockModeType;

/**
 * 批量查询翻页选择器。
 * 
 */
public abstract class BigInPagingSelector extends BigInQueryExecutor
    implements
      QuerySelector {

  /**
   * Passed to the underlying executor before each run; it stays null unless setLockMode is called.
   */
  private LockModeType lockMode;

  @Override
  public LockModeType getLockMode() {
    return lockMode;
  }

  @Override
  public void setLockMode(LockModeType lockMode) {
    this.lockMode = lockMode;
  }

  @Override
  public QueryResult<?> query(int page, int pageSize)
      throws IllegalStateException, RuntimeException {
    // Delegates with Object.class, so the records come back untyped.
    return query(page, pageSize, Object.class);
  }

  /**
   * 查询所有记录。此操作用于传入的页大小不大于零的情况，其效果再现了 {@link SimpleQueryExecutor} 的结果。
   * 
   * @param <T>
   *          <em>记录类型参数</em>
   * @param recordType
   *          <em>记录类型</em>
   * @return 所有记录包含在 <code>QueryResult</code> 中，唯一的一页。
   * @throws RuntimeException
   *           如果执行发生错误
   */
  protected <T> QueryResult<T> queryAll(Class<T> recordType)
      throws RuntimeException {
    assert getExecutor() != null;
    assert getSQL() != null;

    // 根据 IN 查询进行分组
    SQLParameters parameters = new SQLParameters();
    getSQL().pullSQLParameters(parameters);
    // If there is no indicator or groupSize is 0, this yields a single group holding the original
    // parameters, so the loop below runs exactly once.
    Object indicator = ensureIndicator(parameters);
    List<SQLParameters> groupedList = groupParameters(parameters,
        indicator);

    List<T> list = new ArrayList<T>();
    // The statement and lock mode are set once before the loop, because only the parameters differ
    // between groups.
    getExecutor().setSql(getSQL().toSQL());
    getExecutor().setLockMode(lockMode);

    start();
    // 执行全部查询
    for (SQLParameters grouped : groupedList) {
      getExecutor().setParameters(grouped);
      List<T> groupRecords = getExecutor().query(recordType);
      list.addAll(groupRecords);
    }
    finish();

    QueryResult<T> result = new QueryResult<T>();
    result.setPage(0);
    result.setPageSize(0);
    result.setMore(false);
    // A page and pageSize of 0 mark an unpaged result. recordCount is the merged list size, so
    // groups returning 3 and 2 rows give 5 records and 1 page; no rows give 0 pages.
    result.setPageCount(list.isEmpty() ? 0 : 1);
    result.setRecordCount(list.size());
    result.setRecords(list);

    return result;
  }

}

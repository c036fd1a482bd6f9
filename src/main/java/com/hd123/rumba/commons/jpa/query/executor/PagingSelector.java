/*
 * Gives paging selectors a shared lock mode and a fetch-everything path that runs the SQL on the
 * executor held by the base class and wraps the list as one unpaged result.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.biz.query.QueryResult;

import java.util.List;

import javax.persistence.LockModeType;

/**
 * 分页查找执行器
 */
public abstract class PagingSelector extends AbstractQueryExecutor implements QuerySelector {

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
  public QueryResult<?> query(int page, int pageSize) throws IllegalStateException, RuntimeException {
    return query(page, pageSize, Object.class);
  }

  /**
   * Reports page 0 and page size 0; the page count is 1 when any row came back and 0 when none
   * did, and the record count is the list size.
   */
  protected <T> QueryResult<T> queryAll(Class<T> recordType) throws RuntimeException {
    assert getExecutor() != null;

    prepareExecutor(getSQL());

    start();
    getExecutor().setLockMode(lockMode);
    List<T> list = getExecutor().query(recordType);
    finish();

    QueryResult<T> ret = new QueryResult<T>();
    ret.setPage(0);
    ret.setPageSize(0);
    ret.setMore(false);
    ret.setPageCount(list.isEmpty() ? 0 : 1);
    ret.setRecordCount(list.size());
    ret.setRecords(list);
    return ret;
  }
}

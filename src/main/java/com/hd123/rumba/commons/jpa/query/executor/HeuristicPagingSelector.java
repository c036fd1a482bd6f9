/*
 * Pages a query without a count statement: it fetches one window past the requested page and
 * infers the totals from how many rows come back. With countingStep n it asks for pageSize*(n+1)+1
 * rows, starting at the page's first row. A full window means more rows exist, while a short
 * window gives the exact total. An empty window on any page after the first is retried with
 * PrecisePagingSelector. A pageSize of zero or less goes to queryAll.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.biz.query.QueryResult;

import java.text.MessageFormat;
import java.util.List;

/**
 * 启发式方式选择器。此选择器按照起始页选择页大小乘以（步长加一）再加一条的记录，根据选择的记录数量来构造查询结果；
 * 如果非第一页选择不到记录，则改用精确翻页选择器重新查询。
 * 
 */
public class HeuristicPagingSelector extends PagingSelector {

  /**
   * 构造方法
   * 
   * @param executor
   *          <em>翻页底层选择器</em>。不支持 null 值。
   */
  public HeuristicPagingSelector(SimpleQueryExecutor executor)
      throws IllegalArgumentException {
    setExecutor(executor);
  }

  /**
   * Number of extra pages fetched beyond the requested one; negative values are stored as 0.
   */
  private int countingStep = 0;

  public int getCountingStep() {
    return countingStep;
  }

  public void setCountingStep(int countingStep) {
    this.countingStep = countingStep < 0 ? 0 : countingStep;
  }

  @Override
  public <T> QueryResult<T> query(int page, int pageSize, Class<T> resultType)
      throws IllegalStateException, RuntimeException {
    if (getSQL() == null)
      throw new IllegalStateException(MessageFormat.format(
          R.R.lackRequiredAttribute(), "setSQL()"));

    page = page < 0 ? 0 : page;

    if (pageSize <= 0)
      return queryAll(resultType);
    return queryPage(page, pageSize, resultType);
  }

  /**
   * 查询页
   * 
   * @param page
   *          <em>页</em>。它是从零开始计算的。
   * @param pageSize
   *          <em>页大小</em>。页大小应为大于零的整型。
   * @param resultType
   *          <em>结果类型</em>。
   * @return 翻页查询结果。
   * @throws RuntimeException
   *           如果执行发生错误
   */
  private <T> QueryResult<T> queryPage(int page, int pageSize,
      Class<T> resultType) throws RuntimeException {
    assert getExecutor() != null;
    assert page >= 0;
    assert pageSize > 0;

    prepareExecutor(getSQL());

    int firstResult = page * pageSize;
    // For example, pageSize 10 and countingStep 2 request 31 rows.
    int maxResults = pageSize * (countingStep + 1) + 1;

    start();
    getExecutor().setLockMode(getLockMode());
    List<T> list = getExecutor().query(firstResult, maxResults, resultType);
    finish();

    // An empty first page is not retried; it yields 0 records and 0 pages.
    if (list.isEmpty() && page > 0) { //测试结果为空，同时不为第一页，启用精确模式重试
      PrecisePagingSelector selector = new PrecisePagingSelector(getExecutor());
      selector.setSQL(getSQL());
      selector.setLockMode(getLockMode());
      return selector.query(page, pageSize, resultType);
    }

    QueryResult<T> result = new QueryResult<T>();

    // 依据 list 构造查询结果
    boolean more = list.size() == maxResults;
    result.setPage(page);
    result.setPageSize(pageSize);
    result.setMore(more);
    if (more) {
      int recordCount = page * pageSize + list.size() - 1;
      result.setRecordCount(recordCount);
      long pageCount = recordCount / pageSize;
      assert (pageCount * pageSize == recordCount);
      result.setPageCount((int) pageCount);
    } else {
      // A short window is exact: page 1, size 10 and 13 rows give 23 records and 3 pages.
      int recordCount = page * pageSize + list.size();
      result.setRecordCount(recordCount);
      long pageCount = recordCount / pageSize;
      if (pageCount * pageSize < recordCount)
        pageCount += 1;
      result.setPageCount((int) pageCount);
    }

    // Only the first pageSize rows are returned; the extra rows served only for counting.
    if (list.size() <= pageSize)
      result.setRecords(list);
    else
      result.setRecords(list.subList(0, pageSize));

    return result;
  }
}

/*
 * Mutable holder for one page of a query: page index and size, totals, the more flag and the
 * page's records. The code that runs the query fills it through the setters.
 */
package com.hd123.rumba.commons.biz.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询结果。
 * 
 * @param <T>
 *          记录的类型。
 */
public class QueryResult<T> implements Serializable {
  private static final long serialVersionUID = -3519846027312306717L;

  /**
   * Pages count from zero, so page 1 with pageSize 3 holds records 4 to 6.
   */
  private int page;
  private int pageSize;
  private int pageCount;
  private int recordCount;
  private boolean more;
  /**
   * Starts as an empty list, so getRecords is non-null until setRecords replaces it; setRecords
   * stores whatever it receives, null included.
   */
  private List<T> records = new ArrayList<T>();

  /** 当前页号，从0开始。 */
  public int getPage() {
    return page;
  }

  public void setPage(int page) {
    this.page = page;
  }

  /** 页大小，0表示不分页。 */
  public int getPageSize() {
    return pageSize;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  /** 页数。 */
  public int getPageCount() {
    return pageCount;
  }

  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }

  /** 记录总数。 */
  public int getRecordCount() {
    return recordCount;
  }

  public void setRecordCount(int recordCount) {
    this.recordCount = recordCount;
  }

  /** 是否还有更多记录（启发式计数时，页数和记录总数只是下限）。 */
  public boolean isMore() {
    return more;
  }

  public void setMore(boolean more) {
    this.more = more;
  }

  /** 当前页的记录。 */
  public List<T> getRecords() {
    return records;
  }

  public void setRecords(List<T> records) {
    this.records = records;
  }
}

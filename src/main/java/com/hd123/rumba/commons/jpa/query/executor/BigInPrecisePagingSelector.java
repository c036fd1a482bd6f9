/*
 * Pages over a query whose IN parameter is split into groups, and reports an exact total and page
 * count. queryPage first runs a count statement once per group (queryCount), sums the counts, and
 * clamps the requested page into range. calcQueryPlan then maps that page's global record window
 * onto a row offset and length per group. Only the groups in that plan are queried, each with its
 * own offset and limit, and their rows are concatenated in group order. The count statement comes
 * from setCountSQL or, failing that, is derived from the main statement. Non-positive page sizes
 * fall back to queryAll.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.biz.query.QueryResult;
import com.hd123.rumba.commons.jpa.query.sql.BoltSQL;
import com.hd123.rumba.commons.jpa.query.sql.HasCountSQL;
import com.hd123.rumba.commons.jpa.query.sql.HasCountSQLStatement;
import com.hd123.rumba.commons.jpa.query.sql.HasSQL;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * BigIn 精确翻页选择器。 <br>
 * 它在每次查询时，依据翻页的每页记录数以及当前的页对分组后的所有记录进行精确计数，并计算出下述信息：
 * <ul>
 * <li>页数</li>
 * <li>记录总数</li>
 * </ul>
 * 
 */
public class BigInPrecisePagingSelector extends BigInPagingSelector {

  /**
   * Explicit count statement. When null, ensureCountSQL derives one from the main statement on
   * each paged query.
   */
  private HasSQL countSQL;

  public BigInPrecisePagingSelector(SimpleQueryExecutor executor)
      throws IllegalArgumentException {
    setExecutor(executor);
  }

  public HasSQL getCountSQL() {
    return countSQL;
  }

  public void setCountSQL(HasSQL countSQL) {
    this.countSQL = countSQL;
  }

  @Override
  public QueryResult<?> query(int page, int pageSize)
      throws IllegalStateException, RuntimeException {
    return query(page, pageSize, Object.class);
  }

  @Override
  public <T> QueryResult<T> query(int page, int pageSize, Class<T> resultType)
      throws IllegalStateException, RuntimeException {
    if (getSQL() == null)
      throw new IllegalStateException(MessageFormat.format(
          R.R.lackRequiredAttribute(), "setSQL()"));

    // Negative pages are treated as the first page.
    page = page < 0 ? 0 : page;
    if (pageSize <= 0)
      return queryAll(resultType);
    return queryPage(page, pageSize, resultType);
  }

  /**
   * 查询页。此过程执行的过程为：
   * <ol>
   * <li>首先，执行一次<b><em>总数查询</em></b>，获取总记录数，然后依据页大小计算页数。</li>
   * <li>然后，依据页大小与页数计算具体查询的记录范围。</li>
   * <li>最后，执行 <b><em>分页查询</em></b>，获取指定范围的记录。</li>
   * </ol>
   * 
   * <p>
   * <b><em>总数查询</em></b>是对被 IN 分组的所有记录进行计数，以便得知当前页返回的记录落在哪些子查询（分组）中。此过程中，其所有子查询满足以下条件：
   * <ul>
   * <li>其子查询除返回集不一样外，其它子句是相同的，即：
   * <ol>
   * <li>SQL 语句相同</li>
   * <li>除被批量作用的参数外，其它参数都一样</li>
   * </ol>
   * </li>
   * </ul>
   * </p>
   * 
   * @param <T>
   *          <em>记录类型参数</em>
   * @param page
   *          <em>页</em>
   * @param pageSize
   *          <em>页大小</em>
   * @param resultType
   *          <em>结果类型</em>
   * @return 返回翻页结果。它的页大小 <code>pageSize</code> 为传入的值，页 <code>page</code>
   *         为实际查询的页；如果总记录数为零，则页数也为零，否则为非零正整数。
   * @throws RuntimeException
   *           如果执行发生错误
   */
  private <T> QueryResult<T> queryPage(int page, int pageSize,
      Class<T> resultType) throws RuntimeException {
    assert getExecutor() != null;
    assert getSQL() != null;

    // 根据 IN 查询进行分组
    SQLParameters parameters = new SQLParameters();
    getSQL().pullSQLParameters(parameters);
    Object indicator = ensureIndicator(parameters);
    List<SQLParameters> groupedParametersList = groupParameters(parameters,
        indicator);

    // 依据分组进行汇总
    List<Integer> groupResultsList = queryCount(groupedParametersList);
    assert groupResultsList.size() == groupedParametersList.size();
    int results = calcResults(groupResultsList); // 计算结果
    // Ceiling division: with 25 results and pageSize 10, 25/10 gives 2, and since 20 < 25 it
    // becomes 3 pages.
    int pageCount = results / pageSize;
    if (pageCount * pageSize < results)
      pageCount++;

    // Clamps the page into range: asking for page 7 when there are 3 pages gives page 2. With zero
    // results pageCount is 0, so realPage becomes -1 and then 0; the plan comes back empty and no
    // record query runs.
    int realPage = page;
    if (realPage >= pageCount)
      realPage = pageCount - 1;
    if (realPage < 0)
      realPage = 0;
    // Global index of the page's first record across all groups, in group order.
    int first = realPage * pageSize;
    Map<Integer, Pair<Integer, Integer>> plan = calcQueryPlan(groupResultsList,
        first, pageSize);

    List<T> list = new ArrayList<T>();
    // queryCount left the count statement on the shared executor, so the main statement must be
    // set again here before any record query.
    getExecutor().setSql(getSQL().toSQL());
    getExecutor().setLockMode(getLockMode());
    start();

    // 依据执行计划逐组查询，每组只获取计划中指定范围的记录。
    for (Map.Entry<Integer, Pair<Integer, Integer>> planEntry : plan.entrySet()) {
      int group = planEntry.getKey();
      SQLParameters groupedParameters = groupedParametersList.get(group);
      getExecutor().setParameters(groupedParameters);

      int firstInGroup = planEntry.getValue().getLeft();
      int maxInGroup = planEntry.getValue().getRight();

      // Each group is fetched from its own offset with at most its planned row count, so the rows
      // never cross group boundaries.
      List<T> groupRecords = getExecutor().query(firstInGroup, maxInGroup, resultType);
      list.addAll(groupRecords);
    }
    finish();

    QueryResult<T> result = new QueryResult<T>();
    result.setPage(realPage);
    result.setPageSize(pageSize);
    // more is false because pageCount is exact and callers can rely on it instead.
    result.setMore(false);
    result.setRecordCount(results);
    result.setPageCount(pageCount);
    result.setRecords(list);

    return result;
  }

  /**
   * <strong><em> 总数查询 </em></strong>。
   * 
   * @param groupedParametersList
   *          <em>分组的参数列表</em>
   * @return 结果分组条目数列表
   * @throws RuntimeException
   *           如果执行发生错误
   */
  private List<Integer> queryCount(List<SQLParameters> groupedParametersList)
      throws RuntimeException {
    HasSQL countSQL = ensureCountSQL();
    getExecutor().setSql(countSQL.toSQL());

    List<Integer> list = new ArrayList<Integer>();

    start();
    for (SQLParameters parameters : groupedParametersList) {
      getExecutor().setParameters(parameters);

      // The count statement is expected to yield a single number. An empty result counts as 0, and
      // the value is read as an int.
      List<Long> counts = getExecutor().query(Long.class);
      Integer count = 0;
      if (!counts.isEmpty())
        count = counts.get(0).intValue();
      list.add(count);
    }
    finish();

    return list;
  }

  /**
   * 
   * @return Count SQL
   * @throws IllegalStateException
   *           如果获取不到支持的 count SQL
   */
  private HasSQL ensureCountSQL() {
    if (countSQL != null)
      return countSQL;

    assert getSQL() != null;

    // Only the text of the derived count statement is used by queryCount, while each group's
    // parameters from the main statement are bound to it. The count statement must therefore use
    // the same parameter names and positions as the main one.
    if (getSQL() instanceof HasCountSQL)
      return ((HasCountSQL) getSQL()).createCountSQL();
    else if (getSQL() instanceof HasCountSQLStatement) {
      BoltSQL newSQL = new BoltSQL();
      String statement = ((HasCountSQLStatement) getSQL())
          .toCountSQLStatement();
      newSQL.setStatement(statement);

      SQLParameters params = new SQLParameters();
      getSQL().pullSQLParameters(params);
      newSQL.setParameters(params);

      return newSQL;
    }

    // Reached when no count statement was set and the main statement can supply neither form.
    throw new IllegalStateException(MessageFormat.format(
        R.R.lackRequiredAttribute(), "setCountSQL()"));
  }

  /**
   * 计算结果
   * 
   * @param groupRecordCounts
   *          <em>分组记录总数列表</em>。不能为空。
   * @return 总的结果
   */
  private int calcResults(List<Integer> groupRecordCounts) {
    assert groupRecordCounts != null;

    int recordCount = 0;
    for (Integer groupCount : groupRecordCounts)
      recordCount += groupCount;

    return recordCount;
  }

  /**
   * 计算翻页查询执行计划。其根据总数查询的结果列表，返回当前页需要从哪些组（索引）中分别获取哪些记录，格式为 {分组索引,
   * (起始记录, 需要获取的记录数) }。
   * 
   * @param groupResultsList
   *          <em>分组结果数量列表</em>。不能为空。
   * @param firstResult
   *          <em>起始结果</em>。不能小于零。
   * @param maxResults
   *          <em>最大结果</em>。必须大于零。
   * @return 翻页查询执行计划结果集
   */
  private Map<Integer, Pair<Integer, Integer>> calcQueryPlan(
      List<Integer> groupResultsList, int firstResult, int maxResults) {
    assert groupResultsList != null;
    assert firstResult >= 0;
    assert maxResults > 0;

    // 获取起始页所跳过的组数以及在该组中需要跳过的记录数
    int group = 0; // 当前遍历到的活动组
    int groupFirst = 0; // group 的第一条记录在全部记录中的位置
    // Finds the group that holds firstResult; groups with no rows are skipped. For counts [4,0,6]
    // and firstResult 5: group 0 fails (0+4 > 5 is false, groupFirst becomes 4), group 1 fails
    // (4+0), and group 2 matches (4+6 > 5), leaving groupFirst 4.
    for (; group < groupResultsList.size(); group++) {
      int groupResults = groupResultsList.get(group);
      if (groupFirst + groupResults > firstResult)
        break;
      else
        groupFirst += groupResults;
    }

    // 从起始组开始，依据最大记录数获取各组需要获取的记录数
    Map<Integer, Pair<Integer, Integer>> map = new LinkedHashMap<Integer, Pair<Integer, Integer>>();
    int visitedResults = 0;
    // Continuing with maxResults 10: group 2 gets offset 5-4=1 and min(6-1, 10)=5 rows, giving
    // {2:(1,5)}. For counts [4,6], first 0 and max 8, the plan is {0:(0,4), 1:(0,4)}, and the loop
    // stops once 8 rows are planned.
    for (; group < groupResultsList.size(); group++) {
      int groupResults = groupResultsList.get(group);

      int firstInGroup = 0; // 在当前 group 中需要跳过的记录数
      // Only the first planned group can have a non-zero offset; after it groupFirst has passed
      // firstResult, so later groups start at their row 0.
      if (groupFirst < firstResult)
        firstInGroup = firstResult - groupFirst;
      int maxInGroup = Math.min(groupResults - firstInGroup, maxResults
          - visitedResults); // 在该 group 中需要获取的最大记录数
      visitedResults += maxInGroup;

      map.put(group, Pair.of(firstInGroup, maxInGroup));
      if (visitedResults >= maxResults)
        break;

      groupFirst += groupResults;
    }
    return map;
  }
}

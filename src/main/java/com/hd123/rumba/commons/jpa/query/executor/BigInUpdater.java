/*
 * Runs an update statement once per chunk of its batched IN parameter and returns the summed
 * affected-row count. Grouping comes from BigInQueryExecutor. The statement text is set once, and
 * only the bound parameters change between runs.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;

import java.text.MessageFormat;
import java.util.List;

/**
 * 批量查询更新器。
 * 
 */
public class BigInUpdater extends BigInQueryExecutor implements QueryUpdater {

  /**
   * 构造方法
   * 
   * @param executor
   *          <em>底层执行器</em>
   * @throws IllegalArgumentException
   *           如果底层执行器为空
   */
  public BigInUpdater(SimpleQueryExecutor executor)
      throws IllegalArgumentException {
    setExecutor(executor);
  }

  @Override
  public int update() throws IllegalStateException, RuntimeException {
    assert getExecutor() != null;
    if (getSQL() == null)
      throw new IllegalStateException(MessageFormat.format(
          R.R.lackRequiredAttribute(), "setSQL()"));

    // 根据 IN 查询进行分组
    SQLParameters parameters = new SQLParameters();
    getSQL().pullSQLParameters(parameters);
    Object indicator = ensureIndicator(parameters);
    List<SQLParameters> groupedList = groupParameters(parameters,
        indicator);

    getExecutor().setSql(getSQL().toSQL());
    int result = 0;

    start();
    // 执行全部查询
    for (SQLParameters grouped : groupedList) {
      getExecutor().setParameters(grouped);
      // Groups affecting 512, 512 and 76 rows return 1100. An empty group list, such as one from
      // an empty IN collection, returns 0 without running anything.
      result += getExecutor().update();
    }
    finish();

    return result;
  }
}

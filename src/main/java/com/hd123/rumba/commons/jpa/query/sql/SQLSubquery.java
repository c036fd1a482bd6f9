/*
 * Assembles a whole query from six optional clause objects (select, from, where, group, having and
 * order), each created in this subquery's dialect the first time a builder method needs it. toSQL
 * renders them in that fixed order, one per line, skipping any that are absent or render empty.
 * pullSQLParameters collects bound parameters from the from, where and having clauses in that same
 * textual order. createCountSQL derives a count query from a clone, either swapping in a count
 * select or wrapping the whole query in a from clause when the select has aggregates or distinct.
 * clone and inject deep-copy every clause.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.biz.query.QueryOrderDirection;
import com.hd123.rumba.commons.lang.ExceptionUtil;
import com.hd123.rumba.commons.lang.StringUtil;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * SQL子查询。
 * <p>
 */
public class SQLSubquery extends SQLClause implements Serializable,
                                                  HasSQL,
                                                  HasCountSQL
{
  private static final long serialVersionUID = 5939575600557839469L;

  public static final QueryOrderDirection ASC = QueryOrderDirection.asc;
  public static final QueryOrderDirection DESC = QueryOrderDirection.desc;

  /**
   * Each clause field stays null until an ensure method or a setter fills it, so the clause
   * getters may return null.
   */
  private SQLSelectClause selectClause; // select部分
  private SQLFromClause fromClause; // from部分
  private SQLWhereClause whereClause; // where部分
  private SQLGroupClause groupClause; // group部分
  private SQLHavingClause havingClause; // having部分
  private SQLOrderClause orderClause; // order部分

  public SQLSubquery(){
    this(null);
  }
  
  /*
   * 构造函数。
   * 
   * @param dialect
   */
  public SQLSubquery(String dialect){
    super();
    setDialect(dialect);
  }

  /**
   * distinct。
   */
  public boolean isDistinct(){
    // Reads the flag without creating a select clause, falling back to the default when none
    // exists.
    return selectClause == null ? SQLSelectClause.DEFAULT_DISTINCT
        : selectClause.isDistinct();
  }

  /**
   * 是否需要distinct。
   */
  public void setDistinct(boolean distinct){
    ensureSelectClause();
    selectClause.setDistinct(distinct);
  }

  /**
   * 添加要返回的字段。
   * 
   * @param fields
   *          字段数组。
   */
  public void addSelect(String... fields){
    ensureSelectClause();
    selectClause.addFields(fields);
  }

  /**
   * 添加要查询的表，无JOIN。
   * 
   * @param tableName
   *          实体名或表名。
   * @param alias
   *          别名。
   * @return JOIN子句。
   */
  public SQLJoinClause addFrom(String tableName, String alias){
    ensureFromClause();
    // A plain table is added as a cross join with no condition; the join methods below differ only
    // in the join type and the last argument passed to addTable.
    return fromClause.addTable(tableName, alias, SQLTableJoin.cross, null);
  }

  /**
   * 添加INNER JOIN表，JOIN条件不明。
   * 
   * @param tableName
   *          实体名或表名。
   * @param alias
   *          别名。
   * @return JOIN子句。
   */
  public SQLJoinClause addInnerJoin(String tableName, String alias){
    ensureFromClause();
    return fromClause.addTable(tableName, alias, SQLTableJoin.inner, null);
  }

  /**
   * 添加LEFT JOIN表，JOIN条件不明。
   * 
   * @param tableName
   *          实体名或表名。
   * @param alias
   *          别名。
   * @return JOIN子句。
   */
  public SQLJoinClause addLeftJoin(String tableName, String alias){
    ensureFromClause();
    return fromClause.addTable(tableName, alias, SQLTableJoin.left, null);
  }

  /**
   * 添加LEFT JOIN表，JOIN条件不明。
   * 
   * @param tableName
   *          实体名或表名。
   * @param alias
   *          别名。
   * @param fetch
   *          是否fetch。
   * @return JOIN子句。
   */
  public SQLJoinClause addLeftJoin(String tableName, String alias,
      boolean fetch){
    ensureFromClause();
    return fromClause.addTable(tableName, alias, SQLTableJoin.left, fetch);
  }
  
  /**
   * 添加LEFT JOIN表。
   * 
   * @param tableName
   *          实体名或表名。
   * @param alias
   *          别名。
   * @param on
   *          join查询的条件
   * @return JOIN子句。
   */
  public SQLJoinClause addLeftJoin(String tableName, String alias, SCE on){
    ensureFromClause();
    return fromClause.addTable(tableName, alias, SQLTableJoin.left, on);
  }

  /**
   * 添加RIGHT JOIN表，JOIN条件不明。
   * 
   * @param tableName
   *          实体名或表名。
   * @param alias
   *          别名。
   * @return JOIN子句。
   */
  public SQLJoinClause addRightJoin(String tableName, String alias){
    ensureFromClause();
    return fromClause.addTable(tableName, alias, SQLTableJoin.right, null);
  }
  
  /**
   * 添加RIGHT JOIN表。
   * 
   * @param tableName
   *          实体名或表名。
   * @param alias
   *          别名。
   * @param on
   *          join查询的条件
   * @return JOIN子句。
   */
  public SQLJoinClause addRightJoin(String tableName, String alias, SCE on){
    ensureFromClause();
    return fromClause.addTable(tableName, alias, SQLTableJoin.right, on);
  }
  /**
   * 获得实体或表的别名。
   * 
   * @param tableName
   *          实体名或表名。
   * @return 别名。尚无from部分时返回null。
   * @throws IllegalStateException
   */
  public String getSingleAlias(String tableName)
      throws IllegalStateException{
    // Returns null without creating a from clause; otherwise the from clause resolves the alias
    // and may throw.
    if (fromClause == null)
      return null;
    return fromClause.getSingleAlias(tableName);
  }

  /**
   * where条件。
   */
  public SCE getWhere(){
    // Returns null both when no where clause exists and when it holds no criteria.
    return whereClause == null ? null : whereClause.getCriteria();
  }

  /**
   * where条件。
   */
  public void setWhere(SCE criteria){
    ensureWhereClause();
    whereClause.setCriteria(criteria);
  }

  /**
   * 添加分组字段。
   * 
   * @param fields
   *          字段数组。
   */
  public void addGroup(String... fields){
    ensureGroupClause();
    groupClause.addFields(fields);
  }

  /**
   * having条件。
   */
  public SCE getHaving(){
    return havingClause == null ? null : havingClause.getCriteria();
  }

  /**
   * having条件。
   */
  public void setHaving(SCE criteria){
    ensureHavingClause();
    havingClause.setCriteria(criteria);
  }

  /**
   * 添加一个排序字段。
   * 
   * @param fieldName
   *          字段。
   * @return 已加入order by子句的对象。
   */
  public SQLOrderField addOrder(String fieldName){
    ensureOrderClause();
    return orderClause.addField(fieldName);
  }

  /**
   * 添加一个排序字段。
   * 
   * @param fieldName
   *          字段。
   * @param direction
   *          方向。
   * @return 已加入order by子句的对象。
   */
  public SQLOrderField addOrder(String fieldName,
      QueryOrderDirection direction){
    ensureOrderClause();
    return orderClause.addField(fieldName, direction);
  }

  /**
   * 添加升序字段。
   * 
   * @param fieldNames
   *          字段名数组。
   */
  public void addOrders(String... fieldNames){
    ensureOrderClause();
    orderClause.addFields(fieldNames);
  }

  /**
   * 添加降序字段。
   * 
   * @param fieldNames
   *          字段名数组。
   */
  public void addDescOrders(String... fieldNames){
    ensureOrderClause();
    orderClause.addDescFields(fieldNames);
  }

  /**
   * select部分。
   */
  public SQLSelectClause getSelectClause(){
    return selectClause;
  }

  /**
   * select部分。
   * 
   * @param selectClause
   *          可为空。
   * @throws IllegalArgumentException
   *           selectClause的方言与当前对象不匹配。
   */
  public void setSelectClause(SQLSelectClause selectClause)
      throws IllegalArgumentException{
    // Unlike the other clause setters, which overwrite the incoming clause's dialect, this one
    // refuses a select clause in a different dialect.
    if (selectClause != null
        && !getDialect().equals(selectClause.getDialect())) {
      throw new IllegalArgumentException(MessageFormat.format(R.R
          .notMatchDialect(), "selectClause", selectClause.getDialect(),
          getDialect()));
    }
    this.selectClause = selectClause;
  }

  /**
   * from部分。
   */
  public SQLFromClause getFromClause(){
    return fromClause;
  }

  /**
   * from部分。
   * 
   * @param fromClause
   *          可为空。方言将被设置为当前对象的方言。
   */
  public void setFromClause(SQLFromClause fromClause){
    // The passed clause is stored as is and its dialect changed in place, so the caller's object
    // becomes shared with this subquery.
    if (fromClause != null)
      fromClause.setDialect(getDialect());
    this.fromClause = fromClause;
  }

  /**
   * where部分。
   */
  public SQLWhereClause getWhereClause(){
    return whereClause;
  }

  /**
   * where部分。
   * 
   * @param whereClause
   *          可为空。方言将被设置为当前对象的方言。
   */
  public void setWhereClause(SQLWhereClause whereClause){
    if (whereClause != null)
      whereClause.setDialect(getDialect());
    this.whereClause = whereClause;
  }

  /**
   * group部分。
   */
  public SQLGroupClause getGroupClause(){
    return groupClause;
  }

  /**
   * group部分。
   * 
   * @param groupClause
   *          可为空。方言将被设置为当前对象的方言。
   */
  public void setGroupClause(SQLGroupClause groupClause){
    if (groupClause != null)
      groupClause.setDialect(getDialect());
    this.groupClause = groupClause;
  }

  /**
   * having部分。
   */
  public SQLHavingClause getHavingClause(){
    return havingClause;
  }

  /**
   * having部分。
   * 
   * @param havingClause
   *          可为空。方言将被设置为当前对象的方言。
   */
  public void setHavingClause(SQLHavingClause havingClause){
    if (havingClause != null)
      havingClause.setDialect(getDialect());
    this.havingClause = havingClause;
  }

  /**
   * order部分。
   */
  public SQLOrderClause getOrderClause(){
    return orderClause;
  }

  /**
   * order部分。
   * 
   * @param orderClause
   *          可为空。方言将被设置为当前对象的方言。
   */
  public void setOrderClause(SQLOrderClause orderClause){
    if (orderClause != null)
      orderClause.setDialect(getDialect());
    this.orderClause = orderClause;
  }

  @Override
  public String toSQL(){
    // The order of these calls fixes the clause order in the output text.
    StringBuffer sb = new StringBuffer();
    putClauseSQL(sb, selectClause);
    putClauseSQL(sb, fromClause);
    putClauseSQL(sb, whereClause);
    putClauseSQL(sb, groupClause);
    putClauseSQL(sb, havingClause);
    putClauseSQL(sb, orderClause);
    return sb.toString();
  }

  @Override
  public void pullSQLParameters(SQLParameters parameters)
      throws IllegalArgumentException{
    if (parameters == null)
      throw ExceptionUtil.nullArgument("parameters");

    // Select, group and order contribute no parameters here; the from, where, having order matches
    // where their placeholders appear in toSQL.
    if (fromClause != null)
      fromClause.pullSQLParameters(parameters);
    if (whereClause != null)
      whereClause.pullSQLParameters(parameters);
    if (havingClause != null)
      havingClause.pullSQLParameters(parameters);
  }

  @Override
  public SQLSubquery createCountSQL(){
    // hasAggregates also returns true for a distinct select, so distinct queries take the wrapping
    // branch.
    boolean hasAggregate = selectClause == null ? false : selectClause
        .hasAggregates();
    SQLSubquery countQuery = null;
    // Aggregated or distinct results must be counted as rows of the original query; for example a
    // grouped sum becomes a countStar select over a clone of the whole query placed in a from
    // clause.
    if (hasAggregate) {
      // 含有aggregate时使用subquery
      countQuery = new SQLSubquery(getDialect());
      countQuery.addSelect(getKeywords().getKeyword("countStar"));

      SQLFromClause countFromClause = new SQLFromClause(getDialect());
      SQLSubquery fromQuery = clone();
      // Ordering does not change a count, so the inner copy drops its order clause.
      fromQuery.setOrderClause(null);
      countFromClause.addSubquery(fromQuery);

      countQuery.setFromClause(countFromClause);
    }
    else {
      // 不含aggregate时直接替换select部分
      countQuery = clone();
      // Built in the same dialect as the clone, so setSelectClause's dialect check passes.
      SQLSelectClause countSelect = new SQLSelectClause(getDialect());
      countSelect.addFields(getKeywords().getKeyword("countStar"));
      countQuery.setSelectClause(countSelect);
      countQuery.setOrderClause(null);
    }
    return countQuery;
  }

  @Override
  public int hashCode(){
    final int prime = 31;
    // Only the six clauses are hashed and compared in equals; the base-class state is not
    // consulted, so equal clauses make equal subqueries.
    int result = 1;
    result = prime * result + (fromClause == null ? 0 : fromClause.hashCode());
    result = prime * result
        + (groupClause == null ? 0 : groupClause.hashCode());
    result = prime * result
        + (havingClause == null ? 0 : havingClause.hashCode());
    result = prime * result
        + (orderClause == null ? 0 : orderClause.hashCode());
    result = prime * result
        + (selectClause == null ? 0 : selectClause.hashCode());
    result = prime * result
        + (whereClause == null ? 0 : whereClause.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj){
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    SQLSubquery other = (SQLSubquery) obj;
    if (fromClause == null) {
      if (other.fromClause != null)
        return false;
    }
    else if (!fromClause.equals(other.fromClause))
      return false;
    if (groupClause == null) {
      if (other.groupClause != null)
        return false;
    }
    else if (!groupClause.equals(other.groupClause))
      return false;
    if (havingClause == null) {
      if (other.havingClause != null)
        return false;
    }
    else if (!havingClause.equals(other.havingClause))
      return false;
    if (orderClause == null) {
      if (other.orderClause != null)
        return false;
    }
    else if (!orderClause.equals(other.orderClause))
      return false;
    if (selectClause == null) {
      if (other.selectClause != null)
        return false;
    }
    else if (!selectClause.equals(other.selectClause))
      return false;
    if (whereClause == null) {
      if (other.whereClause != null)
        return false;
    }
    else if (!whereClause.equals(other.whereClause))
      return false;
    return true;
  }

  @Override
  public String toString(){
    return toSQL();
  }

  @Override
  public SQLSubquery clone(){
    // Creates the copy in the same dialect and deep-copies each clause, so changing the copy never
    // affects this query.
    SQLSubquery other = new SQLSubquery(getDialect());
    other.selectClause = selectClause == null ? null : selectClause
        .clone();
    other.fromClause = fromClause == null ? null : fromClause.clone();
    other.whereClause = whereClause == null ? null
        : whereClause.clone();
    other.groupClause = groupClause == null ? null : groupClause.clone();
    other.havingClause = havingClause == null ? null : havingClause
        .clone();
    other.orderClause = orderClause == null ? null : orderClause.clone();
    return other;
  }

  @Override
  protected void inject(SQLClause source){
    super.inject(source);
    // Every clause is replaced, including being set to null when the source lacks it.
    if (source instanceof SQLSubquery) {
      SQLSubquery sq = (SQLSubquery) source;
      selectClause = sq.selectClause == null ? null : sq.selectClause
          .clone();
      fromClause = sq.fromClause == null ? null : sq.fromClause.clone();
      whereClause = sq.whereClause == null ? null : sq.whereClause
          .clone();
      groupClause = sq.groupClause == null ? null : sq.groupClause
          .clone();
      havingClause = sq.havingClause == null ? null : sq.havingClause
          .clone();
      orderClause = sq.orderClause == null ? null : sq.orderClause
          .clone();
    }
  }

  /**
   * The ensure methods create a missing clause in the current dialect and leave an existing one
   * untouched.
   */
  private void ensureSelectClause(){
    if (selectClause == null)
      selectClause = new SQLSelectClause(getDialect());
  }

  private void ensureFromClause(){
    if (fromClause == null)
      fromClause = new SQLFromClause(getDialect());
  }

  private void ensureWhereClause(){
    if (whereClause == null)
      whereClause = new SQLWhereClause(getDialect());
  }

  private void ensureGroupClause(){
    if (groupClause == null)
      groupClause = new SQLGroupClause(getDialect());
  }

  private void ensureHavingClause(){
    if (havingClause == null)
      havingClause = new SQLHavingClause(getDialect());
  }

  private void ensureOrderClause(){
    if (orderClause == null)
      orderClause = new SQLOrderClause(getDialect());
  }

  private void putClauseSQL(StringBuffer sb, HasSQL clause){
    assert sb != null;

    String snippet = null;
    if (clause != null)
      snippet = clause.toSQL();
    // Null or empty output is skipped, so an empty where clause adds neither text nor a blank
    // line.
    if (StringUtil.isNullOrEmpty(snippet))
      return;
    // A newline is written only between non-empty parts, e.g. "select a" followed by "where x = 1"
    // on the next line.
    if (sb.length() > 0)
      sb.append("\n");
    sb.append(snippet);
  }
}

/*
 * Holds the ordered list of tables and subqueries that make up a query's from clause, and renders
 * them as one SQL fragment. Each addTable or addSubquery call builds a join entry that carries
 * this clause's dialect, appends it, and returns it so the caller can adjust it further. toSQL
 * writes the from keyword and then each entry in insertion order: the first entry without a join
 * keyword, and each later one with its join keyword. pullSQLParameters walks the same list, so
 * parameters are gathered in that order. The list is a JoinList, which ignores nulls on add and
 * set.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;
import com.hd123.rumba.commons.lang.StringUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * SQL's from-clause.
 * <p>
 * SQL语句的 from子句。<br/>
 * 
 */
public class SQLFromClause extends SQLClause implements Serializable, HasSQL {
  private static final long serialVersionUID = -6179616256291118437L;

  /** cross join */
  public static final SQLTableJoin CROSS = SQLTableJoin.cross;

  /** inner join */
  public static final SQLTableJoin INNER = SQLTableJoin.inner;

  /** left join */
  public static final SQLTableJoin LEFT = SQLTableJoin.left;

  /** right join */
  public static final SQLTableJoin RIGHT = SQLTableJoin.right;

  /** full join */
  public static final SQLTableJoin FULL = SQLTableJoin.full;

  /** Constructor */
  public SQLFromClause() {
    this(null);
  }

  /**
   * Constructor.
   * 
   * @param dialect
   *          SQL方言。
   * @see #getDialect()
   */
  public SQLFromClause(String dialect) {
    setDialect(dialect);
  }

  /**
   * The shown code assigns this only here. setJoins and inject clear and refill this same
   * JoinList, so null filtering keeps applying.
   */
  private List<SQLJoinClause> joins = new JoinList();

  /** 获得表／视图／Fetch结果。 */
  public List<SQLJoinClause> getJoins() {
    // Returns the live internal list, not a copy. Changes a caller makes through it change this
    // clause, and adds still go through JoinList's null filtering.
    return joins;
  }

  /** 设置表／视图／Fetch结果。 */
  public void setJoins(List<SQLJoinClause> joins) {
    // Copies into the existing JoinList rather than replacing it, so nulls in the argument are
    // still filtered. A null argument simply empties the clause; the clause's own list is kept.
    if (joins == this.joins)
      return;
    this.joins.clear();
    if (joins != null)
      this.joins.addAll(joins);
  }

  /** 添加 <cross>表</cross> */
  public SQLJoinClause addTable(String tableName) {
    return addTable(tableName, null, CROSS, null);
  }

  /** 添加 <cross>表</cross> 到 from 子句 */
  public SQLJoinClause addTable(String tableName, String alias) {
    return addTable(tableName, alias, CROSS, null);
  }

  /** 添加 <<i>join</i>>表</<i>join</i>> 到 from 子句 */
  public SQLJoinClause addTable(String tableName, String alias, SQLTableJoin join) {
    return addTable(tableName, alias, join, null);
  }

  /** 添加 <<i>join</i>>表</<i>join</i>> 到 from 子句 */
  public SQLJoinClause addTable(String tableName, String alias, SQLTableJoin join, SCE on) {
    // A null or blank name adds nothing and returns null, so a caller that chains on the result
    // must check it.
    if (StringUtil.isNullOrBlank(tableName))
      return null;
    // The entry takes this clause's dialect, so its keywords come from the same SQLKeywords lookup
    // as the surrounding from clause.
    SQLJoinTable table = new SQLJoinTable(getDialect());
    // The name is stored trimmed, and getSingleAlias trims its own argument before comparing
    // against it.
    table.setName(tableName.trim());
    if (alias != null)
      table.setAlias(alias.trim());
    table.setJoin(join);
    table.setOn(on);

    joins.add(table);
    return table;
  }

  /** 添加 <<i>join</i>> fetch 表</<i>join</i>> 到 from 子句 */
  public SQLJoinClause addTable(String tableName, String alias, SQLTableJoin join, boolean fetch) {
    // Works like the SCE overload, except that it sets the fetch flag and leaves ON unset. The
    // entry then renders the fetch keyword and no join condition.
    if (StringUtil.isNullOrBlank(tableName))
      return null;
    SQLJoinTable table = new SQLJoinTable(getDialect());
    table.setName(tableName.trim());
    if (alias != null)
      table.setAlias(alias.trim());
    table.setJoin(join);
    table.setFetch(fetch);

    joins.add(table);
    return table;
  }

  /** 添加 <cross>子查询</cross> 到 from 子句 */
  public SQLJoinClause addSubquery(SQLSubquery subquery) {
    return addSubquery(subquery, null, CROSS, null);
  }

  /** 添加 <cross>子查询</cross> 到 from 子句 */
  public SQLJoinClause addSubquery(SQLSubquery subquery, String alias) {
    return addSubquery(subquery, alias, CROSS, null);
  }

  /** 添加 <<i>join</i>>子查询</<i>join</i>> 到 from 子句 */
  public SQLJoinClause addSubquery(SQLSubquery subquery, String alias, SQLTableJoin join) {
    return addSubquery(subquery, alias, join, null);
  }

  /** 添加 <<i>join</i>>子查询</<i>join</i>> 到 from 子句 */
  public SQLJoinClause addSubquery(SQLSubquery subquery, String alias, SQLTableJoin join, SCE on) {
    // A null subquery adds nothing and returns null. The alias may be left null, and the entry
    // then renders without an alias.
    if (subquery == null)
      return null;
    SQLJoinSubquery joinClause = new SQLJoinSubquery(getDialect());
    joinClause.setSubquery(subquery);
    if (alias != null)
      joinClause.setAlias(alias.trim());
    joinClause.setJoin(join);
    joinClause.setOn(on);

    joins.add(joinClause);
    return joinClause;
  }

  /**
   * 查找from子句中，指定表名的别名。
   * <p>
   * 如果from子句中，没有找到指定的表，则返回null。如果找到多个表，则抛出IllegalStateException。<br/>
   * 
   * @return 表的别名，如果该表没有指定别名，则返回null。
   * @throws IllegalStateException
   *           如果找到多个指定的表。
   */
  public String getSingleAlias(String tableName) throws IllegalStateException {
    // Blank input returns null. That is the same result as an absent table or a table with no
    // alias, so null alone does not tell these cases apart.
    if (StringUtil.isNullOrBlank(tableName))
      return null;
    tableName = tableName.trim();
    List<SQLJoinClause> list = new ArrayList<SQLJoinClause>();
    // Only SQLJoinTable entries whose name equals the trimmed argument are collected, and
    // subqueries are skipped. The loop stops at the second match, since two are enough to fail.
    for (SQLJoinClause table : joins) {
      if (!(table instanceof SQLJoinTable)
          || !ObjectUtils.equals(tableName, ((SQLJoinTable) table).getName()))
        continue;
      list.add(table);
      if (list.size() >= 2)
        break;
    }

    if (list.isEmpty())
      return null;
    else if (list.size() == 1)
      return list.get(0).getAlias();
    // Example: entries for A, B and A again give two matches for A, so the call throws instead of
    // picking one.
    throw new IllegalStateException(MessageFormat.format(R.R.duplicatedJoinTable(), tableName));
  }

  @Override
  public String toSQL() {
    // An empty clause renders as null rather than an empty string.
    if (joins.isEmpty())
      return null;

    StringBuffer sb = new StringBuffer();
    sb.append(getKeywords().getKeyword(SQLKeywords.KW_FROM));

    for (int index = 0; index < joins.size(); index++) {
      SQLJoinClause table = joins.get(index);
      // For entries A (cross) and then B (left, alias b), the result is the from keyword, A, the
      // left-join keyword, B, the alias keyword and b, separated by single spaces.
      String snippet = table.toSQL(index == 0 ? false : true);
      // An entry that renders to an empty snippet is skipped, so it adds no stray space.
      if (StringUtil.isNullOrEmpty(snippet))
        continue;

      sb.append(" ").append(snippet);
    }

    return sb.toString();
  }

  @Override
  public void pullSQLParameters(SQLParameters parameters) throws IllegalArgumentException {
    if (parameters == null)
      throw ExceptionUtil.nullArgument("parameters");

    for (SQLJoinClause table : joins)
      table.pullSQLParameters(parameters);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Hash and equals compare the list element by element, so the order of entries matters.
    result = prime * result + ((joins == null) ? 0 : joins.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    SQLFromClause other = (SQLFromClause) obj;
    if (joins == null) {
      if (other.joins != null)
        return false;
    } else if (!joins.equals(other.joins))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return toSQL();
  }

  @Override
  public SQLFromClause clone() {
    // The copy is built with the no-argument constructor and filled by inject. inject also runs
    // the base class's inject and replaces the joins with clones of each source entry, so the copy
    // and the original share no join entries.
    SQLFromClause other = new SQLFromClause();
    other.inject(this);
    return other;
  }

  @Override
  protected void inject(SQLClause source) {
    super.inject(source);
    if (source instanceof SQLFromClause) {
      // Cleared first, so injecting into a clause that already has joins replaces them instead of
      // appending.
      joins.clear();
      for (SQLJoinClause sourceJoin : ((SQLFromClause) source).joins) {
        joins.add(sourceJoin.clone());
      }
    }
  }

  /** 忽略 null 元素的连接列表。 */
  private class JoinList extends ArrayList<SQLJoinClause> {
    private static final long serialVersionUID = 3574436794561796457L;

    @Override
    public boolean add(SQLJoinClause element) {
      // Returns false for null without adding. addAll relies on this to report whether anything
      // changed.
      if (element == null)
        return false;
      else
        return super.add(element);
    }

    @Override
    public void add(int index, SQLJoinClause element) {
      // A null element is dropped silently, since this variant has no return value to signal it.
      if (element != null)
        super.add(index, element);
    }

    @Override
    public boolean addAll(Collection<? extends SQLJoinClause> c) {
      boolean changed = false;
      // Each element goes through add, so nulls are filtered. A collection of only nulls leaves
      // the list unchanged and returns false.
      for (SQLJoinClause e : c) {
        if (add(e))
          changed = true;
      }

      return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends SQLJoinClause> c) {
      // Non-null elements are gathered first, so they are inserted as one block at the index and
      // keep their relative order.
      List<SQLJoinClause> list = new ArrayList<SQLJoinClause>();
      for (SQLJoinClause e : c) {
        if (e != null)
          list.add(e);
      }

      return super.addAll(index, list);
    }

    @Override
    public SQLJoinClause set(int index, SQLJoinClause element) throws IllegalArgumentException {
      // Setting null leaves the slot unchanged and returns null instead of the previous element.
      if (element == null)
        return null;
      else
        return super.set(index, element);
    }
  }
}

/*
 * Builds the select part of a SQL statement from a distinct flag and an ordered list of field
 * expressions, rendered with keywords from the clause's dialect through getKeywords(). Fields are
 * kept in an inner ArrayList subclass that strips surrounding whitespace and the dialect's select
 * separator from each element and drops anything left empty, so every add path normalizes input.
 * hasAggregates tells SQLSubquery.createCountSQL whether the query must be wrapped as a subquery
 * to be counted. clone and inject copy the flag and the fields through that same list.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;
import com.hd123.rumba.commons.lang.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class SQLSelectClause extends SQLClause implements Serializable,
                                                      HasSQL
{
  private static final long serialVersionUID = 1591443757718313898L;

  public static final boolean DEFAULT_DISTINCT = false;
  
  public SQLSelectClause(){
    this(null);
  }
  
  /**
   * 构造函数。
   * 
   * @param dialect
   */
  public SQLSelectClause(String dialect){
    super();
    setDialect(dialect);
  }

  private boolean distinct = DEFAULT_DISTINCT; // 是否distinct
  /**
   * Because this is a FieldList, setFields, addFields and inject all go through its filtering add
   * methods.
   */
  private List<String> fields = new FieldList(); // 各个字段

  /**
   * 是否distinct。
   */
  public boolean isDistinct(){
    return distinct;
  }

  /**
   * 是否distinct。
   */
  public void setDistinct(boolean distinct){
    this.distinct = distinct;
  }

  /**
   * 字段列表。
   */
  public List<String> getFields(){
    return fields;
  }

  /**
   * Replaces the whole list; passing null leaves the clause with no fields.
   */
  public void setFields(List<String> fields){
    this.fields.clear();
    if (fields != null)
      this.fields.addAll(fields);
  }
  /**
   * 清空所有字段。
   * 
   */
  public void clearFields(){
    fields.clear();
  }
  /**
   * 添加字段。
   * 
   * @param fields
   *          字段数组。
   */
  public void addFields(String... fields){
    for (String field : fields)
      this.fields.add(field);
  }

  /**
   * 是否包含聚集。
   * 
   * @return 聚集函数定义在方言中。
   */
  public boolean hasAggregates(){
    // A distinct select is reported as aggregated, so a count query built from it counts the
    // distinct rows rather than all rows.
    if (distinct)
      return true;

    String rawAggregates = getKeywords().getKeyword("aggregates");
    if (StringUtil.isNullOrBlank(rawAggregates))
      return false;

    // Each name from the comma-separated keyword is uppercased and matched either at the start of
    // a field or after whitespace, and must be followed by a non-word character. With "count,sum",
    // "sum(o.total)" matches ^SUM\W+, but "summary" does not because M is a word character.
    String[] aggregates = rawAggregates.trim().split("\\,");
    for (String aggregate : aggregates) {
      Pattern p1 = Pattern.compile("^" + aggregate.toUpperCase()
          + "\\W+");
      Pattern p2 = Pattern.compile("\\s+" + aggregate.toUpperCase()
          + "\\W+");
      for (String field : fields) {
        if (p1.matcher(field.toUpperCase()).find())
          return true;
        if (p2.matcher(field.toUpperCase()).find())
          return true;
      }
    }
    return false;
  }

  @Override
  public String toSQL(){
    // An empty field list yields null, which SQLSubquery.putClauseSQL skips entirely.
    if (fields.isEmpty())
      return null;

    StringBuilder sb = new StringBuilder();
    sb.append(getKeywords().getKeyword("select"));
    if (distinct) {
      sb.append(" ");
      sb.append(getKeywords().getKeyword("distinct"));
    }
    // If the dialect maps select to "select" and select.separator to ",", fields [a, b] render as
    // "select a, b".
    String separator = getKeywords().getKeyword("select.separator");
    for (int index = 0; index < fields.size(); index++) {
      String field = fields.get(index);
      if (index != 0)
        sb.append(separator);
      sb.append(" ");
      sb.append(field);
    }
    return sb.toString();
  }

  @Override
  public void pullSQLParameters(SQLParameters parameters)
      throws IllegalArgumentException{
  }

  @Override
  public int hashCode(){
    final int prime = 31;
    int result = super.hashCode();
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    result = prime * result + (distinct ? 1231 : 1237);
    result = prime * result + (fields == null ? 0 : fields.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj){
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    SQLSelectClause other = (SQLSelectClause) obj;
    if (distinct != other.distinct)
      return false;
    if (fields == null) {
      if (other.fields != null)
        return false;
    }
    else if (!fields.equals(other.fields))
      return false;
    return true;
  }

  @Override
  public String toString(){
    return toSQL();
  }

  @Override
  public SQLSelectClause clone(){
    SQLSelectClause other = new SQLSelectClause();
    other.inject(this);
    return other;
  }

  @Override
  protected void inject(SQLClause source){
    super.inject(source);
    if (source instanceof SQLSelectClause) {
      this.distinct = ((SQLSelectClause) source).distinct;
      // addAll appends rather than replaces; on a freshly constructed clone the list starts empty,
      // so the result equals the source.
      this.fields.addAll(((SQLSelectClause) source).fields);
    }
  }

  // 为了剥去空白字符（包括select.separator）。
  private static final String DEFAULT_STRIP_CHARS = " \t\n\r";
  /**
   * Filled on first use and then reused, so it reflects the dialect in effect when the first field
   * was added.
   */
  private String stripChars = null;

  private String getStripChars(){
    if (stripChars == null) {
      stripChars = DEFAULT_STRIP_CHARS + getKeywords().getKeyword("select.separator");
    }
    return stripChars;
  }

  private class FieldList extends ArrayList<String>
  {
    private static final long serialVersionUID = 6566903793771727801L;

    @Override
    public boolean add(String element){
      // With separator ",", " a.code,\n" becomes "a.code"; blank input is silently dropped and add
      // returns false.
      String word = StringUtils.strip(element, getStripChars());
      if (StringUtil.isNullOrEmpty(word))
        return false;
      return super.add(word);
    }

    @Override
    public void add(int index, String element){
      String word = StringUtils.strip(element, getStripChars());
      if (StringUtil.isNullOrEmpty(word))
        return; // do nothing

      super.add(index, word);
    }

    @Override
    public boolean addAll(Collection<? extends String> c){
      // Routing each element through add keeps the filtering; the result is true when at least one
      // element was kept.
      boolean changed = false;
      for (String e : c) {
        if (add(e))
          changed = true;
      }
      return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends String> c){
      // Filters into a temporary list first so the surviving elements are inserted together at the
      // given index.
      List<String> list = new ArrayList<String>();
      for (String e : c) {
        String word = StringUtils.strip(e, getStripChars());
        if (StringUtil.isNullOrEmpty(word))
          continue;
        list.add(word);
      }
      return super.addAll(index, list);
    }

    @Override
    public String set(int index, String element)
        throws IllegalArgumentException{
      String word = StringUtils.strip(element, getStripChars());
      // Unlike add, a blank replacement throws, because set must put something in the existing
      // slot.
      if (StringUtil.isNullOrEmpty(word))
        throw ExceptionUtil.nullArgument("element");
      return super.set(index, word);
    }
  }
}

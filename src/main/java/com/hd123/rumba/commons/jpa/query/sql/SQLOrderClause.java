/*
 * Builds the ORDER BY part of a SQL statement from an ordered list of SQLOrderField items, each of
 * which renders its own field name and direction keyword. Callers add items through addField,
 * addFields or addDescFields. toSQL then joins the rendered items with the dialect's separator
 * keyword and puts the order keyword in front. The item list rejects null entries. Field names are
 * stripped of whitespace and the separator keyword both when stored and when looked up by
 * getSingleField, so lookups match stored names. Cloning copies every item, so a clone can be
 * changed without touching the source's items.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.biz.query.QueryOrderDirection;
import com.hd123.rumba.commons.lang.StringUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class SQLOrderClause extends SQLClause implements Serializable, HasSQL {
  private static final long serialVersionUID = 1625478674807450007L;

  public static final QueryOrderDirection ASC = QueryOrderDirection.asc;
  public static final QueryOrderDirection DESC = QueryOrderDirection.desc;

  public SQLOrderClause() {
    this(null);
  }

  public SQLOrderClause(String dialect) {
    setDialect(dialect);
  }

  /**
   * Always a FieldList, which silently drops nulls; setFields and inject refill this same list
   * instead of replacing it.
   */
  private List<SQLOrderField> fields = new FieldList();
  private static final String DEFAULT_STRIP_CHARS = " \t\n\r";
  /**
   * Filled lazily by getStripChars on first use and kept for the rest of the object's life.
   */
  private String stripChars = null;

  public List<SQLOrderField> getFields() {
    return fields;
  }

  public void setFields(List<SQLOrderField> fields) {
    // The entries are copied into the existing list, so later changes to the argument list do not
    // affect this clause; a null argument just empties the clause.
    this.fields.clear();
    if (fields != null)
      this.fields.addAll(fields);
  }

  /** 删除所有表达式 */
  public void clearFields() {
    fields.clear();
  }

  /**
   * 增加一个排序项，使用升序排序
   * 
   * @param fieldName
   *          字段名，不允许为null
   * @return 排序项
   */
  public SQLOrderField addField(String fieldName) {
    return addField(fieldName, QueryOrderDirection.asc);
  }

  /**
   * 增加一个排序项
   * 
   * @param fieldName
   *          字段名，不允许为null
   * @param direction
   *          排序方向，null表示升序
   * @return 排序项
   */
  public SQLOrderField addField(String fieldName, QueryOrderDirection direction) {
    SQLOrderField field = new SQLOrderField();
    field.setField(fieldName);
    // With a null direction the item keeps its own default, ascending.
    if (direction != null)
      field.setDirection(direction);
    fields.add(field);
    return field;
  }

  /**
   * 增加多个升序排序项
   * 
   * @param fieldNames
   *          字段集合
   */
  public void addFields(String... fieldNames) {
    for (String fieldName : fieldNames) {
      addField(fieldName, QueryOrderDirection.asc);
    }
  }

  /**
   * 增加多个降序排序项
   * 
   * @param fieldNames
   *          字段集合
   */
  public void addDescFields(String... fieldNames) {
    for (String fieldName : fieldNames) {
      addField(fieldName, QueryOrderDirection.desc);
    }
  }

  /**
   * 根据字段名在排序项列表中搜索条件项，要求符合条件的项至多一个，多于一个时异常，没有时返回null
   * 
   * @param fieldName
   *          字段名
   * @return 条件项
   */
  public SQLOrderField getSingleField(String fieldName) throws IllegalStateException {
    List<SQLOrderField> fields = new ArrayList<SQLOrderField>();

    // Stripped with the same characters SQLOrderField.setField uses, so " code " finds an item
    // stored as "code"; a null name strips to null and matches items whose field is null.
    String fn = StringUtils.strip(fieldName, getStripChars());
    for (SQLOrderField field : this.fields) {
      if (!ObjectUtils.equals(fn, field.getField()))
        continue;
      fields.add(field);
      // Two matches are enough to prove the name is ambiguous, so the scan stops early.
      if (fields.size() >= 2)
        break;
    }

    if (fields.isEmpty())
      return null;

    if (fields.size() == 1)
      return fields.get(0);

    throw new IllegalStateException(MessageFormat.format(R.R.duplicatedOrderField(), fn));
  }

  @Override
  public String toSQL() {
    // No items yields null, but items that all render empty yield an empty string, because the
    // keyword prefix is only added once something was written.
    if (fields.isEmpty())
      return null;

    SQLKeywords keywords = getKeywords();

    StringBuffer sb = new StringBuffer();
    String separator = keywords.getKeyword("order.separator");
    for (SQLOrderField field : fields) {
      String snippet = field.toSQL();
      // Items with a blank field render as null in SQLOrderField.toSQL and are skipped here, so
      // they leave no stray separator.
      if (StringUtil.isNullOrEmpty(snippet))
        continue;
      if (sb.length() > 0) {
        sb.append(separator);
        sb.append(" ");
      }
      sb.append(snippet);
    }
    if (sb.length() > 0) {
      // The prefix is inserted last. For example, items "a" ascending and "b" descending give the
      // order keyword, a space, a's snippet, the separator, a space, then b's snippet.
      sb.insert(0, " ");
      sb.insert(0, keywords.getKeyword("order"));
    }
    return sb.toString();
  }

  /** 本类没有需要导出的参数，因此本方法什么也没有做。 */
  @Override
  public void pullSQLParameters(SQLParameters parameters) throws IllegalArgumentException {
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((fields == null) ? 0 : fields.hashCode());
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
    SQLOrderClause other = (SQLOrderClause) obj;
    if (fields == null) {
      if (other.fields != null)
        return false;
    } else if (!fields.equals(other.fields))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return toSQL();
  }

  @Override
  public SQLOrderClause clone() {
    // Starts from the no-dialect constructor; inject then copies the base clause state and clones
    // each item.
    SQLOrderClause other = new SQLOrderClause();
    other.inject(this);
    return other;
  }

  @Override
  protected void inject(SQLClause source) {
    super.inject(source);
    if (source instanceof SQLOrderClause) {
      // Clearing first makes injecting into a non-empty clause replace its items rather than
      // append to them.
      fields.clear();
      for (SQLOrderField sourceField : ((SQLOrderClause) source).fields)
        fields.add(sourceField.clone());
    }
  }

  /**
   * Whitespace plus the dialect's separator keyword, so a name that still carries a trailing
   * separator from a hand-written list is matched without it.
   */
  private String getStripChars() {
    if (stripChars == null)
      stripChars = DEFAULT_STRIP_CHARS + getKeywords().getKeyword("order.separator");
    return stripChars;
  }

  /**
   * Guards the item list so toSQL and getSingleField never meet a null entry; every add and set
   * variant ignores null rather than throwing.
   */
  private class FieldList extends ArrayList<SQLOrderField> {
    private static final long serialVersionUID = 5440445974635150803L;

    @Override
    public boolean add(SQLOrderField element) {
      if (element == null)
        return false;
      return super.add(element);
    }

    @Override
    public void add(int index, SQLOrderField element) {
      if (element != null)
        super.add(index, element);
    }

    @Override
    public boolean addAll(Collection<? extends SQLOrderField> c) {
      boolean changed = false;
      for (SQLOrderField e : c) {
        // Goes through add so null entries are skipped; returns true only if at least one item was
        // appended.
        if (add(e))
          changed = true;
      }
      return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends SQLOrderField> c) {
      List<SQLOrderField> list = new ArrayList<SQLOrderField>();
      for (SQLOrderField e : c) {
        if (e != null)
          list.add(e);
      }
      return super.addAll(index, list);
    }

    @Override
    public SQLOrderField set(int index, SQLOrderField element) throws IllegalArgumentException {
      // A null replacement leaves the slot unchanged and returns null instead of the old element.
      if (element == null)
        return null;
      return super.set(index, element);
    }
  }
}

/*
 * Keeps the parameters of a SQL statement in two groups: an ordered list of positional parameters
 * indexed from zero, and a map of named parameters. Callers fill it with add, set or addAll, read
 * values back with get or getOrdinalValues, and combine the sets of several statement parts with
 * merge. The Object-typed set, get, remove and exists accept an Integer for a position or a String
 * for a name, and route Integer calls to the int overloads. Getting a missing parameter returns
 * null, just as for one stored with a null value, so exists is the way to tell the two apart.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.lang.ExceptionUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SQL参数集
 * <p>
 * 可以保存两种类型的SQL参数：
 * <li>位置索引参数，即从整数0开始的整数索引
 * <li>命名参数，即以字符串为索引的参数
 * 
 * @see SQLParameter
 */
public class SQLParameters implements Serializable {
  private static final long serialVersionUID = 781751540556836069L;

  /**
   * Positions are list indexes, so removing an entry shifts every later position down by one.
   */
  private List<SQLParameter> ordinals = new ArrayList<SQLParameter>();
  /**
   * A HashMap, so named parameters have no defined order.
   */
  private Map<String, SQLParameter> nameds = new HashMap<String, SQLParameter>();

  public SQLParameters() {
  }

  /** 取得所有位置索引参数列表 */
  public List<SQLParameter> getOrdinals() {
    // Returns the internal list itself, so changes made through it change this set.
    return ordinals;
  }

  /** 设置位置索引参数集 */
  public void setOrdinals(List<SQLParameter> ordinals) {
    // A non-null list is adopted as is, not copied, and becomes the live list of this set.
    if (ordinals == null)
      this.ordinals.clear();
    else
      this.ordinals = ordinals;
  }

  /** 取得所有命名索引参数列表 */
  public List<SQLNamedParameter> getNameds() {
    // Builds fresh objects on each call, in the map's iteration order.
    List<SQLNamedParameter> list = new ArrayList<SQLNamedParameter>();
    for (Map.Entry<String, SQLParameter> entry : nameds.entrySet()) {
      SQLNamedParameter parameter = new SQLNamedParameter();
      parameter.setName(entry.getKey());
      parameter.inject(entry.getValue());
      list.add(parameter);
    }
    return list;
  }

  /** 设置命名索引参数集 */
  public void setNameds(List<SQLNamedParameter> nameds) {
    this.nameds.clear();
    if (nameds == null)
      return;

    // A later entry with the same name replaces an earlier one.
    for (SQLNamedParameter named : nameds) {
      SQLParameter parameter = new SQLParameter();
      parameter.inject(named);
      this.nameds.put(named.getName(), parameter);
    }
  }

  /** 清除所有参数 */
  public void clear() {
    ordinals.clear();
    nameds.clear();
  }

  /**
   * 增加一个值到集合位置索引参数列表最末
   * 
   * @return 新位置索引参数
   */
  public SQLParameter add(Object value) {
    SQLParameter parameter = new SQLParameter();
    parameter.setValue(value);
    ordinals.add(parameter);
    return parameter;
  }

  /**
   * 设置指定的位置索引参数
   * 
   * @param position
   *          位置索引
   * @return 设置后的位置索引参数
   * @throws IllegalArgumentException
   *           插入的位置不能小于零
   */
  public SQLParameter set(int position, Object value) throws IllegalArgumentException {
    if (position < 0)
      throw new IllegalArgumentException(
          MessageFormat.format(R.R.illegalParameterPosition(), position));

    // An existing slot keeps its object and only has its value replaced.
    if (position < ordinals.size()) {
      SQLParameter parameter = ordinals.get(position);
      parameter.setValue(value);
      return parameter;
    }

    // Gaps are padded with null-valued parameters; with 2 entries, set(5, x) adds null parameters
    // at 2, 3 and 4 and then x at 5, leaving 6 entries.
    for (int index = ordinals.size(); index < position; index++) {
      SQLParameter parameter = new SQLParameter();
      parameter.setValue(null);
      ordinals.add(parameter);
    }
    SQLParameter parameter = new SQLParameter();
    parameter.setValue(value);
    ordinals.add(parameter);
    return parameter;
  }

  /**
   * 设置指定的参数
   * 
   * @param indicator
   *          参数索引，只支持整数和字符串两种类型
   * @return 设置后的参数
   * @throws IllegalArgumentException
   *           参数类型不合法或插入的位置不能小于零
   */
  public SQLParameter set(Object indicator, Object value) throws IllegalArgumentException {
    if (indicator == null)
      throw ExceptionUtil.nullArgument("indicator");
    // Only Integer counts as a position; a Long or Short indicator falls through to the exception.
    if (indicator instanceof Integer) {
      int position = ((Integer) indicator).intValue();
      return set(position, value);
    }
    if (indicator instanceof String) {
      String name = (String) indicator;
      // A fresh object replaces any parameter already stored under this name.
      SQLParameter parameter = new SQLParameter();
      parameter.setValue(value);
      nameds.put(name, parameter);
      return parameter;
    }

    throw new IllegalArgumentException(MessageFormat.format(
        R.R.illegalParameterIndicatorClass(), indicator.getClass().getName()));
  }

  /** 在尾部增加一组值（有序） */
  public void addAll(Collection<?> values) {
    if (values == null)
      return;
    for (Object value : values)
      add(value);
  }

  /**
   * 删除位置索引参数
   * 
   * @return true - 删除成功，否则为false
   */
  public boolean remove(int position) {
    if (position >= 0 && position < ordinals.size()) {
      ordinals.remove(position);
      return true;
    }
    return false;
  }

  /**
   * 删除指定参数
   * 
   * @return true - 删除成功，否则为false
   */
  public boolean remove(Object indicator) {
    if (indicator == null)
      return false;
    if (indicator instanceof Integer) {
      int position = ((Integer) indicator).intValue();
      // The int local selects remove(int), so this does not recurse into remove(Object).
      return remove(position);
    }
    if (indicator instanceof String) {
      String name = (String) indicator;
      if (nameds.containsKey(name)) {
        nameds.remove(name);
        return true;
      }
      return false;
    }

    return false;
  }

  /** 取得所有命名参数的名字集，不包括位置索引参数 */
  public Set<String> getNames() {
    // HashMap's key set is a view, so removing a name from it removes that parameter here.
    return nameds.keySet();
  }

  /** 取得指定的位置索引参数的值 */
  public Object get(int position) {
    if (position >= 0 && position < ordinals.size())
      return ordinals.get(position).getValue();
    else
      return null;
  }

  /** 取得指定参数的值 */
  public Object get(Object indicator) {
    if (indicator == null)
      return null;
    if (indicator instanceof Integer) {
      int position = ((Integer) indicator).intValue();
      return get(position);
    }
    if (indicator instanceof String) {
      String name = (String) indicator;
      if (nameds.containsKey(name))
        return nameds.get(name).getValue();
      else
        return null;
    }
    return null;
  }

  /** 判断本集合是否为空 */
  public boolean isEmpty() {
    return ordinals.isEmpty() && nameds.isEmpty();
  }

  /**
   * 判断指定的位置索引参数是否存在
   * 
   * @return true - 存在，否则为false
   */
  public boolean exists(int position) {
    return (position >= 0 && position < ordinals.size());
  }

  /**
   * 判断指定的参数是否存在
   * 
   * @param indicator
   *          参数索引，只支持整数和字符串两种类型，其他类型参数会被当作是不存在的
   * @return true - 存在，否则为false
   */
  public boolean exists(Object indicator) {
    if (indicator == null)
      return false;
    if (indicator instanceof Integer) {
      int position = ((Integer) indicator).intValue();
      return exists(position);
    }
    if (indicator instanceof String) {
      String name = (String) indicator;
      return nameds.containsKey(name);
    }
    return false;
  }

  /** 取得所有位置索引参数的值列表，包括没有赋值的参数，这些参数的值为null */
  public List<Object> getOrdinalValues() {
    List<Object> list = new ArrayList<Object>();
    // getValue may deserialize a stored serial string on the way.
    for (SQLParameter parameter : ordinals)
      list.add(parameter.getValue());
    return list;
  }

  /** 使用此对象合并另一个对象。另一对象的所有位置索引参数均会顺序排在本对象位置索引参数后 */
  public void merge(SQLParameters other) {
    if (other == null)
      return;

    // The other set's positional parameters follow this set's, so with 3 entries here the other's
    // position 0 becomes position 3. The parameter objects are shared, not cloned, so setValue
    // through either set changes both.
    this.ordinals.addAll(other.ordinals);
    for (Map.Entry<String, SQLParameter> entry : other.nameds.entrySet()) {
      // Same-named entries from the other set replace this set's entries.
      this.nameds.put(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    if (!ordinals.isEmpty())
      sb.append(ordinals.toString());
    // The newline is added only after ordinals were written, so the output is the ordinals, the
    // names, or both separated by a newline.
    if (sb.length() > 0)
      sb.append("\n");
    if (!nameds.isEmpty())
      sb.append(nameds.toString());
    return sb.toString();
  }

  @Override
  public SQLParameters clone() {
    SQLParameters other = new SQLParameters();
    // Each parameter is cloned, so changes to the clone never reach this set.
    for (SQLParameter ordinal : this.ordinals) {
      other.ordinals.add(ordinal.clone());
    }
    for (Map.Entry<String, SQLParameter> entry : nameds.entrySet()) {
      other.nameds.put(entry.getKey(), entry.getValue().clone());
    }
    return other;
  }
}

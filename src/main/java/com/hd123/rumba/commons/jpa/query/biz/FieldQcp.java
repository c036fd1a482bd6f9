/*
 * Base for per-field processors: holds the query field name, an optional table, the column, an
 * optional operator whitelist and an optional converter, and supplies the SQL fragment builders
 * that subclasses pick from in process. supports matches a condition by exact field name and, when
 * a whitelist is set, by operator, letting a dispatcher choose this processor; assertValidOperator
 * repeats the operator check inside process. Every builder starts from getQualifiedField, so the
 * column must be set before processing, and each parameter passes through the converter before it
 * is bound.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.QueryCondition;
import com.hd123.rumba.commons.i18n.DefaultStringValue;
import com.hd123.rumba.commons.i18n.Resources;
import com.hd123.rumba.commons.jpa.query.sql.SCE;
import com.hd123.rumba.commons.jpa.query.sql.SQLWildcard;
import com.hd123.rumba.commons.lang.StringUtil;
import com.hd123.rumba.commons.util.converter.ArrayListConverter;
import com.hd123.rumba.commons.util.converter.Converter;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 字段查询条件处理器。
 * <p>
 * 可以从此类派生实现特定的字段查询。如 {@link CommonFieldQcp} 。
 */
public abstract class FieldQcp implements QueryConditionProcessor, HasSupports {

  private String field;
  private String dbTable;
  private String dbField;
  /**
   * Null means every operator is accepted by both supports and assertValidOperator.
   */
  private String[] validOperators;

  /**
   * Optional; when null, parameters are bound unchanged.
   */
  private Converter converter;

  /** 返回查询字段。 */
  public String getField() {
    return field;
  }

  /** 设置查询字段。 */
  public void setField(String field) {
    this.field = field;
  }

  /**
   * 返回数据表。
   * 
   * @return 数据表，可能返回 null 。
   */
  public String getDbTable() {
    return dbTable;
  }

  /**
   * 设置数据表。
   * 
   * @param dbTable
   *          数据表，允许为空。
   */
  public void setDbTable(String dbTable) {
    // Blank names become null so getQualifiedField omits the table prefix instead of writing a
    // blank one.
    if (StringUtil.isNullOrBlank(dbTable))
      this.dbTable = null;
    else
      this.dbTable = dbTable.trim();
  }

  /**
   * 返回查询字段所对应的数据字段。
   */
  public String getDbField() {
    return dbField;
  }

  /**
   * 设置查询字段所对应的数据字段。
   */
  public void setDbField(String dbField) {
    // Only trimmed here; a blank column is rejected later by getQualifiedField.
    this.dbField = dbField == null ? null : dbField.trim();
  }

  /**
   * 返回包含数据表的字段名。
   * 
   * @throws IllegalStateException
   *           当数据字段未设置时候，抛出此异常。
   * @see #getDbField()
   * @see #getDbTable()
   */
  public String getQualifiedField() throws IllegalStateException {
    // Example: table "o" and column "code" give "o.code", with no table just "code"; a null or
    // blank column throws with the message from R.
    if (StringUtil.isNullOrBlank(dbField))
      throw new IllegalStateException(R.R.illegalField());
    StringBuffer sb = new StringBuffer();
    if (dbTable != null) {
      sb.append(dbTable);
      sb.append('.');
    }
    sb.append(dbField);
    return sb.toString();
  }

  protected String[] getValidOperators() {
    return validOperators;
  }

  protected void setValidOperators(String[] validOperators) {
    this.validOperators = validOperators;
  }

  /** 返回用于转换参数的转换器。 */
  public Converter getConverter() {
    return converter;
  }

  public void setConverter(Converter converter) {
    this.converter = converter;
  }

  @Override
  public boolean supports(QueryCondition condition) {
    if (condition == null)
      return false;
    // ObjectUtils.equals treats two nulls as equal, so a processor with no field set supports
    // conditions that have no field.
    if (!ObjectUtils.equals(field, condition.getField()))
      return false;
    if (validOperators == null)
      return true;
    return ArrayUtils.contains(validOperators, condition.getOperator());
  }

  /**
   * 校验查询表达式是否支持。
   * 
   * @param condition
   *          查询表达式，允许为空。
   * @throws UnknownConditionException
   *           当指定的查询表达式 <code>condition</code> 的操作符不被支持时，则抛出此异常。
   */
  protected void assertValidOperator(QueryCondition condition) throws UnknownConditionException {
    // A null condition passes silently here; CommonFieldQcp and EnumFieldQcp reject null before
    // calling this.
    if (condition == null)
      return;

    if (validOperators == null)
      return;

    if (!ArrayUtils.contains(validOperators, condition.getOperator()))
      throw new UnknownConditionException(condition.getOperation());
  }

  protected SCE processEquals(Object parameter) {
    StringBuffer sb = new StringBuffer();
    sb.append(getQualifiedField());

    // A null operand becomes "is null", because "= ?" bound to null never matches in SQL.
    if (parameter == null) {
      sb.append(" is null");
      return SCE.cond(sb.toString());
    } else {
      sb.append(" = ?");
      return SCE.cond(sb.toString(), convertParameter(parameter));
    }
  }

  protected SCE processIsNull() {
    StringBuffer sb = new StringBuffer();
    sb.append(getQualifiedField());
    sb.append(" is null");
    return SCE.cond(sb.toString());

  }

  protected SCE processIn(List<Object> parameters) {
    if (parameters == null || parameters.isEmpty())
      return SCE.cond("1 = 0");

    // Conversion runs before null handling, so values the converter maps to null end up in the is
    // null branch.
    List<Object> ripeParameters = convertParameters(parameters);

    boolean hasNull = ripeParameters.contains(null);
    // Nulls are split out because IN never matches null; for example [1, null, 2] gives "o.code in
    // ?" bound to [1, 2] OR'd with "o.code is null".
    ripeParameters = ListUtils.removeAll(ripeParameters, Arrays.asList((Object) null));

    SCE isNull = null;
    if (hasNull) {
      StringBuffer sb = new StringBuffer();
      sb.append(getQualifiedField());
      sb.append(" is null");
      isNull = SCE.cond(sb.toString());
    }

    SCE in = null;
    if (!ripeParameters.isEmpty()) {
      StringBuffer sb = new StringBuffer();
      sb.append(getQualifiedField());
      sb.append(" in ?");
      in = SCE.cond(sb.toString(), ripeParameters);
    }

    if (isNull != null && in != null)
      return SCE.or(in, isNull);
    else if (isNull == null && in != null)
      return in;
    else if (isNull != null && in == null)
      return isNull;
    else {
      // Reached only if the converted list is empty; with assertions enabled this fails, otherwise
      // it yields 1 = 0.
      assert false;
      return SCE.cond("1 = 0");
    }
  }

  /**
   * Builds "column op ?" with one converted bind value, for example ">" gives "o.code > ?".
   */
  protected SCE processOne(String qlOperator, Object parameter) {
    StringBuffer sb = new StringBuffer();
    sb.append(getQualifiedField());
    sb.append(' ');
    sb.append(qlOperator);
    sb.append(" ?");
    return SCE.cond(sb.toString(), convertParameter(parameter));
  }

  protected SCE processBetween(List<Object> parameters, boolean equalLow, boolean equalHigh) {
    Object low = null;
    Object high = null;
    if (parameters != null) {
      if (parameters.size() >= 1)
        low = parameters.get(0);
      if (parameters.size() >= 2)
        high = parameters.get(1);
    }

    // Each present bound adds one comparison to the AND; with only a low bound, such as
    // closed-open [5], the result holds just "o.code >= ?", and with neither bound the AND is
    // returned empty.
    SCE and = SCE.and();
    if (low != null) {
      if (equalLow)
        and.append(processOne(">=", low));
      else
        and.append(processOne(">", low));
    }

    if (high != null) {
      if (equalHigh)
        and.append(processOne("<=", high));
      else
        and.append(processOne("<", high));
    }

    return and;
  }

  /**
   * The converted value and the wildcard are both handed to SCE.cond, which decides how the
   * wildcard is applied.
   */
  protected SCE processLikes(Object parameter, SQLWildcard wildcard) {
    StringBuffer sb = new StringBuffer();
    sb.append(getQualifiedField());
    sb.append(" like ?");
    return SCE.cond(sb.toString(), convertParameter(parameter), wildcard);
  }

  protected Object convertParameter(Object in) {
    if (converter == null)
      return in;
    else
      return converter.convert(in);
  }

  @SuppressWarnings("unchecked")
  protected List<Object> convertParameters(List<Object> ins) {
    // Without a converter the caller's list itself is returned; with one, each element is
    // converted through ArrayListConverter.
    if (converter == null)
      return ins;
    else
      return ArrayListConverter.newConverter(converter).convert(ins);
  }

  /**
   * Localized message resources; the annotation supplies the default text for illegalField.
   */
  public static interface R {
    static final R R = Resources.create(R.class);

    @DefaultStringValue("缺少有效的字段名。")
    String illegalField();
  }
}

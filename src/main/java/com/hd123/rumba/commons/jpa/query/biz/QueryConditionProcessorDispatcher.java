/*
 * Routes a single query condition to the first registered processor that accepts it, and builds
 * field processors from a field name, a table and column, and an optional parameter type, operator
 * list and converter. Processors are tried in registration order. One that implements HasSupports
 * and rejects the condition is skipped, one that throws UnknownConditionException counts as a
 * miss, and the first non-null SCE wins. When every processor misses, process throws
 * UnknownConditionException carrying the condition's operation. The operator list stored on a
 * field processor comes from joinValidOperators, which consults a per-type default table.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.Cop;
import com.hd123.rumba.commons.biz.query.QueryCondition;
import com.hd123.rumba.commons.i18n.DefaultStringValue;
import com.hd123.rumba.commons.i18n.Resources;
import com.hd123.rumba.commons.jpa.query.sql.SCE;
import com.hd123.rumba.commons.lang.StringUtil;
import com.hd123.rumba.commons.util.converter.Converter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 查询条件处分发器。
 * <p>
 * 此分发器将依次将条件委托给注册的处理器进行处理直到有处理器能够处理。
 * 
 * 
 */
@SuppressWarnings("rawtypes")
public class QueryConditionProcessorDispatcher implements
    QueryConditionProcessor {
  /**
   * Localized message templates created through Resources; the annotation gives the default text,
   * and MessageFormat fills {0} with a parameter name or a type name.
   */
  public static interface R {
    R R = Resources.create(R.class);

    @DefaultStringValue("查询筛选条件字段{0}禁止为null或空白字符串。")
    String illegalField();

    @DefaultStringValue("数据表字段{0}禁止为null或空白字符串。")
    String illegalDbField();

    @DefaultStringValue("不支持的数据表字段类型：{0}")
    String unsupportedDbFieldType();
  }

  /**
   * Default operators per field type, matched with isAssignableFrom rather than equality.
   * Integer.class finds the Number entry and java.sql.Timestamp finds the Date entry, while
   * int.class matches only the int entry. Enum types have no entry and are handled separately.
   */
  private static final Map<Class<?>, String[]> DB_FIELD_TYPE_OPERATORS = new HashMap<Class<?>, String[]>();

  static {
    DB_FIELD_TYPE_OPERATORS.put(boolean.class, Cop.BOOLEAN_OPERATORS);
    DB_FIELD_TYPE_OPERATORS.put(Boolean.class, Cop.BOOLEAN_OPERATORS);

    DB_FIELD_TYPE_OPERATORS.put(byte.class, Cop.NUMBER_OPERATORS);
    DB_FIELD_TYPE_OPERATORS.put(short.class, Cop.NUMBER_OPERATORS);
    DB_FIELD_TYPE_OPERATORS.put(int.class, Cop.NUMBER_OPERATORS);
    DB_FIELD_TYPE_OPERATORS.put(long.class, Cop.NUMBER_OPERATORS);
    DB_FIELD_TYPE_OPERATORS.put(float.class, Cop.NUMBER_OPERATORS);
    DB_FIELD_TYPE_OPERATORS.put(double.class, Cop.NUMBER_OPERATORS);
    DB_FIELD_TYPE_OPERATORS.put(Number.class, Cop.NUMBER_OPERATORS);

    DB_FIELD_TYPE_OPERATORS.put(char.class, Cop.CHARACTER_OPERATORS);
    DB_FIELD_TYPE_OPERATORS.put(Character.class, Cop.CHARACTER_OPERATORS);
    DB_FIELD_TYPE_OPERATORS.put(String.class, Cop.STRING_OPERATORS);

    DB_FIELD_TYPE_OPERATORS.put(Date.class, Cop.DATE_OPERATORS);
  }

  /**
   * Processors in the order they were registered, which is also the order process tries them.
   * addField appends to this same list, so fields and custom processors interleave by call order.
   */
  private List<QueryConditionProcessor> processors = new ArrayList<QueryConditionProcessor>();

  /**
   * 清除所有已经登记的查询条件处理器。
   */
  public void clear() {
    // Removes custom processors and registered fields alike.
    processors.clear();
  }

  /**
   * 登记一个查询条件处理器。
   * 
   * @param processor
   *          查询条件处理器。
   */
  public void addProcessor(QueryConditionProcessor processor) {
    // A null processor is ignored without error.
    if (processor != null) {
      processors.add(processor);
    }
  }

  /**
   * 登记一个查询筛选条件字段。
   * 
   * @param field
   *          查询筛选条件字段，非空白字符串。
   * @param dbTable
   *          数据表名。
   * @param dbField
   *          数据表字段，非空白字符串。
   * @throws IllegalArgumentException
   *           无效的参数。
   */
  public void addField(String field, String dbTable, String dbField)
      throws IllegalArgumentException {
    // Without a parameter type the operator list stays null, because joinValidOperators returns
    // the given list unchanged when the type is null.
    addField(field, dbTable, dbField, null, (String[]) null, null);
  }

  /**
   * 登记一个查询筛选条件字段。
   * 
   * @param field
   *          查询筛选条件字段，非空白字符串。
   * @param dbTable
   *          数据表名。
   * @param dbField
   *          数据表字段，非空白字符串。
   * @param parameterType
   *          参数类型。数值型支持Byte/byte, Short/short, Integer/int,
   *          Long/long, Float/float, Double,
   *          java.lang.Number，布尔型支持Boolean/boolean，字符型支持Character/char 和
   *          String，时间型支持java.util.Date，另支持枚举类型，其它类型不支持。null表示和数据表字段类型一致。
   * @throws IllegalArgumentException
   *           无效的参数。
   */
  public void addField(String field, String dbTable, String dbField,
      Class parameterType)
      throws IllegalArgumentException {
    addField(field, dbTable, dbField, parameterType, (String[]) null, null);
  }

  /**
   * 登记一个查询筛选条件字段。
   * 
   * @param field
   *          查询筛选条件字段，非空白字符串。
   * @param dbTable
   *          数据表名。
   * @param dbField
   *          数据表字段，非空白字符串。
   * @param validOperators
   *          此参数所对应数据表字段的合法运算符。null代表和数据库字段相应类型一致。
   * @throws IllegalArgumentException
   *           无效的参数。
   */
  public void addField(String field, String dbTable, String dbField,
      String[] validOperators) throws IllegalArgumentException {
    addField(field, dbTable, dbField, null, validOperators, null);
  }

  /**
   * 登记一个查询筛选条件字段。
   * 
   * @param field
   *          查询筛选条件字段，非空白字符串。
   * @param dbTable
   *          数据表名。
   * @param dbField
   *          数据表字段，非空白字符串。
   * @param parameterType
   *          参数类型。数值型支持Byte/byte, Short/short, Integer/int,
   *          Long/long, Float/float, Double,
   *          java.lang.Number，布尔型支持Boolean/boolean，字符型支持Character/char 和
   *          String，时间型支持java.util.Date，另支持枚举类型，其它类型不支持。null表示和数据表字段类型一致。
   * @param converter
   *          参数转换器。
   * @throws IllegalArgumentException
   *           无效的参数。
   */
  public void addField(String field, String dbTable, String dbField,
      Class parameterType, Converter converter)
      throws IllegalArgumentException {
    addField(field, dbTable, dbField, parameterType, (String[]) null, converter);
  }

  /**
   * 登记一个查询筛选条件字段。
   * 
   * @param field
   *          查询筛选条件字段，非空白字符串。
   * @param dbTable
   *          数据表名。
   * @param dbField
   *          数据表字段，非空白字符串。
   * @param validOperators
   *          此参数所对应数据表字段的合法运算符。null代表和数据库字段相应类型一致。
   * @param converter
   *          参数转换器。
   * @throws IllegalArgumentException
   *           无效的参数。
   */
  public void addField(String field, String dbTable, String dbField,
      String[] validOperators, Converter converter)
      throws IllegalArgumentException {
    addField(field, dbTable, dbField, null, validOperators, converter);
  }

  /**
   * 登记一个查询筛选条件字段。
   * 
   * @param field
   *          查询筛选条件字段，非空白字符串。
   * @param dbTable
   *          数据表名。
   * @param dbField
   *          数据表字段，非空白字符串。
   * @param parameterType
   *          参数类型。数值型支持Byte/byte, Short/short, Integer/int,
   *          Long/long, Float/float, Double,
   *          java.lang.Number，布尔型支持Boolean/boolean，字符型支持Character/char 和
   *          String，时间型支持java.util.Date，另支持枚举类型，其它类型不支持。null表示和数据表字段类型一致。
   * @param validOperators
   *          此参数所对应数据表字段的合法运算符。null代表和数据库字段相应类型一致。
   * @param converter
   *          参数转换器。
   * @throws IllegalArgumentException
   *           无效的参数。
   */
  public void addField(String field, String dbTable, String dbField,
      Class parameterType, String[] validOperators,
      Converter converter)
      throws IllegalArgumentException {
    // The field is validated and trimmed before anything is built; the message receives the
    // literal parameter name as {0}.
    if (StringUtil.isNullOrBlank(field)) {
      throw new IllegalArgumentException(
          MessageFormat.format(R.R.illegalField(), "field"));
    }
    String ripeField = field.trim();

    // dbField is only checked, not trimmed. dbTable is not checked at all, so a null table is
    // passed on as is.
    if (StringUtil.isNullOrBlank(dbField)) {
      throw new IllegalArgumentException(
          MessageFormat.format(R.R.illegalDbField(), "dbField"));
    }

    FieldQcp qcp = null;
    // Enum parameter types get a processor built for that enum class; every other type, or no
    // type, gets the common processor.
    if (parameterType != null && parameterType.isEnum()) {
      qcp = EnumFieldQcp.newInstance(parameterType);
    } else {
      qcp = new CommonFieldQcp();
    }

    qcp.setField(ripeField);
    qcp.setDbTable(dbTable);
    qcp.setDbField(dbField);

    // This can throw IllegalArgumentException for an unsupported type. The processor is added only
    // afterwards, so a failed call registers nothing.
    String[] joinedValidOperators = joinValidOperators(parameterType,
        validOperators);
    qcp.setValidOperators(joinedValidOperators);
    qcp.setConverter(converter);

    // There is no duplicate check: registering the same field twice adds two processors, and the
    // earlier one is tried first.
    processors.add(qcp);
  }

  @Override
  public SCE process(QueryCondition condition) throws UnknownConditionException {
    if (condition == null) {
      return null;
    }

    SCE sce = null;
    for (QueryConditionProcessor p : processors) {
      sce = dispatch(p, condition);
      if (sce != null) {
        return sce;
      }
    }// for

    // Reached when the list is empty or when every processor declined or returned null.
    throw new UnknownConditionException(condition.getOperation());
  }

  private SCE dispatch(QueryConditionProcessor processor,
      QueryCondition condition) {
    assert processor != null;
    assert condition != null;

    // Processors that do not implement HasSupports are always invoked.
    if (processor instanceof HasSupports) {
      HasSupports hs = (HasSupports) processor;
      boolean supports = hs.supports(condition);
      if (!supports) {
        return null;
      }
    }

    // UnknownConditionException is turned into a miss so the next processor gets a chance; any
    // other exception propagates out of process.
    try {
      return processor.process(condition);
    } catch (UnknownConditionException e) {
      return null;
    }
  }

  /**
   * 联合操作符。
   * 
   * @param dbFieldType
   *          数据表字段类型。
   * @param validOperators
   *          此参数所对应数据表字段的合法运算符。null代表和数据库字段相应类型一致。
   * @return 联合后的操作符。
   * @throws IllegalArgumentException
   *           无效的数据库字段类型。
   */
  private String[] joinValidOperators(Class dbFieldType,
      String[] validOperators) throws IllegalArgumentException {
    // With no type there is nothing to intersect with, so the caller's list is returned as is,
    // possibly null.
    if (dbFieldType == null) {
      return validOperators;
    }

    /* 1, 获取数据表字段类型中默认支持的操作符 */
    String[] dbFieldValidOperators = null;
    for (Map.Entry<Class<?>, String[]> entry : DB_FIELD_TYPE_OPERATORS
        .entrySet()) {
      if (entry.getKey().isAssignableFrom(dbFieldType)) {
        dbFieldValidOperators = entry.getValue();
      }
    }

    // Enums fall back to the enum operators; any other type without a table entry is rejected.
    if (dbFieldValidOperators == null && dbFieldType.isEnum()) {
      dbFieldValidOperators = Cop.ENUM_OPERATORS;
    }

    if (dbFieldValidOperators == null) {
      throw new IllegalArgumentException(
          MessageFormat.format(R.R.unsupportedDbFieldType(), dbFieldType.getName()));
    }

    // When no explicit list is given, the type's defaults apply in full.
    if (validOperators == null) {
      return dbFieldValidOperators;
    }

    /* 2, 取参数指定的运算符 */
    Set<String> sets = new HashSet<String>();
    sets.addAll(Arrays.asList(dbFieldValidOperators));
    sets.addAll(Arrays.asList(validOperators));

    /* 3, 取二者的相交项 */
    Set<String> joinedOperators = new HashSet<String>();
    for (String s : sets) {
      if (ArrayUtils.contains(dbFieldValidOperators, s)
          && ArrayUtils.contains(validOperators, s)) {
        joinedOperators.add(s);
      }
    }

    /* 4, 返回结果 */
    return joinedOperators.toArray(new String[0]);
  }

}

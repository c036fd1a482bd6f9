package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.util.converter.Converter;

/**
 * 条件转换器构建器。
 * <p>
 * 可以使用此构建器快速构建一个条件转换器。使用 {@link #newBuilder()} 生产一个构建器。
 * <p>
 * 条件转换器的界面请参见 {@link ConditionProcessor} 。
 * 
 */
public class ConditionProcessorBuilder {
  /**
   * Each builder owns one GeneralConditionProcessor. Every add call registers into its dispatcher,
   * and build() returns this same instance.
   */
  private GeneralConditionProcessor processor = new GeneralConditionProcessor();

  /**
   * 生产一个新的构建器。
   */
  public static ConditionProcessorBuilder newBuilder() {
    return new ConditionProcessorBuilder();
  }

  /**
   * The constructor is private, so instances come only from newBuilder().
   */
  private ConditionProcessorBuilder() {
  }

  /**
   * 增加指定的查询表达式转换器。
   * <p>
   * 请参见 {@link QueryConditionProcessorDispatcher#addProcessor(QueryConditionProcessor)}。
   */
  public ConditionProcessorBuilder addProcessor(QueryConditionProcessor processor) {
    // Each add method returns this so that registrations can be chained.
    this.processor.getDispatcher().addProcessor(processor);
    return this;
  }

  /**
   * 添加一个字段，并指定对应的数据字段。
   * <p>
   * 请参见 {@link QueryConditionProcessorDispatcher#addField(String, String, String)}。
   */
  public ConditionProcessorBuilder addField(String field, String dbTable, String dbField)
      throws IllegalArgumentException {
    processor.getDispatcher().addField(field, dbTable, dbField);
    return this;
  }

  /**
   * 添加一个字段，并指定对应的数据字段及其参数的数据类型。
   * <p>
   * 请参见
   * {@link QueryConditionProcessorDispatcher#addField(String, String, String, Class)}
   * 。
   */
  public ConditionProcessorBuilder addField(String field, String dbTable, String dbField,
      Class parameterType) throws IllegalArgumentException {
    processor.getDispatcher().addField(field, dbTable, dbField, parameterType);
    return this;
  }

  /**
   * 添加一个字段，并指定对应的数据字段及其有效的操作符。
   * <p>
   * 请参见
   * {@link QueryConditionProcessorDispatcher#addField(String, String, String, String[])}
   * 。
   */
  public ConditionProcessorBuilder addField(String field, String dbTable, String dbField,
      String[] validOperators) throws IllegalArgumentException {
    processor.getDispatcher().addField(field, dbTable, dbField, validOperators);
    return this;
  }

  /**
   * 添加一个字段，并指定对应的数据字段、其参数的数据类型以及转换器。
   * <p>
   * 请参见
   * {@link QueryConditionProcessorDispatcher#addField(String, String, String, Class, Converter)}
   * 。
   */
  public ConditionProcessorBuilder addField(String field, String dbTable, String dbField,
      Class parameterType, Converter converter) throws IllegalArgumentException {
    processor.getDispatcher().addField(field, dbTable, dbField, parameterType, converter);
    return this;
  }

  /**
   * 添加一个字段，并指定对应的数据字段、其有效的操作符以及转换器。
   * <p>
   * 请参见
   * {@link QueryConditionProcessorDispatcher#addField(String, String, String, String[], Converter)}
   * 。
   */
  public ConditionProcessorBuilder addField(String field, String dbTable, String dbField,
      String[] validOperators, Converter converter) throws IllegalArgumentException {
    processor.getDispatcher().addField(field, dbTable, dbField, validOperators, converter);
    return this;
  }

  /**
   * 添加一个字段，并指定对应的数据字段、其参数的数据类型、有效的操作符以及转换器。
   * <p>
   * 请参见
   * {@link QueryConditionProcessorDispatcher#addField(String, String, String, Class, String[], Converter)}
   * 。
   */
  public ConditionProcessorBuilder addField(String field, String dbTable, String dbField,
      Class parameterType, String[] validOperators, Converter converter)
          throws IllegalArgumentException {
    processor.getDispatcher().addField(field, dbTable, dbField, parameterType, validOperators,
        converter);
    return this;
  }

  /**
   * 生产条件转换器。
   */
  public ConditionProcessor build() {
    // This returns the live processor, not a copy. Add calls made after build() still change it,
    // and calling build() twice returns the same object.
    return processor;
  }
}

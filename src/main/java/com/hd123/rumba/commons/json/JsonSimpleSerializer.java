/*
 * Converts values to and from JSON through one shared Jackson ObjectMapper set up for default
 * typing. That setup writes type ids into the output, so readValue into Object can rebuild the
 * concrete types.
 */
package com.hd123.rumba.commons.json;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.impl.LaissezFaireSubTypeValidator;

/**
 * 简单的JSON序列化工具。
 * <p>
 * 序列化文本中记录了值的类型（字符串、布尔、整数和浮点数除外，它们由JSON本身表达），因此反序列化得到与原值相等的同类型对象。
 */
public class JsonSimpleSerializer {

  /**
   * A configured ObjectMapper can be shared across threads, so one static instance serves every
   * call.
   */
  @SuppressWarnings("deprecation")
  private static final ObjectMapper MAPPER = new ObjectMapper().activateDefaultTyping(
      LaissezFaireSubTypeValidator.instance, ObjectMapper.DefaultTyping.EVERYTHING);

  /** 序列化为JSON文本。 */
  public static String serialize(Object value) throws IllegalArgumentException {
    try {
      return MAPPER.writeValueAsString(value);
    } catch (IOException e) {
      // Jackson's checked IOException is rethrown unchecked, with the cause attached.
      throw new IllegalArgumentException(e);
    }
  }

  /** 从JSON文本反序列化。 */
  public static Object deserialize(String serial) throws IllegalArgumentException {
    try {
      return MAPPER.readValue(serial, Object.class);
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }
}

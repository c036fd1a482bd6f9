/*
 * Lifts an element Converter to one for lists. The private constructor leaves newConverter as the
 * only way to build one.
 */
package com.hd123.rumba.commons.util.converter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表转换器：用元素转换器逐个转换列表中的元素。
 */
public class ArrayListConverter<S, T> implements Converter<List<S>, ArrayList<T>> {

  public static <S, T> ArrayListConverter<S, T> newConverter(Converter<S, T> elementConverter) {
    return new ArrayListConverter<S, T>(elementConverter);
  }

  private Converter<S, T> elementConverter;

  private ArrayListConverter(Converter<S, T> elementConverter) {
    this.elementConverter = elementConverter;
  }

  /** null被转换为null。 */
  @Override
  public ArrayList<T> convert(List<S> source) {
    if (source == null)
      return null;
    ArrayList<T> list = new ArrayList<T>();
    // Converts elements in order, one output per input; null elements are passed to the element
    // converter unchanged.
    for (S element : source)
      list.add(elementConverter.convert(element));
    return list;
  }
}

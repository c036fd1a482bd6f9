package com.hd123.rumba.commons.util.converter;

/**
 * 转换器：把源对象转换为目标对象。
 * 
 * @param <S>
 *          源对象的类型。
 * @param <T>
 *          目标对象的类型。
 */
public interface Converter<S, T> {

  T convert(S source);
}

/*
 * Reflection helpers that derive primary-key column names from an entity class's JPA annotations
 * and join column names into strings for SQL. getPrimaryKeyFields walks the class hierarchy
 * looking for @IdClass, @Id or @EmbeddedId. It hands composite keys to getEmbeddedFields, which
 * collects column names from getters recursively.
 */
package com.hd123.rumba.commons.jpa.index;

import com.hd123.rumba.commons.lang.StringUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.Transient;

/**
 * 数据库索引管理工具。
 * 
 */
public class DbIndexUtil {

  /**
   * Puts the separator between items: {"a","b"} with "," gives "a,b". A null array gives "", and a
   * null separator concatenates the items with nothing between them.
   */
  public static String getFields(String[] fields, String separator) {
    StringBuffer sb = new StringBuffer();
    if (fields != null) {
      for (int i = 0; i < fields.length; i++) {
        if (i > 0 && separator != null)
          sb.append(separator);
        sb.append(fields[i]);
      }
    }

    return sb.toString();
  }

  /**
   * 获取实体类的主键信息。
   * 
   * @param entityClass
   *          实体类。
   * @return 主键字段数组；如果返回为空数组，则表示找不到。
   */
  public static String[] getPrimaryKeyFields(Class<?> entityClass) {
    // An empty array, not null, signals that no key was found.
    if (entityClass == null)
      return new String[] {};

    Class<?> clz = entityClass;
    // The first class up the hierarchy that declares a key wins. An @IdClass on that class takes
    // priority over its annotated getters.
    while (clz != null && !Object.class.equals(clz)) {
      IdClass idClass = clz
          .getAnnotation(IdClass.class);
      if (idClass != null) {
        return getEmbeddedFields(idClass.value(), null);
      }

      // Only public, non-static, non-@Transient getters are considered. The first @Id or
      // @EmbeddedId getter met in this class returns at once.
      Method[] methods = clz.getDeclaredMethods();
      for (Method method : methods) {
        if (method.getReturnType() == null)
          continue;
        if (!Modifier.isPublic(method.getModifiers())
            || Modifier.isStatic(method.getModifiers()))
          continue;
        if (method.getAnnotation(Transient.class) != null)
          continue; // 省略@Transient注解的方法。

        String methodName = method.getName();
        if (methodName.startsWith("get")) {
          if (method
              .getAnnotation(Id.class) != null) {
            if (method.getAnnotation(Embedded.class) == null
                && method.getReturnType().getAnnotation(
                    Embeddable.class) == null) {
              // The property name lowercases the first letter after "get", so getOrderNo gives
              // orderNo, unless a non-blank @Column name replaces it.
              String fieldName = methodName.substring(3, 4).toLowerCase()
                  + methodName.substring(4);
              Column column = method
                  .getAnnotation(Column.class);
              if (column != null && !StringUtil.isNullOrBlank(column.name()))
                fieldName = column.name();
              return new String[] { fieldName };
            } else {
              // An @Id getter that is @Embedded or returns an @Embeddable type is expanded into
              // its columns, using the getter's overrides.
              return getEmbeddedFields(
                  method.getReturnType(),
                  method.getAnnotation(AttributeOverrides.class));
            }
          } else if (method
              .getAnnotation(EmbeddedId.class) != null) {
            return getEmbeddedFields(method.getReturnType(),
                method.getAnnotation(AttributeOverrides.class));
          }
        }
      }

      clz = clz.getSuperclass();
    }

    return new String[] {};
  }

  /**
   * 获取指定类（嵌入式）中的字段。
   * 
   * @param embeddedClass
   *          嵌入式类。
   * @return 字段名。
   */
  private static String[] getEmbeddedFields(Class<?> embeddedClass,
                                            AttributeOverrides attributeOverrides) {
    assert embeddedClass != null;

    List<String> fields = new ArrayList<String>();
    Class<?> clz = embeddedClass;
    // Collects every qualifying getter of the class and its superclasses, so a key class with two
    // getters yields two columns.
    while (clz != null && !Object.class.equals(clz)) {
      Method[] methods = clz.getDeclaredMethods();
      for (Method method : methods) {
        if (!Modifier.isPublic(method.getModifiers())
            || Modifier.isStatic(method.getModifiers()))
          continue;
        if (method.getAnnotation(Transient.class) != null)
          continue;

        String methodName = method.getName();
        if (!methodName.startsWith("get") || method.getReturnType() == null)
          continue;

        if (method.getAnnotation(Embedded.class) == null) {
          String propertyName = methodName.substring(3, 4).toLowerCase()
              + methodName.substring(4);
          // Later sources win: first a @Column name, then a @JoinColumn name, then an override
          // whose name equals the property name ignoring case. Override names are matched only
          // against this level's property, so a dotted name such as "operator.id" is not applied
          // here.
          String fieldName = propertyName;
          Column column = method
              .getAnnotation(Column.class);
          if (column != null && !StringUtil.isNullOrBlank(column.name()))
            fieldName = column.name();

          JoinColumn joinColumn = method
              .getAnnotation(JoinColumn.class);
          if (joinColumn != null && !StringUtil.isNullOrBlank(joinColumn.name()))
            fieldName = joinColumn.name();

          if (attributeOverrides != null) {
            for (AttributeOverride attr : attributeOverrides.value()) {
              if (propertyName.equalsIgnoreCase(attr.name())) {
                fieldName = attr.column().name();
                break;
              }
            }
          }

          fields.add(fieldName);
        } else {
          // Nested embedded getters are expanded recursively with their own overrides, and their
          // columns are appended in place.
          for (String fieldName : getEmbeddedFields(
              method.getReturnType(),
              method.getAnnotation(AttributeOverrides.class))) {
            fields.add(fieldName);
          }
        }
      }

      clz = clz.getSuperclass();
    }

    return fields.toArray(new String[] {});
  }

}

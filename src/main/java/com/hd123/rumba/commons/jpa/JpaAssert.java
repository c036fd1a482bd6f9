package com.hd123.rumba.commons.jpa;

import com.hd123.rumba.commons.i18n.DefaultStringValue;
import com.hd123.rumba.commons.i18n.Resources;

import java.text.MessageFormat;

import javax.persistence.EntityManager;

/**
 * 面向JPA的断言类。
 * 
 * @see com.hd123.rumba.commons.lang.Assert
 * 
 */
public class JpaAssert {

  /**
   * 断言参数应该被EntityManager容器包含。
   * 
   * @param em
   *          实体管理器实例。
   * @param entity
   *          实体实例。
   * @param argumentName
   *          参数名。
   * 
   * @throws IllegalArgumentException
   * @throws NullPointerException
   */
  public static void assertArgumentContains(EntityManager em, Object entity,
      String argumentName) throws IllegalArgumentException,
      NullPointerException {
    // A null em raises NullPointerException here; under JPA, contains itself throws
    // IllegalArgumentException when entity is not an entity instance, so either declared exception
    // can come before the message is built.
    if (!em.contains(entity)) {
      throw new IllegalArgumentException(MessageFormat.format(
          R.R.argumentNotBeContained(), argumentName));
    }
  }

  /**
   * 断言参数应该未被EntityManager容器包含。
   * 
   * @param em
   *          实体管理器实例。
   * @param entity
   *          实体实例。
   * @param argumentName
   *          参数名。
   * 
   * @throws IllegalArgumentException
   * @throws NullPointerException
   */
  public static void assertArgumentNotContains(EntityManager em, Object entity,
      String argumentName) throws IllegalArgumentException,
      NullPointerException {
    if (em.contains(entity)) {
      throw new IllegalArgumentException(MessageFormat.format(
          R.R.argumentBeContained(), argumentName));
    }
  }

  /**
   * MessageFormat puts argumentName into {0} of each message, so a literal apostrophe in a message
   * must be written twice.
   */
  public interface R {
    R R = Resources.create(R.class);

    @DefaultStringValue("参数“{0}”不是处于EntityManager容器内的。")
    String argumentNotBeContained();

    @DefaultStringValue("参数“{0}”不是处于EntityManager容器外的。")
    String argumentBeContained();
  }

}

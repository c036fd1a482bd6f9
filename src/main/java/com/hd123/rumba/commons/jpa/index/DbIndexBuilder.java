/*
 * Reconciles the primary keys and indexes of existing tables with what entity classes declare
 * through JPA and Hibernate annotations. buildIndexes resolves each class name and finds its
 * table, then asks DbIndexUtil for the declared key columns. It then calls buildPrimaryKey, and
 * buildTableIndex for each Hibernate @Index. Database-specific work (reading the current key,
 * testing for tables and indexes, dropping and creating keys) is left to subclasses through the
 * abstract hooks, while dropIndex and createIndex supply default SQL. Failures for one table or
 * index are logged and skipped rather than thrown.
 */
package com.hd123.rumba.commons.jpa.index;

import com.hd123.rumba.commons.lang.Assert;

import java.sql.Connection;
import java.sql.Statement;

import javax.persistence.Table;
import javax.sql.DataSource;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.annotations.Index;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库索引管理器。
 * 
 */
public abstract class DbIndexBuilder {

  /**
   * Created with getClass(), so log output is attributed to the concrete subclass.
   */
  protected final Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * 构造实体表的主健和索引。
   * 
   * @param dataSource
   *          数据源。
   * @param entityClassNames
   *          实体的类名数组。
   * @throws IllegalArgumentException
   *           如果输入的数据源为空。
   */
  public void buildIndexes(DataSource dataSource, String... entityClassNames) throws IllegalArgumentException {
    // Only the data source is checked. An empty class-name list simply yields no work.
    Assert.assertAttributeNotNull(dataSource, "dataSource");

    // One connection serves all entities, and it is closed however the loop ends. Any exception
    // escaping the loop stops processing of the remaining class names.
    try (Connection conn = dataSource.getConnection()) {

      for (String entityClassName : entityClassNames) {
        Class<?> clazz = null;
        try {
          // An unknown class name leaves clazz null, so it is logged as a warning and skipped, not
          // thrown.
          clazz = Class.forName(entityClassName);
        } catch (ClassNotFoundException e) {
        }
        if (clazz == null) {
          logger.warn(String.format("找不到“%s”类。", entityClassName));
          continue;
        }

        Table tbl = clazz
            .getAnnotation(Table.class);
        org.hibernate.annotations.Table table = clazz
            .getAnnotation(org.hibernate.annotations.Table.class);
        if (tbl == null && table == null) {
          logger.debug(String.format("“%s”类没有定义javax.persistence.Table或org.hibernate.annotations.Table。", entityClassName));
          continue;
        }

        // The JPA @Table name wins when both annotations are present; otherwise the Hibernate
        // annotation's appliesTo is used.
        String tableName = tbl == null ? table.appliesTo() : tbl.name();

        // Defaults to true, so when the existence check throws, the table is still processed. Only
        // a definite false skips it.
        boolean isTableExisted = true;
        try {
          isTableExisted = isTableExisted(conn, tableName);
        } catch (Exception e) {
          logger.warn(String.format("无法判断“%s”对应的表是否存在。", entityClassName), e);
        }
        if (!isTableExisted)
          continue;

        String[] primaryKeyFields = DbIndexUtil.getPrimaryKeyFields(clazz);

        buildPrimaryKey(conn, tableName, primaryKeyFields);

        // Only the Hibernate @Table annotation carries index declarations. A class with just the
        // JPA annotation gets its primary key handled but no indexes.
        if (table == null) {
          logger.debug(String.format("“%s”类没有定义org.hibernate.annotations.Table。", entityClassName));
        } else {
          for (Index index : table.indexes()) {
            buildTableIndex(conn, table, index);
          }
        }
      }
    } catch (Exception e) {
      // Errors from getting the connection, or any that escape a single entity's work, end up here
      // and are logged, not rethrown to the caller.
      logger.error("buildIndexes() error", e);
    }
  }

  /**
   * 获取表的主键信息。
   * 
   * @param cn
   *          连接。
   * @param tableName
   *          表名。
   * @return 主键信息：{@link Pair#getLeft()}为主键的名字；{@link Pair#getRight()}为主键的字段。
   */
  protected abstract Pair<String, String[]> getPrimaryKeyInfo(Connection cn, String tableName) throws Exception;

  /**
   * 丢弃指定表的主健。
   * 
   * @param cn
   *          连接。
   * @param tableName
   *          表名。
   * @param primaryKeyName
   *          主键名。
   */
  protected abstract void dropPrimaryKey(Connection cn, String tableName,
                                         String primaryKeyName) throws Exception;

  /**
   * 初始化主键的数据（如ID）。
   * 
   * @param cn
   *          连接。
   * @param tableName
   *          表名。
   * @param fieldName
   *          字段名。
   */
  protected abstract void initializePrimaryKeyField(Connection cn,
                                                    String tableName, String fieldName) throws Exception;

  /**
   * 生成指定表的主健。
   * 
   * @param cn
   *          连接。
   * @param tableName
   *          表名。
   * @param primaryKeyFields
   *          主键。
   */
  protected abstract void createPrimaryKey(Connection cn, String tableName,
                                           String[] primaryKeyFields) throws Exception;

  /**
   * 判断表是否存在。
   * 
   * @param cn
   *          连接。
   * @param tableName
   *          表名。
   */
  protected abstract boolean isTableExisted(Connection cn, String tableName)
      throws Exception;

  /**
   * 判断索引是否存在。
   * 
   * @param cn
   *          连接。
   * @param table
   *          表描述（来自hibernate配置）。
   * @param index
   *          索引描述（来自hibernate配置）。
   */
  protected abstract boolean isIndexExisted(Connection cn,
                                            org.hibernate.annotations.Table table, Index index) throws Exception;

  /**
   * 丢弃索引。
   * 
   * @param cn
   *          连接。
   * @param table
   *          表描述（来自hibernate配置）。
   * @param index
   *          索引描述（来自hibernate配置）。
   */
  protected void dropIndex(Connection cn, org.hibernate.annotations.Table table,
                           Index index) throws Exception {
    assert cn != null;
    assert table != null;
    assert index != null;

    // The statement is closed in finally even if execute fails. The SQL names only the index, for
    // example "drop index idx_code".
    Statement stm = cn.createStatement();
    try {
      stm.execute(String.format("drop index %s", index.name()));
    } finally {
      stm.close();
    }
  }

  /**
   * 创建索引。
   * 
   * @param cn
   *          连接。
   * @param table
   *          表描述（来自hibernate配置）。
   * @param index
   *          索引描述（来自hibernate配置）。
   */
  protected void createIndex(Connection cn,
                             org.hibernate.annotations.Table table, Index index) throws Exception {
    assert cn != null;
    assert table != null;
    assert index != null;

    Statement stm = cn.createStatement();
    try {
      // For index name idx_a, table t and columns {"a","b"}, this runs "create index idx_a on
      // t(a,b)".
      stm.execute(String.format("create index %s on %s(%s)", index.name(),
          table.appliesTo(),
          DbIndexUtil.getFields(index.columnNames(), ",")));
    } finally {
      stm.close();
    }
  }

  /**
   * Compares the table's current key with the declared one, and drops and recreates it only when
   * the column lists differ. Each failing step is logged and ends the method, so later steps do
   * not run after a failure.
   */
  private void buildPrimaryKey(Connection cn, String tableName,
                               String[] primaryKeyFields) {
    assert cn != null;
    assert tableName != null;

    Pair<String, String[]> oldPkInfo = null;
    try {
      oldPkInfo = getPrimaryKeyInfo(cn, tableName);
    } catch (Exception e) {
      logger.error(String.format("分析“%s”表主键出错。", tableName), e);
      return; // error happen.
    }
    // A null result means the subclass cannot read key information, so the table's key is left
    // untouched.
    if (oldPkInfo == null)
      return;// not support, omit it.

    String oldPkFields = DbIndexUtil.getFields(oldPkInfo.getRight(), ",");
    String newPkFields = DbIndexUtil.getFields(primaryKeyFields, ",");
    // The lists are compared as comma-joined strings ignoring case. "ID" matches "id", but "a,b"
    // differs from "b,a", so a reordered key is rebuilt. When both lists are empty, nothing is
    // done.
    if (oldPkFields.equalsIgnoreCase(newPkFields)) {
      // 未做变更。
      if (oldPkFields.length() == 0)
        logger.debug(String.format("“%s”表主键已不存在。", tableName));
      else
        logger.debug(String.format("“%s”表主键(%s)已存在。", tableName, newPkFields));
      return;
    }

    // 销毁现有的主键。
    if (oldPkFields.length() > 0) {
      try {
        dropPrimaryKey(cn, tableName, oldPkInfo.getLeft());
        logger.debug(String.format("“%s”表主键(%s)已销毁。", tableName, oldPkFields));
      } catch (Exception e) {
        logger.error(String.format("销毁“%s”表主键出错。", tableName), e);
        return; // error happen.
      }
    }

    // 构造新的主键。
    if (primaryKeyFields != null && primaryKeyFields.length > 0) {
      try {
        for (String fieldName : primaryKeyFields)
          initializePrimaryKeyField(cn, tableName, fieldName);
        createPrimaryKey(cn, tableName, primaryKeyFields);
        logger.debug(String.format("“%s”表主键(%s)已创建。", tableName, newPkFields));
      } catch (Exception e) {
        logger.error(
            String.format("创建“%s”表主键(%s)出错。", tableName, newPkFields), e);
        return; // error happen.
      }
    }
  }

  /**
   * Decides by existence and declared columns. An existing index with no column names is dropped
   * and a missing index with columns is created; the other two cases only log. Any exception is
   * logged and does not stop the caller's loop over the remaining indexes.
   */
  private void buildTableIndex(Connection cn,
                               org.hibernate.annotations.Table table, Index index) {
    assert cn != null;
    assert table != null;
    assert index != null;

    try {
      if (isIndexExisted(cn, table, index)) {
        if (index.columnNames().length == 0) {
          dropIndex(cn, table, index);
          logger.debug(String.format("“%s”表索引“%s”已销毁。", table.appliesTo(), index.name()));
        } else {
          logger.debug(String.format("“%s”表索引“%s”已存在。", table.appliesTo(),
              index.name()));
        }
      } else {
        if (index.columnNames().length == 0) {
          logger.debug(String.format("“%s”表索引“%s”已不存在。", table.appliesTo(), index.name()));
        } else {
          createIndex(cn, table, index);
          logger.debug(String.format("“%s”表索引“%s”已创建。", table.appliesTo(), index.name()));
        }
      }
    } catch (Exception e) {
      logger.error(String.format("构造“%s”表索引“%s”出错。", table.appliesTo(),
          index.name()), e);
    }
  }

}

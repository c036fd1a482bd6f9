/*
 * Fallback builder that leaves primary keys alone and treats every table and index as present.
 * Because getPrimaryKeyInfo returns null, buildPrimaryKey stops before reaching the key hooks,
 * which throw through Assert.unsupportedOperation. Since isIndexExisted is always true, indexes
 * are never created; only indexes declared with no columns are dropped.
 */
package com.hd123.rumba.commons.jpa.index;

import com.hd123.rumba.commons.lang.Assert;

import java.sql.Connection;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.annotations.Index;

/**
 * 默认的间接（如SqlServer,Oracle,MySQL等）。
 * 
 */
public class DefaultDbIndexBuilder extends DbIndexBuilder {

  @Override
  protected Pair<String, String[]> getPrimaryKeyInfo(Connection cn,
                                                     String tableName) throws Exception {
    // Null tells buildPrimaryKey that key information is unavailable.
    return null;
  }

  @Override
  protected void dropPrimaryKey(Connection cn, String tableName,
                                String primaryKeyName) throws Exception {
    Assert.unsupportedOperation("dropPrimaryKey");
  }

  @Override
  protected void initializePrimaryKeyField(Connection cn,
                                           String tableName, String fieldName) throws Exception {
    Assert.unsupportedOperation("initializePrimaryKeyField");
  }

  @Override
  protected void createPrimaryKey(Connection cn, String tableName,
                                  String[] primaryKeyFields) throws Exception {
    Assert.unsupportedOperation("createPrimaryKey");
  }

  @Override
  protected boolean isTableExisted(Connection cn, String tableName) throws Exception {
    return true;
  }

  @Override
  protected boolean isIndexExisted(Connection cn,
                                   org.hibernate.annotations.Table table, Index index) throws Exception {
    return true;
  }

  @Override
  protected void dropIndex(Connection cn, org.hibernate.annotations.Table table,
                           Index index) throws Exception {
    // A failed drop, for example of an index that is assumed to exist but does not, is ignored so
    // it is not logged as an error.
    try {
      super.dropIndex(cn, table, index);
    } catch (Exception e) {
      // 忽略删除索引失败。
    }
  }

}

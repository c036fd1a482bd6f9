/*
 * Runs one HQL statement through a JPA entity manager, either as a select returning a list or as
 * an update returning a count. The SQL text, parameters and lock mode are plain mutable fields.
 * Every query or update call rebuilds a javax.persistence.Query from them, first rewriting
 * collection-valued parameters into single values with SQLCollectionParameterTransformer, then
 * binding ordinal and named parameters and the lock mode.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.jpa.query.sql.HasSQL;
import com.hd123.rumba.commons.jpa.query.sql.SQLKeywords;
import com.hd123.rumba.commons.jpa.query.sql.SQLNamedParameter;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameter;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;
import com.hd123.rumba.commons.lang.Assert;
import com.hd123.rumba.commons.lang.ExceptionUtil;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.Query;

/**
 * 基于Jpa的通用查询执行器<br/>
 * <br/>
 * 输入的原始SQL语句为HQL语句，集合参数会转化为实际参数。
 */
public class JpaSimpleQueryExecutor implements SimpleQueryExecutor {

  private EntityManager em;
  private String sql;
  private SQLParameters parameters;
  private LockModeType lockMode;

  public JpaSimpleQueryExecutor(EntityManager em) throws IllegalArgumentException {
    if (em == null)
      throw ExceptionUtil.nullArgument("em");
    this.em = em;
  }

  /**
   * The statement text and parameters are captured here, at construction, into this executor's own
   * SQLParameters.
   */
  public JpaSimpleQueryExecutor(EntityManager em, HasSQL sql) throws IllegalArgumentException {
    Assert.assertArgumentNotNull(em, "em");
    Assert.assertArgumentNotNull(sql, "sql");

    this.em = em;
    this.sql = sql.toSQL();
    this.parameters = new SQLParameters();
    sql.pullSQLParameters(parameters);
  }

  /** 实体管理器 */
  public EntityManager getEm() {
    return em;
  }

  /**
   * 待执行SQL<br/>
   * <br/>
   * 无论是查找还是更新，待执行的SQL语句均为HQL语句，集合形式的执行参数会被转化为原子形式。
   */
  @Override
  public String getSql() {
    return sql;
  }

  @Override
  public void setSql(String sql) {
    this.sql = sql;
  }

  @Override
  public SQLParameters getParameters() {
    return parameters;
  }

  @Override
  public void setParameters(SQLParameters parameters) {
    this.parameters = parameters;
  }

  @Override
  public LockModeType getLockMode() {
    return lockMode;
  }

  @Override
  public void setLockMode(LockModeType lockMode) {
    this.lockMode = lockMode;
  }

  @Override
  public List<?> query() throws IllegalStateException, RuntimeException {
    // -1 for both bounds means no paging, so the whole result list is returned.
    return query(-1, -1, Object.class);
  }

  @Override
  public <T> List<T> query(Class<T> resultType) throws IllegalStateException, RuntimeException {
    return query(-1, -1, resultType);
  }

  @Override
  public List<?> query(int firstResult, int maxResults) throws IllegalStateException,
      RuntimeException {
    return query(firstResult, maxResults, Object.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> List<T> query(int firstResult, int maxResults, @SuppressWarnings("unused") Class<T> resultType)
      throws IllegalStateException, RuntimeException {
    // The result type is not passed to JPA; the list is cast unchecked, so its elements are
    // whatever the HQL select yields.
    if (sql == null)
      throw new IllegalStateException(MessageFormat.format(R.R.lackRequiredAttribute(), "setSQL()"));

    Query query = buildQuery();
    // Paging applies only when both bounds are usable; for example query(0, 0) or query(-1, 10)
    // returns every row.
    if (firstResult >= 0 && maxResults > 0) {
      query.setFirstResult(firstResult);
      query.setMaxResults(maxResults);
    }
    return query.getResultList();
  }

  @Override
  public int update() throws IllegalStateException, RuntimeException {
    if (sql == null)
      throw new IllegalStateException(MessageFormat.format(R.R.lackRequiredAttribute(), "setSQL()"));

    Query query = buildQuery();
    return query.executeUpdate();
  }

  private Query buildQuery() {
    assert em != null;
    assert sql != null;

    // The transformer works in HQL dialect and rewrites the statement and parameters together, so
    // the output SQL and output parameters must be used as a pair.
    SQLCollectionParameterTransformer transformer = new SQLCollectionParameterTransformer(
        SQLKeywords.DIALECT_HQL);
    transformer.setInSql(sql);
    transformer.setInParameters(parameters);
    String outSql = transformer.getOutSql();
    SQLParameters outParameters = transformer.getOutParameters();

    Query query = em.createQuery(outSql);

    List<SQLParameter> ordinals = outParameters.getOrdinals();
    // JPA ordinal positions are 1-based, so the list index is shifted by one: the first ordinal
    // parameter binds to position 1.
    for (int i = 0; i < ordinals.size(); i++) {
      Object value = ordinals.get(i).getValue();
      value = ensureParameterValue(value);
      query.setParameter(i + 1, value);
    }
    List<SQLNamedParameter> nameds = outParameters.getNameds();
    for (SQLNamedParameter param : nameds) {
      String name = param.getName();
      Object value = ensureParameterValue(param.getValue());
      query.setParameter(name, value);
    }
    // Without a lock mode the query keeps the provider's default locking.
    if (lockMode != null)
      query.setLockMode(lockMode);
    return query;
  }

  /**
   * Any java.util.Date, including subclasses, is rebound as a java.sql.Timestamp with the same
   * millisecond value; null and other values pass through unchanged.
   */
  private Object ensureParameterValue(Object value) {
    if (value != null && value instanceof Date)
      return new Timestamp(((Date) value).getTime());

    return value;
  }
}

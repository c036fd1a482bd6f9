package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.QueryOrder;
import com.hd123.rumba.commons.jpa.query.sql.SQLOrderClause;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排序处理器。
 * <p>
 * 一般用于将界面上对应的查询更早过滤条件译成能呢个够带入JPQL或SQL语句中的排序子句语句。
 * <p>
 * 在构造排序处理器时可指定排序字段名和sql语句字段名的映射表，这样界面字段名便可以和sql字段名不一致。<br/>
 * 如果界面排序字段已经和sql语句字段名一致的话，映射表可缺省。
 * 
 * 
 */
public class QueryOrdersProcessor {
  /**
   * Held by reference, and getFieldMap() returns the same instance, so mappings added later
   * through it take effect.
   */
  private Map<String, String> fieldMap;

  /**
   * 构造指定的排序处理器。
   * 
   * @param fieldMap
   *          界面字段名和sql语句字段名的映射表，可以为null代表缺省。
   */
  public QueryOrdersProcessor(Map<String, String> fieldMap) {
    if (fieldMap == null) {
      this.fieldMap = new HashMap<String, String>();
    } else {
      this.fieldMap = fieldMap;
    }
  }

  /**
   * 返回界面字段名和sql语句字段名的映射表。
   * 
   * @return 映射表。
   */
  public Map<String, String> getFieldMap() {
    return fieldMap;
  }

  /**
   * 根据指定的排序条件组和别名获取对应的sql排序语句。
   * <p>
   * 如果排序条件组的字段名并不对应某个排序映射字段名，那么抛出未知排序字段异常。 <br/>
   * 别名参数可以为null，这时候认为参数字段名和映射字段名一致。 <br/>
   * 如果排序条件组为null或空，那么将直接返回null。
   * 
   * @param orders
   *          排序条件组。
   * @param alias
   *          排序字段名的别名，可以为null。
   * @return 排序查询语句，为 order by fieldName asc|desc...格式的语句。
   * @throws UnknownOrderFieldException
   *           未知排序字段异常。
   */
  public SQLOrderClause process(List<QueryOrder> orders, String alias)
      throws UnknownOrderFieldException {
    // Null or empty input yields null rather than an empty order clause.
    if (orders == null || orders.isEmpty())
      return null;

    SQLOrderClause orderClause = new SQLOrderClause();
    // Fields are emitted in list order. The first unmapped field throws, and no partial clause is
    // returned.
    for (QueryOrder order : orders) {
      String orderField = order.getField();
      // Only fields present in the map are accepted. An empty map, as when none was given, takes
      // the order field name itself.
      String sqlFieldName = fieldMap.get(orderField);
      if (sqlFieldName == null && fieldMap.isEmpty())
        sqlFieldName = orderField;
      if (sqlFieldName == null) {
        throw new UnknownOrderFieldException(orderField);
      }

      if (alias != null) {
        // For example, alias "o" with mapped field "code" gives "o.code".
        sqlFieldName = alias + "." + sqlFieldName;
      }
      orderClause.addField(sqlFieldName, order.getDirection());
    }

    return orderClause;
  }
}

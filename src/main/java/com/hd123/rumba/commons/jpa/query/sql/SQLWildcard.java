/*
 * Names four positions for placing the % wildcard around a fuzzy-match keyword.
 */
package com.hd123.rumba.commons.jpa.query.sql;

/**
 * sql模糊查询的关键字位置，定义了在模糊查询时，模糊关键字所放的位置信息。
 * <p>
 * none表示操作符为=，关键字不需要加%；left加在关键字左侧，right加在关键字的右侧，both表示在关键字左右都加上%。
 * <p>
 * 
 */
public enum SQLWildcard {
  none,
  left,
  right,
  both,
}

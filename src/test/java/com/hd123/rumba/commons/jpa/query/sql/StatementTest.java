/*
 * Tests the statement builders: SQLSubquery clauses, the SCE condition factories, BoltSQL,
 * SQLParameters and createCountSQL. orderQuery() builds a query that uses most clause kinds, and
 * params() collects the values a statement pulls. Each test can therefore check the rendered text
 * and the bound values together. The count tests compare against the query's own rendering, so
 * they follow changes in clause formatting.
 */
package com.hd123.rumba.commons.jpa.query.sql;

import static com.hd123.rumba.commons.jpa.query.sql.SCE.and;
import static com.hd123.rumba.commons.jpa.query.sql.SCE.cond;
import static com.hd123.rumba.commons.jpa.query.sql.SCE.cond2;
import static com.hd123.rumba.commons.jpa.query.sql.SCE.equalsOrNull;
import static com.hd123.rumba.commons.jpa.query.sql.SCE.in;
import static com.hd123.rumba.commons.jpa.query.sql.SCE.not;
import static com.hd123.rumba.commons.jpa.query.sql.SCE.notIn;
import static com.hd123.rumba.commons.jpa.query.sql.SCE.or;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** Composing statements and deriving their count statements. */
public class StatementTest {

  static SQLSubquery orderQuery() {
    SQLSubquery q = new SQLSubquery();
    q.addSelect("o", "c.name");
    q.addFrom("Order", "o");
    q.addInnerJoin("o.customer", "c");
    // The join condition's value 3 is pulled first, because joins render before the where clause.
    q.addLeftJoin("o.lines", "l", cond("l.qty > ?", 3));
    // The boolean argument makes this a fetch join.
    q.addLeftJoin("o.store", "s", true);
    // WC_RIGHT turns "A" into "A%", and equalsOrNull with null renders "is null" and binds
    // nothing.
    q.setWhere(and(cond("o.code like ?", "A", SCE.WC_RIGHT),
        or(equalsOrNull("o.state", null), in("o.type", Arrays.asList(1, 2))),
        not(cond2("o.amount between ? and ?", 5, 9))));
    q.addGroup("o", "c.name");
    q.setHaving(cond("count(l) > ?", 1));
    q.addOrder("o.code", SQLSubquery.DESC);
    return q;
  }

  static String params(HasSQL sql) {
    SQLParameters parameters = new SQLParameters();
    // Values are appended in rendering order, and only the positional ones are returned.
    sql.pullSQLParameters(parameters);
    return parameters.getOrdinalValues().toString();
  }

  @Test
  public void composesAQueryWithItsValuesInOrder() {
    SQLSubquery q = orderQuery();
    assertEquals("select o, c.name\n"
        + "from Order as o inner join o.customer as c"
        + " left join o.lines as l with l.qty > ? left join fetch o.store as s\n"
        + "where (o.code like ?) and ((o.state is null) or (o.type in ?))"
        + " and (not (o.amount between ? and ?))\n"
        + "group by o, c.name\n"
        + "having count(l) > ?\n"
        + "order by o.code desc", q.toSQL());
    // The order is the join's 3, the like "A%", the IN list as one value, 5 and 9 for between,
    // then 1 from having.
    assertEquals("[3, A%, [1, 2], 5, 9, 1]", params(q));
  }

  @Test
  public void boltSQLCarriesNamedAndPositionalValues() {
    BoltSQL bolt = new BoltSQL();
    bolt.setStatement("select o from Order o where o.code = :code and o.amount > ?");
    bolt.setParameter("code", "A1");
    bolt.setParameter(0, 5);
    SQLParameters collected = new SQLParameters();
    // Named values are kept by name and positional ones in the ordinal list, and toSQL returns the
    // statement text unchanged.
    bolt.pullSQLParameters(collected);
    assertEquals("select o from Order o where o.code = :code and o.amount > ?", bolt.toSQL());
    assertEquals("A1", collected.get("code"));
    assertEquals(Arrays.asList(5), collected.getOrdinalValues());
  }

  @Test
  public void inNotInAndEqualsOrNullOnEmptyOrNullInput() {
    // A null or empty IN list renders a condition that is always false, and an empty NOT IN list
    // one that is always true.
    assertEquals("1 = 0", in("o.type", null).toSQL());
    assertEquals("1 = 0", in("o.type", new Object[0]).toSQL());
    assertEquals("1 = 1", notIn("o.type", Collections.emptyList()).toSQL());
    assertEquals("o.type not in ?", notIn("o.type", new Integer[] { 1 }).toSQL());
    assertEquals("o.state is null", equalsOrNull("o.state", null).toSQL());
    // A null value renders "is null" and binds nothing, while a real value is bound.
    assertEquals("[]", params(equalsOrNull("o.state", null)));
    assertEquals("[7]", params(equalsOrNull("o.state", 7)));
  }

  @Test
  public void conditionsThatRenderNothingLeaveNoBracketsOrKeywords() {
    // A single remaining child renders without brackets, and children that render nothing are
    // dropped.
    assertEquals("a = ?", and(cond("a = ?", 1)).toSQL());
    assertEquals("a = ?", or(and(), cond("a = ?", 1)).toSQL());
    // When nothing is left to render, toSQL gives null, not empty text.
    assertNull(and().toSQL());
    assertNull(not(or()).toSQL());
    SCECondition cleared = new SCECondition("x = ?", 2);
    cleared.setCondition(null);
    // A condition whose text was cleared contributes no values either.
    assertEquals("[1, 3]", params(or(cond("a = ?", 1), cleared, cond("b = ?", 3))));
    assertEquals("[1, 3]", params(and(cond("a = ?", 1), cleared, cond("b = ?", 3))));
    assertEquals("[]", params(not(cleared)));
    SQLSubquery q = new SQLSubquery();
    q.addFrom("Order", "o");
    q.setWhere(and());
    // An empty where condition leaves out the where keyword.
    assertEquals("from Order as o", q.toSQL());
  }

  @Test
  public void wildcardsDecorateEveryValue() {
    // The wildcard applies to every value, and a null value becomes just "%".
    SCECondition two = (SCECondition) cond2("x like ? or y like ?", "a", null);
    two.setWildcard(SCE.WC_LEFT);
    assertEquals("[%a, %]", params(two));
    assertEquals("[a%]", params(cond("x like ?", "a", SCE.WC_RIGHT)));
    assertEquals("[%a%]", params(cond("x like ?", "a", SCE.WC_BOTH)));
  }

  @Test
  public void clausesKeepFieldsStrippedAndRefuseMismatches() {
    SQLSubquery q = new SQLSubquery();
    // Fields are trimmed, a trailing comma is dropped and empty fields vanish.
    q.addSelect(" o.code,", "", " o.name ");
    q.addFrom("Order", "o");
    q.addFrom("Order", "p");
    assertEquals("select o.code, o.name\nfrom Order as o , Order as p", q.toSQL());
    // getSingleAlias fails when the entity appears twice and gives null when it is absent.
    assertThrows(IllegalStateException.class, () -> q.getSingleAlias("Order"));
    assertNull(q.getSingleAlias("Customer"));
    // A select clause of dialect "sql" is refused, and no keyword set exists for that dialect.
    assertThrows(IllegalArgumentException.class,
        () -> q.setSelectClause(new SQLSelectClause("sql")));
    assertThrows(UnsupportedOperationException.class, () -> SQLKeywords.getInstance("sql"));
  }

  @Test
  public void parametersArePaddedAndIndicatorsChecked() {
    SQLParameters parameters = new SQLParameters();
    // Setting position 2 pads positions 0 and 1 with null.
    parameters.set((Object) 2, "c");
    assertEquals(Arrays.asList(null, null, "c"), parameters.getOrdinalValues());
    // Negative positions, Long indicators and null indicators are refused.
    assertThrows(IllegalArgumentException.class, () -> parameters.set(-1, "x"));
    assertThrows(IllegalArgumentException.class, () -> parameters.set((Object) 2L, "x"));
    assertThrows(IllegalArgumentException.class, () -> parameters.set((Object) null, "x"));
  }

  @Test
  public void countOfAPlainQueryReplacesSelectAndDropsOrder() {
    SQLSubquery q = orderQuery();
    SQLSubquery count = q.createCountSQL();
    // The count replaces the select list with count(*) and drops the order by, but keeps the
    // joins, where, group by, having and all their values.
    assertEquals(q.toSQL().replace("select o, c.name", "select count(*)")
        .replace("\norder by o.code desc", ""), count.toSQL());
    assertEquals(params(q), params(count));
    // createCountSQL leaves the original order clause intact.
    assertEquals("o.code desc", q.getOrderClause().getFields().get(0).toSQL());
  }

  @Test
  public void countOfADistinctOrAggregateQueryWrapsIt() {
    SQLSubquery q = new SQLSubquery();
    q.setDistinct(true);
    q.addSelect("o.code");
    q.addFrom("Order", "o");
    q.setWhere(cond("o.amount > ?", 5));
    q.addOrder("o.code");
    // A distinct query is wrapped as a subquery, without its order by, and keeps its value 5.
    assertEquals("select count(*)\nfrom (select distinct o.code\nfrom Order as o\n"
        + "where o.amount > ?)", q.createCountSQL().toSQL());
    assertEquals("[5]", params(q.createCountSQL()));

    SQLSubquery sum = new SQLSubquery();
    sum.addSelect("o.code", "Sum(o.amount)");
    sum.addFrom("Order", "o");
    sum.addGroup("o.code");
    // The Sum aggregate also makes the count wrap the query.
    assertEquals("select count(*)\nfrom (select o.code, Sum(o.amount)\nfrom Order as o\n"
        + "group by o.code)", sum.createCountSQL().toSQL());
    SQLSubquery summary = new SQLSubquery();
    summary.addSelect("o.summary");
    summary.addFrom("Order", "o");
    // A field that only contains the word "sum" is not an aggregate, so the select list is simply
    // replaced.
    assertEquals("select count(*)\nfrom Order as o", summary.createCountSQL().toSQL());
    // The count query keeps the query's dialect, here one with keywords among the test resources.
    SQLSubquery jpql = new SQLSubquery("jpql");
    jpql.addSelect("o");
    jpql.addFrom("Order", "o");
    SQLSubquery count = jpql.createCountSQL();
    // The count statement keeps the query's dialect.
    assertEquals("jpql", count.getDialect());
    assertEquals("select count(*)\nfrom Order as o", count.toSQL());
  }
}

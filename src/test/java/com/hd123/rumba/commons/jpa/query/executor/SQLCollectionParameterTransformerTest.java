/*
 * Tests SQLCollectionParameterTransformer, which rewrites a statement so that each array or
 * collection value bound to an IN parameter becomes one placeholder per element, with the elements
 * in the output parameters. The first test runs rewritten statements through
 * JpaSimpleQueryExecutor. The second checks the rewritten text and parameters directly, covering
 * quoted placeholders, empty collections and names that clash with generated ones.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import static com.hd123.rumba.commons.jpa.query.sql.SCE.cond2;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hd123.rumba.commons.jpa.JpaTestSupport;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** Array and collection values for "in ?" and "in :name". */
public class SQLCollectionParameterTransformerTest extends JpaTestSupport {

  @Test
  public void runsArrayAndCollectionValues() {
    // The quoted '?' is plain text and takes no value, so 50 binds to the amount, and of the four
    // listed codes only A06 passes that filter.
    JpaSimpleQueryExecutor executor = new JpaSimpleQueryExecutor(em, cond2(
        "select o.code from POrder o where (o.code in (?) or o.code in ? or o.code = '?')"
            + " and o.amount > ? order by o.code",
        new String[] { "A03", "A04" }, Arrays.asList("A05", "A06"), 50));
    assertEquals(Arrays.asList("A06"), executor.query());

    SQLParameters parameters = new SQLParameters();
    parameters.set("codes", new String[] { "A07", "A08" });
    parameters.set("code", "A09");
    // Both uses of :codes are expanded, and a plain value like :code binds as it is.
    executor.setSql("select o.code from POrder o where o.code in :codes or o.code in (:codes)"
        + " or o.code = :code order by o.code");
    executor.setParameters(parameters);
    assertEquals(Arrays.asList("A07", "A08", "A09"), executor.query());
  }

  @Test
  public void expandsOnlyCollectionsOutsideQuotes() {
    SQLCollectionParameterTransformer transformer = new SQLCollectionParameterTransformer("hql");
    SQLParameters parameters = new SQLParameters();
    parameters.add(Arrays.asList(1, 2, 3));
    parameters.add(Collections.emptyList());
    parameters.add("x");
    parameters.set("ids", new Object[] { 4, 5 });
    parameters.set("ids_0", 6);
    parameters.set("none", new Object[0]);
    transformer.setInSql("a in ? and b in (?) and c = '?' and d = ? and e in :ids and f = :ids_0"
        + " and g in (:none) and h = ':ids' and i = :unset");
    transformer.setInParameters(parameters);

    // The three-element list becomes three "?" and the empty ones become "()". :ids turns into
    // :ids_1,:ids_2, skipping the taken ids_0, while the quoted ':ids' and the unset :unset stay
    // unchanged.
    assertEquals("a in (?,?,?) and b in () and c = '?' and d = ? and e in (:ids_1,:ids_2)"
        + " and f = :ids_0 and g in () and h = ':ids' and i = :unset", transformer.getOutSql());
    SQLParameters out = transformer.getOutParameters();
    // Ordinal values keep their order, with the list's elements first and then "x"; the empty list
    // adds none.
    assertEquals(Arrays.asList(1, 2, 3, "x"), out.getOrdinalValues());
    // The empty :none leaves no name behind, and ids_0 keeps its own value 6.
    assertEquals(new HashSet<String>(Arrays.asList("ids_1", "ids_2", "ids_0")), out.getNames());
    assertEquals(Arrays.asList(4, 5, 6), Arrays.asList(out.get("ids_1"), out.get("ids_2"),
        out.get("ids_0")));
  }
}

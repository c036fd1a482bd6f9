/*
 * Checks turning QueryOrder lists into an order by clause, where a map from user field names to
 * statement fields decides which names are allowed and what each becomes.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hd123.rumba.commons.biz.query.QueryOrder;
import com.hd123.rumba.commons.biz.query.QueryOrderDirection;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Translating a user's sort orders into an order clause. */
public class QueryOrdersProcessorTest {

  @Test
  public void mapsFieldsAndRefusesUnmappedOnes() {
    Map<String, String> fieldMap = new HashMap<String, String>();
    fieldMap.put("code", "code");
    fieldMap.put("amount", "totalAmount");
    QueryOrdersProcessor processor = new QueryOrdersProcessor(fieldMap);

    // Orders keep the sequence they are given, take the alias as a prefix and default to asc when
    // no direction is set.
    assertEquals("order by o.totalAmount desc, o.code asc", processor.process(Arrays.asList(
        new QueryOrder("amount", QueryOrderDirection.desc), new QueryOrder("code", null)), "o")
        .toSQL());
    // A null alias leaves the field without a prefix.
    assertEquals("order by totalAmount asc",
        processor.process(Arrays.asList(new QueryOrder("amount", QueryOrderDirection.asc)), null)
            .toSQL());
    // An empty list yields null, not an empty clause.
    assertNull(processor.process(Collections.<QueryOrder> emptyList(), "o"));
    // Lookup goes by key only, so the mapped value totalAmount is refused, and the exception
    // reports that name even though code before it was valid.
    UnknownOrderFieldException e = assertThrows(UnknownOrderFieldException.class,
        () -> processor.process(Arrays.asList(new QueryOrder("code", null), new QueryOrder(
            "totalAmount", null)), "o"));
    assertEquals("totalAmount", e.getOrderField());
    // Without a map, the order fields are the statement's own field names.
    assertEquals("order by o.code desc", new QueryOrdersProcessor(null).process(
        Arrays.asList(new QueryOrder("code", QueryOrderDirection.desc)), "o").toSQL());
  }
}

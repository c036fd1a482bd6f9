/*
 * Checks that query conditions on registered fields become SCE where-expressions. Each field maps
 * a user name to an alias, a column and a type that fixes its allowed operators, with an optional
 * converter for parameters. The processor walks And/Or trees, QueryConditionsProcessor groups a
 * flat list by field, and unknown fields or operators raise UnknownConditionException.
 */
package com.hd123.rumba.commons.jpa.query.biz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hd123.rumba.commons.biz.query.AndCondition;
import com.hd123.rumba.commons.biz.query.Condition;
import com.hd123.rumba.commons.biz.query.Cop;
import com.hd123.rumba.commons.biz.query.OrCondition;
import com.hd123.rumba.commons.biz.query.QueryCondition;
import com.hd123.rumba.commons.jpa.query.sql.SCE;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;
import com.hd123.rumba.commons.util.converter.Converter;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** Translating a user's query conditions into a where condition. */
public class ConditionProcessorTest {

  enum State {
    draft, submitted, audited, closed
  }

  /**
   * Upper-cases each non-null parameter of the name field, so "abc" is bound as ABC; a null passes
   * through and can still become an is null test.
   */
  private static final Converter<Object, Object> UPPER = new Converter<Object, Object>() {
    @Override
    public Object convert(Object source) {
      return source == null ? null : source.toString().toUpperCase();
    }
  };

  /**
   * Each entry gives the user's field name, the statement alias, the column and the value type;
   * remark has no alias, so it renders bare, and it allows only LIKES.
   */
  private final ConditionProcessor<Condition> processor = ConditionProcessorBuilder.newBuilder()
      .addField("code", "o", "code", String.class)
      .addField("amount", "o", "amount", Integer.class)
      .addField("created", "o", "created", Date.class)
      .addField("state", "o", "state", State.class)
      .addField("enabled", "o", "enabled", boolean.class)
      .addField("name", "o", "name", String.class, UPPER)
      .addField("remark", null, "remark", new String[] { Cop.LIKES }).build();

  static QueryCondition qc(String field, String operator, Object... parameters) {
    return new QueryCondition(field, operator, parameters);
  }

  static QueryCondition notQc(String field, String operator, Object... parameters) {
    QueryCondition condition = qc(field, operator, parameters);
    condition.setNot(true);
    return condition;
  }

  /**
   * Collects the expression's parameters into a fresh SQLParameters and appends their ordinal
   * values after the SQL; a null expression gives null.
   */
  static String render(SCE sce) {
    if (sce == null)
      return null;
    SQLParameters parameters = new SQLParameters();
    sce.pullSQLParameters(parameters);
    return sce.toSQL() + " " + parameters.getOrdinalValues();
  }

  private String process(Condition condition) {
    return render(processor.process(condition));
  }

  @Test
  public void translatesConditionsOfRegisteredFields() {
    assertEquals("o.code = ? [A1]", process(qc("code", Cop.EQUALS, "A1")));
    assertEquals("o.amount >= ? [5]", process(qc("amount", Cop.GREATER_OR_EQUALS, 5)));
    assertEquals("o.created < ? [" + new Date(0) + "]", process(qc("created", Cop.LESS, new Date(0))));
    // An enum comparison becomes an in list in declaration order: greater than submitted keeps
    // audited and closed.
    assertEquals("o.state in ? [[audited, closed]]", process(qc("state", Cop.GREATER, State.submitted)));
    assertEquals("o.enabled is null []", process(qc("enabled", Cop.IS_NULL)));
    assertEquals("o.name = ? [ABC]", process(qc("name", Cop.EQUALS, "abc")));
    assertEquals("remark like ? [%x%]", process(qc("remark", Cop.LIKES, "x")));
  }

  @Test
  public void everyOperatorGroupOfAString() {
    // An equals with a null value turns into is null and binds nothing.
    assertEquals("o.code is null []", process(qc("code", Cop.EQUALS, (Object) null)));
    assertEquals("o.code in ? [[A, B]]", process(qc("code", Cop.IN, "A", "B")));
    assertEquals("o.code > ? [A]", process(qc("code", Cop.GREATER, "A")));
    assertEquals("o.code <= ? [A]", process(qc("code", Cop.LESS_OR_EQUALS, "A")));
    assertEquals("o.code like ? [A%]", process(qc("code", Cop.STARTS_WITH, "A")));
    assertEquals("o.code like ? [%A]", process(qc("code", Cop.ENDS_WITH, "A")));
    // Each between operator splits into two comparisons, using >= or <= for a closed bound and >
    // or < for an open one.
    assertEquals("(o.code >= ?) and (o.code < ?) [A, C]",
        process(qc("code", Cop.BETWEEN_CLOSED_OPEN, "A", "C")));
  }

  @Test
  public void negationAndNullsInAnInList() {
    assertEquals("not (o.code like ?) [%A%]", process(notQc("code", Cop.LIKES, "A")));
    // Nulls are taken out of an in list and tested with is null, joined by or; a list holding only
    // null leaves just the is null test.
    assertEquals("(o.code in ?) or (o.code is null) [[A, B]]",
        process(qc("code", Cop.IN, "A", null, "B")));
    assertEquals("o.code is null []", process(qc("code", Cop.IN, (Object) null)));
    // The converter still applies to the list values, and the negation wraps the whole or.
    assertEquals("not ((o.name in ?) or (o.name is null)) [[A]]",
        process(notQc("name", Cop.IN, "a", null)));
  }

  @Test
  public void betweenWithOneOrTwoBounds() {
    assertEquals("(o.amount > ?) and (o.amount <= ?) [1, 9]",
        process(qc("amount", Cop.BETWEEN_OPEN_CLOSED, 1, 9)));
    assertEquals("o.amount >= ? [1]", process(qc("amount", Cop.BETWEEN_CLOSED_CLOSED, 1)));
    assertEquals("o.amount < ? [9]", process(qc("amount", Cop.BETWEEN_OPEN_OPEN, null, 9)));
    // With no bounds the processor still returns an expression, but its SQL is null.
    assertNull(processor.process(qc("amount", Cop.BETWEEN_OPEN_OPEN)).toSQL());
  }

  @Test
  public void enumsCompareByDeclarationOrder() {
    assertEquals("o.state in ? [[draft, submitted]]",
        process(qc("state", Cop.LESS_OR_EQUALS, State.submitted)));
    assertEquals("o.state in ? [[submitted, audited]]",
        process(qc("state", Cop.BETWEEN_OPEN_OPEN, State.draft, State.closed)));
    assertEquals("o.state in ? [[audited]]",
        process(qc("state", Cop.BETWEEN_OPEN_CLOSED, State.submitted, State.audited)));
    // A null lower bound counts as unbounded, so closed up to draft keeps only draft.
    assertEquals("o.state in ? [[draft]]", process(qc("state", Cop.BETWEEN_CLOSED_CLOSED, null, State.draft)));
    // No constant lies strictly between draft and submitted, so the condition becomes 1 = 0, which
    // matches no row.
    assertEquals("1 = 0 []", process(qc("state", Cop.BETWEEN_OPEN_OPEN, State.draft, State.submitted)));
    assertEquals("1 = 0 []", process(qc("state", Cop.GREATER, State.closed)));
    assertEquals("not (o.state = ?) [draft]", process(notQc("state", Cop.EQUALS, State.draft)));
  }

  @Test
  public void refusesOperatorsAFieldDoesNotAllowAndUnknownFields() {
    // The exception names the field and the operator together; a boolean field allows no ordering,
    // an enum field no prefix matching, and remark only LIKES.
    UnknownConditionException e = assertThrows(UnknownConditionException.class,
        () -> processor.process(qc("enabled", Cop.GREATER, true)));
    assertEquals("enabled greater", e.getOperation());
    assertThrows(UnknownConditionException.class,
        () -> processor.process(qc("state", Cop.STARTS_WITH, "d")));
    assertThrows(UnknownConditionException.class,
        () -> processor.process(qc("remark", Cop.EQUALS, "x")));
    assertThrows(UnknownConditionException.class,
        () -> processor.process(notQc("nobody", Cop.EQUALS, "x")));
  }

  @Test
  public void fieldsWithBadArgumentsAreNotRegistered() {
    QueryConditionProcessorDispatcher dispatcher = new QueryConditionProcessorDispatcher();
    // Each bad registration throws: a type with no operator set, a blank field name and a null
    // column; none of them is kept, so processing x still fails.
    assertThrows(IllegalArgumentException.class,
        () -> dispatcher.addField("x", "o", "x", Object.class));
    assertThrows(IllegalArgumentException.class, () -> dispatcher.addField(" ", "o", "x"));
    assertThrows(IllegalArgumentException.class, () -> dispatcher.addField("x", "o", null));
    assertThrows(UnknownConditionException.class,
        () -> dispatcher.process(qc("x", Cop.EQUALS, 1)));
  }

  @Test
  public void operatorsGivenForATypedFieldAreJoinedWithItsOwn() {
    QueryConditionProcessorDispatcher dispatcher = new QueryConditionProcessorDispatcher();
    // Only operators both in this list and in Boolean's own set pass: IS_NULL works, LIKES is no
    // Boolean operator and EQUALS is not listed.
    dispatcher.addField("flag", "o", "flag", Boolean.class, new String[] { Cop.IS_NULL, Cop.LIKES },
        null);
    assertEquals("o.flag is null []", render(dispatcher.process(qc("flag", Cop.IS_NULL))));
    assertThrows(UnknownConditionException.class,
        () -> dispatcher.process(qc("flag", Cop.LIKES, "x")));
    assertThrows(UnknownConditionException.class,
        () -> dispatcher.process(qc("flag", Cop.EQUALS, true)));
  }

  @Test
  public void groupsOrTheConditionsOfOneFieldAndAndTheFields() {
    QueryConditionProcessorDispatcher dispatcher = new QueryConditionProcessorDispatcher();
    dispatcher.addField("code", "o", "code", String.class);
    dispatcher.addField("amount", null, "amount", int.class);
    // Conditions on one field are grouped, with the plain ones joined by or and the negated ones
    // added with and; the field groups are then joined by and in no fixed order, so both orders
    // are accepted.
    SCE sce = new QueryConditionsProcessor(dispatcher).process(Arrays.asList(
        qc("code", Cop.EQUALS, "A"), notQc("code", Cop.STARTS_WITH, "Z"),
        qc("code", Cop.EQUALS, "B"), qc("amount", Cop.GREATER, 1)));
    String codes = "((o.code = ?) or (o.code = ?)) and (not (o.code like ?))";
    String rendered = render(sce);
    assertTrue(rendered.equals("(" + codes + ") and (amount > ?) [A, B, Z%, 1]")
        || rendered.equals("(amount > ?) and (" + codes + ") [1, A, B, Z%]"), rendered);
    // An empty list gives null rather than an empty expression.
    assertNull(new QueryConditionsProcessor(dispatcher).process(Arrays.<QueryCondition> asList()));
  }

  @Test
  public void translatesAndOrTrees() {
    assertEquals("((o.code = ?) and (o.amount < ?)) or (o.enabled = ?) [A, 3, true]",
        process(new OrCondition(new AndCondition(qc("code", Cop.EQUALS, "A"),
            qc("amount", Cop.LESS, 3)), qc("enabled", Cop.EQUALS, true))));
    // An empty Or drops out of the And, and a single remaining condition gets no brackets; an
    // empty And gives null.
    assertEquals("o.code = ? [A]", process(new AndCondition(new OrCondition(),
        new OrCondition(qc("code", Cop.EQUALS, "A")))));
    assertNull(process(new AndCondition()));
  }
}

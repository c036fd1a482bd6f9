/*
 * Expands collection- and array-valued SQL parameters into one placeholder per element, in two
 * passes over the text. transform first splits the SQL around quoted literals and positional
 * placeholders and rewrites those. It then splits the result again around named placeholders,
 * groups them by name in NamedLets and rewrites each group through its NamedLet. Quoted literals
 * stay single pieces, so placeholders inside them are never touched. Inputs come in through
 * setters, and the rewritten SQL and parameters are computed on first read and cached until an
 * input changes.
 */
package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.jpa.query.sql.SQLKeywords;
import com.hd123.rumba.commons.jpa.query.sql.SQLParameters;
import com.hd123.rumba.commons.lang.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * sql 集合参数转换器。
 * <p>
 * 将 sql 中参数值为集合或数组的参数展开为多个参数:
 * <ul>
 * <li>有序参数: 例如 select * from user where id in (?) 在参数值为集合时变为 select * from user where id
 * in (?,?,...), 参数列表中该集合被展开为其各元素。
 * <li>命名参数: 例如 select * from user where id in :id 在参数值为集合时变为 select * from user where
 * id in (:id_0,:id_1,...), 并且 :id_0, :id_1, ... 的参数值分别为集合的元素值。
 * <li>空集合被转换为一对空括号。
 * </ul>
 * 
 * <p>
 * 注意
 * <li>单引号或双引号引用的字符串中的内容不作为参数处理。
 * <li>对于命名参数, 变换后并不能区分出这个参数原来是同一个名称的参数变化过来的,不过这其实并不影响参数值的使用
 * 
 */
public class SQLCollectionParameterTransformer {

  /**
   * Matches a double- or single-quoted literal; the text between the quotes may not contain that
   * same quote character.
   */
  private static final String REGEX_QUOTED_STRING = "(\"[^\"]*\")|('[^']*')";
  private static final Pattern PATTERN_QUOTED_STRING = Pattern.compile(REGEX_QUOTED_STRING);

  /**
   * Matches either a bracketed placeholder such as "( ? )", so its brackets are replaced together
   * with it, or a bare "?".
   */
  private static final String REGEX_ORDINAL_PARAMETER = "(\\(\\s*\\?\\s*\\))|\\?";
  private static final Pattern PATTERN_ORDINAL_PARAMETER =
      Pattern.compile(REGEX_ORDINAL_PARAMETER);

  /**
   * Matches a bare :name or a bracketed "( :name )"; at an opening bracket the first alternative
   * fails, so the whole bracketed form is taken as one piece.
   */
  private static final String REGEX_NAMED_PARAMETER = "\\:\\w+|(\\(\\s*\\:\\w+\\s*\\))";
  private static final Pattern PATTERN_NAMED_PARAMETER =
      Pattern.compile(REGEX_NAMED_PARAMETER);

  private static final String PARAMETER_PLACE_HOLDER = "?";
  private static final String PREFIX_NAMED_PARAMETER = ":";
  private static final String PARAMETER_NAME_UNDERLINE = "_";

  /**
   * Passed to SQLKeywords to look up the brackets and separator written into expanded lists.
   */
  private String dialect;

  public SQLCollectionParameterTransformer(String dialect) {
    this.dialect = dialect;
  }

  /** 数据库方言对应的关键字 */
  private SQLKeywords keywords = null;
  private String inSql;
  private SQLParameters inParameters;

  /**
   * Cached results; null means transform must run again on the next getter call.
   */
  private String outSql = null;
  private SQLParameters outParameters = null;

  public String getInSql() {
    return inSql;
  }

  /**
   * Changing an input discards both cached outputs so they cannot describe the old input.
   */
  public void setInSql(String inSql) {
    this.inSql = inSql;
    this.outSql = null;
    this.outParameters = null;
  }

  public SQLParameters getInParameters() {
    return inParameters;
  }

  public void setInParameters(SQLParameters inParameters) {
    this.inParameters = inParameters;
    this.outSql = null;
    this.outParameters = null;
  }

  /**
   * When inSql is null the result stays null, so transform runs again on every call; it returns at
   * once in that case.
   */
  public String getOutSql() {
    if (this.outSql == null)
      transform();
    return outSql;
  }

  public SQLParameters getOutParameters() {
    if (this.outParameters == null)
      transform();
    return outParameters;
  }

  void resetOut() {
    this.outSql = null;
    this.outParameters = null;
  }

  /**
   * Looked up once per instance, on the first expansion that needs it.
   */
  private SQLKeywords getKeywords() {
    if (keywords == null)
      keywords = SQLKeywords.getInstance(this.dialect);

    return keywords;
  }

  /**
   * outParameters is replaced before the early return, so with no input parameters the output
   * parameters are empty rather than null.
   */
  private void transform() {
    outSql = null;
    outParameters = new SQLParameters();

    // With nothing to expand, the SQL passes through unchanged.
    if (StringUtil.isNullOrBlank(inSql) || inParameters == null || inParameters.isEmpty()) {
      outSql = inSql;
      return;
    }

    SQLParameters parameters = inParameters.clone();

    // Positional values are taken only for placeholders found in the SQL: values beyond the last
    // placeholder are dropped, and collection values are flattened into their elements.
    Pair<String, List<Object>> ordinalPair = transformOrdinals(inSql, parameters);
    String semiSql = ordinalPair.getLeft();
    outParameters.addAll(ordinalPair.getRight());

    // The named pass reads the SQL already rewritten by the positional pass. Only named parameters
    // referenced in the SQL reach outParameters; unreferenced ones are not copied.
    Pair<String, Map<String, Object>> namedPair = transformNameds(semiSql, parameters);
    outSql = namedPair.getKey();
    for (Map.Entry<String, Object> entry : namedPair.getRight().entrySet()) {
      outParameters.set(entry.getKey(), entry.getValue());
    }
  }

  /** 展开有序参数中的集合值 */
  private Pair<String, List<Object>> transformOrdinals(String sql, SQLParameters pms) {
    assert !StringUtil.isNullOrBlank(sql);
    assert pms != null && !pms.isEmpty();

    StringBuffer outSql = new StringBuffer();
    List<Object> outParamValues = new ArrayList<>();

    // Example: "a='x?' and b=?" splits into "a=", "'x?'", " and b=", "?"; only the last piece
    // counts as a placeholder, because splitSqls passes over the quoted piece.
    List<String> words = splitSql(sql, PATTERN_QUOTED_STRING);
    words = splitSqls(words, PATTERN_ORDINAL_PARAMETER, PATTERN_QUOTED_STRING);

    // Index into the positional values; it advances for each placeholder whether or not a value
    // exists for it.
    int indexOfParam = 0;
    for (String word : words) {
      if (!isOrdinalParameter(word)) {
        outSql.append(word);
        continue;
      }

      // A placeholder with no matching positional value is kept as it is and adds no value.
      if (indexOfParam < pms.getOrdinals().size()) {
        Object paramValue = pms.get(indexOfParam);
        if (isCollection(paramValue)) {
          Pair<String, List<Object>> pair = transformOrdinalCollection(paramValue);
          outSql.append(pair.getLeft());
          outParamValues.addAll(pair.getRight());
        } else {
          // A single value keeps the original text, including any brackets around the placeholder.
          outSql.append(word);
          outParamValues.add(paramValue);
        }
      } else {
        // 不知道这个参数对应什么值,这个占位符留给用户处理
        outSql.append(word);
      }

      indexOfParam++;
    }

    return Pair.of(outSql.toString(), outParamValues);
  }

  private Pair<String, Map<String, Object>> transformNameds(String sql, SQLParameters pms) {
    assert !StringUtil.isNullOrBlank(sql);
    assert pms != null && !pms.isEmpty();

    List<String> words = splitSql(sql, PATTERN_QUOTED_STRING);
    words = splitSqls(words, PATTERN_NAMED_PARAMETER, PATTERN_QUOTED_STRING);

    // Groups the named pieces by decoded name, so :id and (:id) belong to one NamedLet.
    NamedLets namedLets = buildNamedLets(words, pms);

    namedLets.transform();

    String outSql = namedLets.buildNewSql(words);
    Map<String, Object> outParameters = namedLets.buildNewParameters();

    return Pair.of(outSql, outParameters);
  }

  /** 将各字串进行拆分, 引号引用的字符串不再拆分 */
  private List<String> splitSqls(List<String> sqls, Pattern pattern, Pattern excludePattern) {
    assert sqls != null;
    assert pattern != null;

    List<String> list = new ArrayList<>();

    for (String sql : sqls) {
      // 引号引用
      if (excludePattern.matcher(sql).matches()) {
        list.add(sql);
        continue;
      }

      List<String> pieces = splitSql(sql, pattern);
      list.addAll(pieces);
    }

    return list;
  }

  /** 将sql进行拆分 */
  private List<String> splitSql(String sql, Pattern pattern) {
    assert sql != null;
    assert pattern != null;

    List<String> list = new ArrayList<>();
    Matcher matcher = pattern.matcher(sql);
    matcher.reset();

    int pos = 0;

    // Emits the text before each match, if non-empty, then the match itself, so joining the result
    // gives back the input exactly.
    while (matcher.find()) {
      int start = matcher.start();

      String snippet = sql.substring(pos, start);
      if (!"".equals(snippet)) {
        list.add(snippet);
      }

      int end = matcher.end();
      list.add(sql.substring(start, end));
      pos = end;
    }

    // Adds the text after the last match; for an input with no match this is the whole string.
    if (pos < sql.length()) {
      list.add(sql.substring(pos));
    }

    return list;
  }

  /** 是否有序参数的占位符 */
  private boolean isOrdinalParameter(String word) {
    if (word == null)
      return false;
    // Whole-string match: a quoted piece such as '?' fails because of its quotes, so only pieces
    // cut out by the ordinal pattern qualify.
    return word.matches(REGEX_ORDINAL_PARAMETER);
  }

  /** 是否命名参数的占位符 */
  private boolean isNamedParameter(String word) {
    if (word == null)
      return false;
    return word.matches(REGEX_NAMED_PARAMETER);
  }

  /** 从命名参数片段中提取参数名称 */
  private String decodeParameterName(String snippet) {
    if (!isNamedParameter(snippet))
      return null;

    StringBuffer sb = new StringBuffer();
    // Keeps only ASCII letters, digits and underscores, so "( :id_1 )" yields "id_1".
    for (char c : snippet.toCharArray()) {
      if (CharUtils.isAsciiAlphanumeric(c) || '_' == c)
        sb.append(c);
    }

    return sb.toString();
  }

  /** 是否集合或数组 */
  private boolean isCollection(Object value) {
    if (value == null)
      return false;

    // Primitive arrays such as int[] are not Object[], so they are passed on as a single value.
    return (value instanceof Object[]) || (value instanceof Collection);
  }

  /**
   * 将集合类型参数转为字符串
   * 
   * @return 返回两个元素，第一是新的sql片段， 第二是新的参数列表。
   */
  private Pair<String, List<Object>> transformOrdinalCollection(Object parameterValue) {
    assert parameterValue != null;

    List<Object> list = new ArrayList<>();
    if (parameterValue instanceof Object[]) {
      for (Object value : (Object[]) parameterValue) {
        list.add(value);
      }

    } else if (parameterValue instanceof Collection) {
      list.addAll((Collection) parameterValue);

    } else
      assert false;

    StringBuffer sb = new StringBuffer();
    // Example: three elements give three placeholders joined by two dialect separators; an empty
    // collection gives no placeholder, so the result is just the two brackets and no values.
    for (int index = 0; index < list.size(); index++) {
      if (sb.length() > 0)
        sb.append(getKeywords().getKeyword("in.seperator"));
      sb.append(PARAMETER_PLACE_HOLDER);
    }
    sb.insert(0, getKeywords().getKeyword("leftBracket"));
    sb.append(getKeywords().getKeyword("rightBracket"));

    return Pair.of(sb.toString(), list);
  }

  /**
   * 构建命名参数的处理序列
   * 
   * @param snippets
   *          拆分后的字串
   * @param pms
   *          参数
   * @return 以命名参数名称为键的处理对象
   */
  private NamedLets buildNamedLets(List<String> snippets, SQLParameters pms) {
    assert snippets != null;
    assert pms != null;

    NamedLets lets = new NamedLets();

    for (String snippet : snippets) {
      if (!isNamedParameter(snippet))
        continue;

      String name = decodeParameterName(snippet);
      assert name != null;

      NamedLet let = lets.get(name);
      if (let == null) {
        let = new NamedLet();
        let.name = name;
        lets.add(let);
      }

      let.snippets.add(snippet);

      // Every piece of the same name gets the same answer here, so noneValue is consistent for the
      // whole group.
      if (pms.exists(name)) {
        let.value = pms.get(name);
        let.noneValue = false;
      } else
        let.noneValue = true;
    }

    return lets;
  }

  /** 一个命名参数的处理工具类 */
  private class NamedLet {
    /** 命名参数名称 */
    private String name;
    /** 对应命名参数的命名参数占位符 */
    private Set<String> snippets = new HashSet<>();

    /** 参数值 */
    private Object value;
    /** 是否无参数值 */
    private boolean noneValue = true;

    /** 新的命名参数占位符 */
    private String newSnippet;
    /** 对新的命名参数生成的参数映射 */
    private Map<String, Object> newValues = new HashMap<>();

    /** 转换, 在不知道已经存在哪些名称的时候，请勿执行 */
    public void transform(Set<String> nameSet) {
      // A name with no value is left out entirely: buildNewSql keeps its pieces and
      // buildNewParameters adds nothing for it.
      if (noneValue)
        return;

      newValues.clear();

      // transformNameds()已经将sql字串中的单引号和双引号的字串隔离出去,
      // 对应此处就是命名参数的value可能是字符串但不会影响这里的处理逻辑
      if (!isCollection(value)) {
        // 一般参数, 直接处理
        transformNormal(name, value);
      } else {
        // 展开集合类型参数,例如someCol in :someColName 中会转化为someCol in (:someColName_0, ... , :someColName_n)
        List<Object> list = new ArrayList<>();

        if (value instanceof Object[]) {
          for (Object o : (Object[]) value) {
            list.add(o);
          }
        } else {
          assert value instanceof Collection;
          list.addAll((Collection<?>) value);
        }

        // An empty collection becomes a pair of brackets with no values, since newValues was just
        // cleared.
        if (list.isEmpty()) {
          transformEmptyCollection();
        } else {
          transformCollection(name, list, nameSet);
        }
      }
    }

    /** 转换一般参数值 */
    private void transformNormal(String name, Object value) {
      assert !isCollection(value);

      // If the name appears in only one form, that form is kept; if it appears as both :id and
      // (:id), every occurrence is written as :id.
      if (snippets.size() == 1) {
        this.newSnippet = (String) this.snippets.toArray()[0];
      } else {
        this.newSnippet = PREFIX_NAMED_PARAMETER + name;
      }

      this.newValues.put(name, value);
    }

    /** 转换空集合值 */
    private void transformEmptyCollection() {
      newSnippet = getKeywords().getKeyword("leftBracket")
          + getKeywords().getKeyword("rightBracket");
    }

    /** 转换集合值 */
    private void transformCollection(String name, List<Object> values, Set<String> nameSet) {
      assert values != null;
      assert !values.isEmpty();

      // The original name is released from nameSet so it no longer blocks generated names, and the
      // value is stored only under generated names.
      this.newValues.remove(name);
      nameSet.remove(name);

      final String IN_SEPARATOR = getKeywords().getKeyword("in.seperator");
      StringBuffer sb = new StringBuffer();

      int nextSuffix = 0;
      for (Object value : values) {
        // nextSuffix carries on from the last chosen name, so suffixes rise across the elements.
        Pair<String, Integer> pair = generateNewName(nameSet, name, nextSuffix);
        String newName = pair.getLeft();
        nextSuffix = pair.getRight();

        nameSet.add(newName);

        this.newValues.put(newName, value);
        if (sb.length() > 0)
          sb.append(IN_SEPARATOR);
        sb.append(PREFIX_NAMED_PARAMETER).append(newName);
      }

      sb.insert(0, getKeywords().getKeyword("leftBracket"));
      sb.append(getKeywords().getKeyword("rightBracket"));
      this.newSnippet = sb.toString();
    }

    /**
     * 返回新的名称<br>
     * 返回两个元素，第一是新的名称，第二是下一个suffix的起始值
     */
    private Pair<String, Integer> generateNewName(Set<String> nameSet, String prefix,
        int startSuffix) {
      assert nameSet != null;
      assert prefix != null;

      // Example: with id_0 already in nameSet and startSuffix 0, id_0 is skipped, id_1 is returned
      // and the next start is 2.
      int suffix = startSuffix;
      String name = prefix + PARAMETER_NAME_UNDERLINE + suffix;

      while (nameSet.contains(name)) {
        suffix++;
        name = prefix + PARAMETER_NAME_UNDERLINE + suffix;
      }

      suffix++;
      return Pair.of(name, suffix);
    }

  }

  /**
   * <code>key</code> 为命名参数的名称, <code>value</code>为该命名参数的处理对象。
   */
  private class NamedLets extends HashMap<String, NamedLet> {

    private static final long serialVersionUID = 2629033587111934810L;

    /** 增加一个 */
    public void add(NamedLet let) {
      assert let != null;
      this.put(let.name, let);
    }

    /** 转换 */
    public void transform() {
      // Starts with every name found in the SQL so generated names do not clash with them; each
      // collection let adds its generated names here, so later lets avoid those too.
      Set<String> nameSet = new HashSet<>();
      nameSet.addAll(this.keySet());

      Collection<NamedLet> c = this.values();
      for (NamedLet let : c) {
        let.transform(nameSet);
      }
    }

    public String buildNewSql(List<String> snippets) {
      assert snippets != null;

      StringBuffer sb = new StringBuffer();

      for (String snippet : snippets) {
        if (!isNamedParameter(snippet)) {
          sb.append(snippet);
          continue;
        }

        NamedLet let = getBySnippet(snippet);
        // Pieces of unknown names or names without values are copied unchanged, leaving them for
        // the caller.
        if (let == null || let.noneValue) {
          sb.append(snippet);
          continue;
        }

        sb.append(let.newSnippet);
      }

      return sb.toString();
    }

    public Map<String, Object> buildNewParameters() {
      Map<String, Object> map = new HashMap<>();

      for (NamedLet let : this.values()) {
        if (!let.noneValue)
          map.putAll(let.newValues);
      }

      return map;
    }

    private NamedLet getBySnippet(String snippet) {
      // Linear search; a piece's text decodes to exactly one name, so it belongs to at most one
      // let.
      for (NamedLet let : this.values()) {
        if (let.snippets.contains(snippet))
          return let;
      }

      return null;
    }
  }

}

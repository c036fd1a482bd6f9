package com.hd123.rumba.commons.jpa.query.sql;

import com.hd123.rumba.commons.i18n.Resources;

public interface R {
  static final R R = Resources.create(R.class);

  String resourceNotExists();

  String failToLoadResource();

  String unknownKeyword();

  String notMatchDialect();

  String illegalParameterIndicatorClass();

  String illegalParameterPosition();

  String duplicatedJoinTable();

  String duplicatedOrderField();
}

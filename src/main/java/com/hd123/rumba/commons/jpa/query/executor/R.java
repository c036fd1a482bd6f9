package com.hd123.rumba.commons.jpa.query.executor;

import com.hd123.rumba.commons.i18n.Resources;

public interface R {

  public static final R R = Resources.create(R.class);

  String illegalBigInIndicatorType();

  String notExistsParameterIndicator();

  String lackRequiredAttribute();

  String tooManyCollectionParameters();

  String performanceOfExecute();

}

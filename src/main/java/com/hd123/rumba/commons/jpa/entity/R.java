package com.hd123.rumba.commons.jpa.entity;

import com.hd123.rumba.commons.i18n.Resources;

public interface R {
  R R = Resources.create(R.class);

  String operateInfoToString();
}

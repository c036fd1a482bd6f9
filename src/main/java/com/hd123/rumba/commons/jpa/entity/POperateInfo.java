/*
 * Embeddable pair of a time and an operator. The Date is cloned on every set and get, so no caller
 * shares the stored instance. inject turns any HasOperateInfo into this concrete type.
 */
package com.hd123.rumba.commons.jpa.entity;

import com.hd123.rumba.commons.biz.entity.HasOperateInfo;
import com.hd123.rumba.commons.biz.entity.IsOperator;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 操作信息（嵌入式）：操作时间及操作人。
 */
@Embeddable
public class POperateInfo implements HasOperateInfo, Serializable {
  private static final long serialVersionUID = 1572395846120357725L;

  private Date time;
  private POperator operator;

  public POperateInfo() {
  }

  public POperateInfo(Date time, POperator operator) {
    // Goes through setTime so the passed Date is cloned; the operator is kept by reference.
    setTime(time);
    this.operator = operator;
  }

  @Override
  @Temporal(TemporalType.TIMESTAMP)
  public Date getTime() {
    return time == null ? null : (Date) time.clone();
  }

  public void setTime(Date time) {
    this.time = time == null ? null : (Date) time.clone();
  }

  @Override
  @Embedded
  public POperator getOperator() {
    return operator;
  }

  public void setOperator(POperator operator) {
    this.operator = operator;
  }

  /**
   * 将<tt>source</tt>中的值复制到当前实例中。操作人被复制为新的实例。
   */
  public void inject(HasOperateInfo source) {
    // A null source leaves this instance unchanged instead of clearing it.
    if (source == null)
      return;
    setTime(source.getTime());
    IsOperator srcOperator = source.getOperator();
    // Builds a new POperator from the interface getters, so copying works for any IsOperator and
    // the result shares no operator object with the source.
    operator = srcOperator == null ? null : new POperator(srcOperator.getNamespace(),
        srcOperator.getId(), srcOperator.getFullName());
  }

  @Override
  public String toString() {
    // Format arguments 0, 1 and 2 are the operator's full name, its id and the time; both operator
    // arguments are null when no operator is set.
    return MessageFormat.format(R.R.operateInfoToString(),
        operator == null ? null : operator.getFullName(), operator == null ? null
            : operator.getId(), time);
  }
}

/*
 * Mapped superclass that gives each subclass entity an optimistic-lock version, a version time,
 * and two embedded operate-info records, one for creation and one for last modification, each
 * spread over its own time and operator columns. The nested Schema holds the column names and
 * lengths that the mapping annotations reference. inject copies these values from any object
 * implementing HasCreateInfo or HasLastModifyInfo, always into fresh POperateInfo instances rather
 * than sharing the source's objects. getLastModifyInfo fills in a copy of the creation info when
 * no last-modify info is set.
 */
package com.hd123.rumba.commons.jpa.entity;

import com.hd123.rumba.commons.biz.entity.HasCreateInfo;
import com.hd123.rumba.commons.biz.entity.HasLastModifyInfo;
import com.hd123.rumba.commons.biz.entity.HasOperateInfo;
import com.hd123.rumba.commons.biz.entity.IsStandardEntity;

import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

/**
 * 标准实体基类。
 * 
 */
@MappedSuperclass
public abstract class PStandardEntity extends PEntity implements IsStandardEntity<POperateInfo> {

  private static final long serialVersionUID = -2167465363451449064L;

  /**
   * Column names and lengths used by the mappings below. It extends the parent schema so
   * subclasses can reach every inherited column name through one type.
   */
  public static abstract class Schema extends PEntity.Schema {
    public static final String VERSION = "fversion";
    public static final String VERSION_TIME = "versionTime";

    public static final String CREATE_INFO_TIME = "created";
    public static final String CREATE_INFO_OPERATOR_NAMESPACE = "creatorNS";
    public static final int LENGTH_CREATE_INFO_OPERATOR_NAMESPACE = 32;
    public static final String CREATE_INFO_OPERATOR_ID = "creatorID";
    public static final int LENGTH_CREATE_INFO_OPERATOR_ID = 32;
    public static final String CREATE_INFO_OPERATOR_FULL_NAME = "creator";
    public static final int LENGTH_CREATE_INFO_OPERATOR_FULL_NAME = 32;

    public static final String LAST_MODIFY_INFO_TIME = "lastModified";
    public static final String LAST_MODIFY_INFO_OPERATOR_NAMESPACE = "lastModifierNS";
    public static final int LENGTH_LAST_MODIFY_INFO_OPERATOR_NAMESPACE = 32;
    public static final String LAST_MODIFY_INFO_OPERATOR_ID = "lastModifierID";
    public static final int LENGTH_LAST_MODIFY_INFO_OPERATOR_ID = 32;
    public static final String LAST_MODIFY_INFO_OPERATOR_FULL_NAME = "lastModifier";
    public static final int LENGTH_LAST_MODIFY_INFO_OPERATOR_FULL_NAME = 32;
  }

  private long version = 0;
  private Date versionTime;
  private POperateInfo createInfo;
  private POperateInfo lastModifyInfo;

  /** 版本号 */
  @Version
  @Column(name = Schema.VERSION, nullable = false)
  public long getVersion() {
    return version;
  }

  public void setVersion(long version) {
    this.version = version;
  }

  /** 版本时间 */
  @Column(name = Schema.VERSION_TIME, nullable = true)
  public Date getVersionTime() {
    // Returns a clone so that mutating the returned Date cannot change the entity's stored time.
    // The setter clones on the way in for the same reason.
    return versionTime == null ? null : (Date) versionTime.clone();
  }

  public void setVersionTime(Date versionTime) {
    this.versionTime = versionTime == null ? null : (Date) versionTime
        .clone();
  }

  /** 创建信息 */
  @Override
  @Embedded
  @AttributeOverrides({
      // Both properties embed POperateInfo, so each nested attribute is renamed here, including
      // the operator's namespace, id and full name. This keeps the creation columns apart from the
      // last-modify columns.
      @AttributeOverride(name = "time", column = @Column(
          name = Schema.CREATE_INFO_TIME,
          nullable = true)),
      @AttributeOverride(name = "operator.namespace", column = @Column(
          name = Schema.CREATE_INFO_OPERATOR_NAMESPACE,
          length = Schema.LENGTH_CREATE_INFO_OPERATOR_NAMESPACE,
          nullable = true)),
      @AttributeOverride(name = "operator.id", column = @Column(
          name = Schema.CREATE_INFO_OPERATOR_ID,
          length = Schema.LENGTH_CREATE_INFO_OPERATOR_ID,
          nullable = true)),
      @AttributeOverride(name = "operator.fullName", column = @Column(
          name = Schema.CREATE_INFO_OPERATOR_FULL_NAME,
          length = 64,
          nullable = true)) })
  public POperateInfo getCreateInfo() {
    return createInfo;
  }

  @Override
  public void setCreateInfo(POperateInfo createInfo) {
    this.createInfo = createInfo;
  }

  /** 最后修改信息 */
  @Override
  @Embedded
  @AttributeOverrides({
      @AttributeOverride(name = "time", column = @Column(
          name = Schema.LAST_MODIFY_INFO_TIME,
          nullable = true)),
      @AttributeOverride(
          name = "operator.namespace",
          column = @Column(
              name = Schema.LAST_MODIFY_INFO_OPERATOR_NAMESPACE,
              length = Schema.LENGTH_LAST_MODIFY_INFO_OPERATOR_NAMESPACE,
              nullable = true)),
      @AttributeOverride(name = "operator.id", column = @Column(
          name = Schema.LAST_MODIFY_INFO_OPERATOR_ID,
          length = Schema.LENGTH_LAST_MODIFY_INFO_OPERATOR_ID,
          nullable = true)),
      @AttributeOverride(
          name = "operator.fullName",
          column = @Column(
              name = Schema.LAST_MODIFY_INFO_OPERATOR_FULL_NAME,
              length = 64,
              nullable = true)) })
  public POperateInfo getLastModifyInfo() {
    // When there is no last-modify info but there is a creation record, a copy of the creation
    // info is built and stored, so a freshly created entity reports its creator as last modifier.
    // Once stored, the copy is not refreshed if createInfo later changes.
    if (lastModifyInfo == null && createInfo != null) {
      lastModifyInfo = new POperateInfo();
      lastModifyInfo.inject(createInfo);
    }
    return lastModifyInfo;
  }

  @Override
  public void setLastModifyInfo(POperateInfo lastModifyInfo) {
    this.lastModifyInfo = lastModifyInfo;
  }

  /**
   * 将<tt>source</tt>中的值复制到当前实例中。
   */
  @Override
  public void inject(Object source) {
    super.inject(source);

    // Creation info is taken only when this entity has none yet, so inject never overwrites an
    // existing creation record.
    if (createInfo == null && source instanceof HasCreateInfo) {
      HasOperateInfo srcCreateInfo = ((HasCreateInfo) source).getCreateInfo();
      if (srcCreateInfo != null) {
        createInfo = new POperateInfo();
        createInfo.inject(srcCreateInfo);
      }
    }

    // Unlike creation info, last-modify info is replaced whenever the source implements
    // HasLastModifyInfo. It is cleared to null when the source's value is null, after which the
    // getter may rebuild it from createInfo.
    if (source instanceof HasLastModifyInfo) {
      HasOperateInfo srcLastModifyInfo = ((HasLastModifyInfo) source)
          .getLastModifyInfo();
      if (srcLastModifyInfo == null) {
        lastModifyInfo = null;
      } else {
        lastModifyInfo = new POperateInfo();
        lastModifyInfo.inject(srcLastModifyInfo);
      }
    }
  }

}

/*
 * Mapped superclass that gives subclasses a string uuid key. Its annotations sit on the getter, so
 * JPA uses property access, and inject copies the key between instances.
 */
package com.hd123.rumba.commons.jpa.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * 实体基类，以uuid为主键。
 * <p>
 * 持久化时若uuid未指定，则自动生成。
 */
@MappedSuperclass
public abstract class PEntity implements Serializable {
  private static final long serialVersionUID = 6431852298031548247L;

  public static abstract class Schema {
    public static final String UUID = "uuid";
    /** 能容纳36个字符的UUID，如生成的uuid及MySQL的UUID()。 */
    public static final int LENGTH_UUID = 36;
  }

  private String uuid;

  /** 主键 */
  @Id
  @GeneratedValue(generator = "uuid")
  @GenericGenerator(name = "uuid", strategy = "uuid2")
  @Column(name = Schema.UUID, length = Schema.LENGTH_UUID)
  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * 将<tt>source</tt>中的值复制到当前实例中。
   */
  public void inject(Object source) {
    // Copies only the uuid, and only from another PEntity; any other source, null included,
    // changes nothing.
    if (source instanceof PEntity)
      this.uuid = ((PEntity) source).uuid;
  }
}

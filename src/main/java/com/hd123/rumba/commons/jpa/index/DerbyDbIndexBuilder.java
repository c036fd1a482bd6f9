package com.hd123.rumba.commons.jpa.index;

/**
 * Apache Derby对象管理工具。
 * 
 */
public class DerbyDbIndexBuilder extends DefaultDbIndexBuilder {
}

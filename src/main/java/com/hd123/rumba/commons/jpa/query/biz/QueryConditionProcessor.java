package com.hd123.rumba.commons.jpa.query.biz;

import com.hd123.rumba.commons.biz.query.QueryCondition;

/**
 * 查询单个条件处理器接口
 * 
 */
public interface QueryConditionProcessor extends
    ConditionProcessor<QueryCondition> {
}

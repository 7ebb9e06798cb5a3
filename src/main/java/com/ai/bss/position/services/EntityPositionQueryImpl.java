/*
 * Serves the position log search by handing the request's conditions and paging to
 * EntityPositionLogDao and wrapping the page it returns in a successful response.
 */
package com.ai.bss.position.services;

import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.api.model.CommonResponse;
import com.ai.bss.components.common.model.PageBean;
import com.ai.bss.position.dao.EntityPositionLogDao;
import com.ai.bss.position.service.api.EntityPositionQuery;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityPositionQueryImpl implements EntityPositionQuery {

    @Autowired
    EntityPositionLogDao entityPositionLogDao;

    public CommonResponse<PageBean<Map<String, Object>>> queryEntityPositionLogByConditions(CommonRequest<Map<String, Object>> conditionMapRequest) {
        // Data, page number and page size are passed through unchecked, so whatever the envelope
        // holds, null included, reaches the DAO as is.
        PageBean<Map<String, Object>> queryResult = entityPositionLogDao.queryEntityPositionLogByConditions(conditionMapRequest.getData(),
                conditionMapRequest.getPageNumber(), conditionMapRequest.getPageSize());
        return CommonResponse.ok(queryResult);
    }
}

/*
 * Read side for entity position logs: a condition-map search that returns one page of rows as
 * maps.
 */
package com.ai.bss.position.service.api;

import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.api.model.CommonResponse;
import com.ai.bss.components.common.model.PageBean;

import java.util.Map;

public interface EntityPositionQuery {

    CommonResponse<PageBean<Map<String, Object>>> queryEntityPositionLogByConditions(CommonRequest<Map<String, Object>> conditionMapRequest);
}

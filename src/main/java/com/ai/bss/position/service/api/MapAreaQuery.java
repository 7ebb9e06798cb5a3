/*
 * Read operations on map areas: lookups by core entity, id, belonging entity or area set; paged
 * and unpaged condition searches; and the list of business types. Each result is wrapped in a
 * CommonResponse.
 */
package com.ai.bss.position.service.api;

import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.api.model.CommonResponse;
import com.ai.bss.components.common.model.PageBean;
import com.ai.bss.position.model.MapArea;
import com.ai.bss.position.model.MapAreaBusinessType;
import com.ai.bss.position.service.api.outparam.LoadMapViewParam;

import java.util.List;
import java.util.Map;

public interface MapAreaQuery {

    CommonResponse<List<MapArea>> queryMapAreaByCoreEntityId(CommonRequest<String> coreEntityId);

    CommonResponse<MapArea> loadMapArea(CommonRequest<Long> mapAreaIdRequest);

    CommonResponse<List<MapArea>> queryMapAreaByBelongEntity(CommonRequest<Map<String, Object>> conditionMap);

    CommonResponse<List<MapArea>> queryAllMapArea(CommonRequest commonRequest);

    /**
     * The string payload is a map area set id, and the result is the map view bundle.
     */
    CommonResponse<LoadMapViewParam> loadMapView(CommonRequest<String> mapAreaSetIdRequest);

    CommonResponse<PageBean<Map<String, Object>>> queryMapAreaByConditions(CommonRequest<Map<String, Object>> conditionMapRequest);

    CommonResponse<List<Map<String, Object>>> queryAllMapAreaByConditions(CommonRequest<Map<String, Object>> conditionMapRequest);

    /**
     * The string payload is named exclusiveGroupNotEqual.
     */
    CommonResponse<List<MapAreaBusinessType>> queryAllMapAreaBusinessType(CommonRequest<String> exclusiveGroupNotEqual);
}

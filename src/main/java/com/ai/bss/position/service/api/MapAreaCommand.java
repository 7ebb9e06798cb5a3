/*
 * Service contract for writing map areas and their entity relations. Each method takes a
 * CommonRequest wrapping its input and answers a CommonResponse.
 */
package com.ai.bss.position.service.api;

import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.api.model.CommonResponse;
import com.ai.bss.position.model.MapArea;
import com.ai.bss.position.model.MapAreaBelongEntity;

import java.util.List;

public interface MapAreaCommand {

    CommonResponse<MapArea> createMapArea(CommonRequest<MapArea> mapAreaCommonRequest);

    /**
     * Takes core entity ids, not map area ids.
     */
    CommonResponse<Void> deleteByCoreEntityIdIn(CommonRequest<List<String>> coreEntityIds);

    CommonResponse<MapArea> modifyMapArea(CommonRequest<MapArea> mapAreaCommonRequest);

    /**
     * The list holds map area ids as decimal strings, as PositionApiTest sends them.
     */
    CommonResponse deleteMapArea(CommonRequest<List<String>> mapAreaIdListRequest);

    CommonResponse<MapAreaBelongEntity> createMapAreaEntityRela(CommonRequest<MapAreaBelongEntity> mapAreaBelongEntityCommonRequest);

    CommonResponse<MapAreaBelongEntity> deleteMapAreaEntityRela(CommonRequest<List<String>> mapAreaBelongEntityIdListRequest);
}

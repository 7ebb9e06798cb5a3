/*
 * Writes map areas and their links to entities through Spring Data repositories. Creating or
 * modifying an area saves it and then calls updateMapAreaShape for the saved id, both inside one
 * transaction. Deleting areas removes each area's belong-entity links before the area itself. A
 * new area–entity link is refused if an identical link already exists, and string ids are
 * converted to Long before deletion.
 */
package com.ai.bss.position.services;

import com.ai.abc.api.exception.ComponentBusinessException;
import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.api.model.CommonResponse;
import com.ai.abc.core.annotations.EnableExceptionIntercepting;
import com.ai.bss.position.model.MapArea;
import com.ai.bss.position.model.MapAreaBelongEntity;
import com.ai.bss.position.model.responsecode.PositionResponseCode;
import com.ai.bss.position.repository.MapAreaBelongEntityRepository;
import com.ai.bss.position.repository.MapAreaRepository;
import com.ai.bss.position.service.api.MapAreaCommand;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MapAreaCommandImpl implements MapAreaCommand {
    private static final Logger log = LoggerFactory.getLogger(MapAreaCommandImpl.class);
    @Autowired
    MapAreaRepository mapAreaRepository;

    @Autowired
    MapAreaBelongEntityRepository mapAreaBelongEntityRepository;

    /**
     * Save must run first so the mapAreaId exists for the shape update. The response carries the
     * request object, not the value returned by save.
     */
    @Transactional
    public CommonResponse<MapArea> createMapArea(CommonRequest<MapArea> mapAreaCommonRequest) {
        MapArea mapArea = mapAreaRepository.save(mapAreaCommonRequest.getData());
        mapAreaRepository.updateMapAreaShape(mapArea.getMapAreaId());
        return CommonResponse.ok(mapAreaCommonRequest.getData());
    }

    @Transactional
    public CommonResponse<Void> deleteByCoreEntityIdIn(CommonRequest<List<String>> coreEntityIds){
        // A null or empty list skips the repository call and still returns success.
        if(CollectionUtils.isNotEmpty(coreEntityIds.getData())){
            mapAreaRepository.deleteByCoreEntityIdIn(coreEntityIds.getData());
        }
        return CommonResponse.ok(null);
    }

    @Transactional
    public CommonResponse<MapArea> modifyMapArea(CommonRequest<MapArea> mapAreaCommonRequest){
        // Rejects a null request or an area id of zero or less, since a modify needs an existing
        // id.
        if(mapAreaCommonRequest==null || mapAreaCommonRequest.getData().getMapAreaId()<=0) {
            throw new ComponentBusinessException(CommonResponse.fail(PositionResponseCode.MapAreaIdMustAvaliable.getCode(), PositionResponseCode.MapAreaIdMustAvaliable.getMessage()));
        }

        // Clears the incoming shape before saving. updateMapAreaShape is then called for the saved
        // id, as in createMapArea.
        mapAreaCommonRequest.getData().setMapAreaShape(null);
        MapArea mapArea = mapAreaRepository.save(mapAreaCommonRequest.getData());
        mapAreaRepository.updateMapAreaShape(mapArea.getMapAreaId());
        return  CommonResponse.ok(mapAreaCommonRequest.getData());
    }


    /**
     * Every id must be numeric; Long.valueOf throws on other text before anything is deleted. Ids
     * with no matching area are ignored.
     */
    public CommonResponse deleteMapArea(CommonRequest<List<String>> mapAreaIdListRequest){
        List<Long> queryList = new ArrayList<>();
        mapAreaIdListRequest.getData().forEach(item -> {
            queryList.add(Long.valueOf(item));
        });
        List<MapArea> findResult =mapAreaRepository.findByMapAreaIdIn(queryList);
        for (MapArea mapArea : findResult){
            // Deletes the links that point at this area before deleting the area.
            mapAreaBelongEntityRepository.deleteByMapAreaId(mapArea.getMapAreaId());
            mapAreaRepository.delete(mapArea);
        }
        return CommonResponse.ok(null);
    }

    @EnableExceptionIntercepting
    public CommonResponse<MapAreaBelongEntity> createMapAreaEntityRela(CommonRequest<MapAreaBelongEntity> mapAreaBelongEntityCommonRequest) {

        //判断信息和仓库中的是否重复

        MapAreaBelongEntity mapAreaBelongEntity = mapAreaBelongEntityCommonRequest.getData();
        // A link counts as a duplicate when its map area, entity type, entity id and belong type
        // all match an existing row.
        List<MapAreaBelongEntity> mapAreaBelongEntityList =  mapAreaBelongEntityRepository.findByMapAreaIdAndEntityTypeAndEntityIdAndBelongType(mapAreaBelongEntity.getMapAreaId(),
                mapAreaBelongEntity.getEntityType(), mapAreaBelongEntity.getEntityId(),mapAreaBelongEntity.getBelongType());

        if(mapAreaBelongEntityList!=null && mapAreaBelongEntityList.size()>0){
            throw new ComponentBusinessException(CommonResponse.fail(PositionResponseCode.MapAreaEntityRelaDuplicate.getCode(), PositionResponseCode.MapAreaEntityRelaDuplicate.getMessage()));
        }


        mapAreaBelongEntityRepository.save(mapAreaBelongEntityCommonRequest.getData());
        return CommonResponse.ok(mapAreaBelongEntityCommonRequest.getData());
    }

    public CommonResponse<MapAreaBelongEntity> deleteMapAreaEntityRela(CommonRequest<List<String>> mapAreaBelongEntityIdListRequest){
        log.info("mapAreaBelongEntityIdListRequest: \n{}", JSON.toJSONString(mapAreaBelongEntityIdListRequest, true));
        List<Long> idList = new ArrayList<>();
        // A non-numeric id fails in Long.valueOf before the delete runs.
        mapAreaBelongEntityIdListRequest.getData().forEach(item->{
            idList.add(Long.valueOf(item));
        });
        mapAreaBelongEntityRepository.deleteByMapAreaBelongEntityIdIn( idList );
        return CommonResponse.ok(null);
    }
}

/*
 * Read side of the map-area service. Each method fetches areas, business types or a map view from
 * repositories, MapAreaDao or MapAreaViewer, and wraps the result in CommonResponse.ok. Lookups by
 * belonging entity go from the link table to area ids and then to areas, and a belongEntityId of
 * "0" falls back to every area. Condition queries go to MapAreaDao, either with the request's
 * paging or with one large fixed page.
 */
package com.ai.bss.position.services;

import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.api.model.CommonResponse;
import com.ai.bss.components.common.model.PageBean;
import com.ai.bss.position.dao.MapAreaDao;
import com.ai.bss.position.model.MapArea;
import com.ai.bss.position.model.MapAreaBelongEntity;
import com.ai.bss.position.model.MapAreaBusinessType;
import com.ai.bss.position.repository.EntityMapareaInOutRelRepository;
import com.ai.bss.position.repository.EntityPositionRepository;
import com.ai.bss.position.repository.MapAreaBelongEntityRepository;
import com.ai.bss.position.repository.MapAreaBusinessTypeRepository;
import com.ai.bss.position.repository.MapAreaRepository;
import com.ai.bss.position.service.api.MapAreaQuery;
import com.ai.bss.position.service.api.outparam.LoadMapViewParam;
import com.ai.bss.position.services.ability.maparea.viewer.MapAreaViewer;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MapAreaQueryImpl implements MapAreaQuery {

    private static final Logger log = LoggerFactory.getLogger(MapAreaQueryImpl.class);

    @Autowired
    MapAreaRepository mapAreaRepository;

    @Autowired
    MapAreaBelongEntityRepository mapAreaBelongEntityRepository;

    @Autowired
    EntityPositionRepository entityPositionRepository;

    @Autowired
    EntityMapareaInOutRelRepository entityMapareaInOutRelRepository;

    @Autowired
    MapAreaDao mapAreaDao;

    @Autowired
    MapAreaViewer mapAreaViewer;

    @Autowired
    MapAreaBusinessTypeRepository mapAreaBusinessTypeRepository;

    public CommonResponse<List<MapArea>> queryMapAreaByCoreEntityId(CommonRequest<String> coreEntityId){
        // Returns only areas whose dataStatus is "1".
        List<MapArea> result = mapAreaRepository.findByCoreEntityIdAndDataStatus(coreEntityId.getData(),"1");
        return CommonResponse.ok(result);
    }



    public CommonResponse<MapArea> loadMapArea(CommonRequest<Long> mapAreaIdRequest){
        Optional<MapArea> result = mapAreaRepository.findById(mapAreaIdRequest.getData());
        // An unknown id still yields a success response, with null data.
        return result.isPresent()?CommonResponse.ok(result.get()):CommonResponse.ok(null);
    }

    public CommonResponse<List<MapArea>> queryMapAreaByBelongEntity(CommonRequest<Map<String,Object>> conditionMap){
        String belongEntityType = (String)conditionMap.getData().get("belongEntityType");
        String belongEntityId = (String)conditionMap.getData().get("belongEntityId");
        // A belongEntityId of "0" returns all areas and ignores belongEntityType.
        if(belongEntityId.equals("0")){
            return queryAllMapArea(conditionMap);
        }
        // Collects the area id from each link of the entity, so several links to one area put the
        // same id in the list more than once.
        List<MapAreaBelongEntity> mapAreaBelongEntityList = mapAreaBelongEntityRepository.findByEntityTypeAndEntityId(belongEntityType,belongEntityId);
        List<Long> idList = new ArrayList<>();
        mapAreaBelongEntityList.forEach(item->{
            idList.add(item.getMapAreaId());
        });
        List<MapArea> mapAreaList = mapAreaRepository.findByMapAreaIdIn(idList);

        return CommonResponse.ok(mapAreaList);
    }

    public CommonResponse<List<MapArea>> queryAllMapArea(CommonRequest commonRequest){
        List<MapArea> mapAreaList = mapAreaRepository.findAll();
        return  CommonResponse.ok(mapAreaList);
    }

    public CommonResponse<LoadMapViewParam> loadMapView(CommonRequest<String> mapAreaSetIdRequest){
        log.info("mapAreaSetIdRequest: \n{}", JSON.toJSONString(mapAreaSetIdRequest, true));
        // The request string must be numeric, since Long.valueOf throws otherwise.
        Long mapAreaSetId = Long.valueOf(mapAreaSetIdRequest.getData());
        List<MapArea> mapAreaList = mapAreaRepository.findByMapAreaSetId(mapAreaSetId);
        // MapAreaViewer builds the view from the set id together with the areas of that set.
        LoadMapViewParam loadMapViewParam = mapAreaViewer.loadMapViewByMapAreaList(mapAreaSetId, mapAreaList);
        return CommonResponse.ok(loadMapViewParam);
    }

    public CommonResponse<PageBean<Map<String, Object>>> queryMapAreaByConditions(CommonRequest<Map<String, Object>> conditionMapRequest) {
        Map<String, Object> conditionMap = conditionMapRequest.getData();
        // Takes paging from the request's page number and page size.
        PageBean<Map<String, Object>> queryResult = mapAreaDao.queryMapAreaByConditions(conditionMap, conditionMapRequest.getPageNumber(), conditionMapRequest.getPageSize() );
        return CommonResponse.ok(queryResult);
    }

    public CommonResponse<List<Map<String, Object>>> queryAllMapAreaByConditions(CommonRequest<Map<String, Object>> conditionMapRequest){
        Map<String, Object> conditionMap = conditionMapRequest.getData();
        // Ignores the request's paging and asks for page 1 with size 10000. Returns only the data
        // list from the PageBean.
        PageBean<Map<String, Object>> queryResult = mapAreaDao.queryMapAreaByConditions(conditionMap, 1, 10000 );
        return CommonResponse.ok(queryResult.getData());
    }

    public CommonResponse<List<MapAreaBusinessType>> queryAllMapAreaBusinessType(CommonRequest<String> exclusiveGroupNotEqual){
        List<MapAreaBusinessType> mapAreaBusinessTypeList = mapAreaBusinessTypeRepository.findAll();
        // With a non-empty group, removes the types whose exclusiveGroup equals it.
        // StringUtils.equals is null-safe, so types with no group are kept. Example: filtering "A"
        // over groups A, B and null keeps B and null. An empty value returns all types.
        if(!StringUtils.isEmpty(exclusiveGroupNotEqual.getData())){
            mapAreaBusinessTypeList = mapAreaBusinessTypeList.stream().filter(tmp ->
                    !StringUtils.equals(exclusiveGroupNotEqual.getData(),tmp.getExclusiveGroup())
            ).collect(Collectors.toList());
        }
        return CommonResponse.ok(mapAreaBusinessTypeList);
    }
}

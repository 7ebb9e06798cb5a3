/*
 * Builds a map view for one map area set by attaching entity positions to the given map areas. It
 * loads every position of the set and indexes it by a type|id key. It then gives each area the
 * position of its core entity and the positions of entities related to it. Positions that no
 * area's relations picked up come back in a separate list. The map areas passed in are changed in
 * place and returned inside the result.
 */
package com.ai.bss.position.services.ability.maparea.viewer;

import com.ai.bss.position.model.EntityMapareaInOutRel;
import com.ai.bss.position.model.EntityPosition;
import com.ai.bss.position.model.MapArea;
import com.ai.bss.position.repository.EntityMapareaInOutRelRepository;
import com.ai.bss.position.repository.EntityPositionRepository;
import com.ai.bss.position.repository.MapAreaBelongEntityRepository;
import com.ai.bss.position.repository.MapAreaRepository;
import com.ai.bss.position.service.api.outparam.LoadMapViewParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MapAreaViewer {

    @Autowired
    MapAreaRepository mapAreaRepository;

    @Autowired
    MapAreaBelongEntityRepository mapAreaBelongEntityRepository;

    @Autowired
    EntityPositionRepository entityPositionRepository;

    @Autowired
    EntityMapareaInOutRelRepository entityMapareaInOutRelRepository;


    /**
     * Joins type and id with a pipe so positions and relations from different tables can be
     * matched by one string; for example type "CAR" and id "7" give "CAR|7", and a null part
     * appears as "null".
     */
    private static String generateEntityKey(String entityType, String entityId){
        return entityType + "|" + entityId;
    }

    public LoadMapViewParam loadMapViewByMapAreaList(Long mapAreaSetId,
                                             List<MapArea> mapAreaList){

        // 1. get all EntityPositionList by mapAreaSet
        List<EntityPosition> entityPositionList = entityPositionRepository.findByMapAreaSetId(mapAreaSetId);
        // Index of all positions of the set by composite key; if two positions share a key, the
        // later one in the list wins.
        HashMap<String, EntityPosition> entityPositionHashMap = new HashMap<>();
        entityPositionList.forEach(item -> {
            entityPositionHashMap.put(generateEntityKey(item.getEntityType(), item.getEntityId()), item);
        });

        // 2. get all EntityMapareaInOutRelList by mapAreaIdList
        List<Long> mapAreaIdList = new ArrayList<>();
        // Collects the ids of the given areas, so one query fetches the relations for all of them
        // instead of one query per area.
        mapAreaList.forEach(item -> {
           mapAreaIdList.add(item.getMapAreaId());
        });

        List<EntityMapareaInOutRel> entityMapareaInOutRelList = entityMapareaInOutRelRepository.findByMapAreaIdIn(mapAreaIdList);

        // 3. construct mapArea and its entityPositionList
        // 3.1 record aggregated entityPosition
        HashMap<String, EntityPosition> aggregatedEntityPositionHashMap = new HashMap<>();
        for(MapArea mapArea:mapAreaList){
            // 3.1 set entityPosition of coreEntity
            // if can not find entityPosition of coreEntity, set it to null
            if(mapArea.getCoreEntityType()!=null || mapArea.getCoreEntityId()!=null){
                // The key is built when either part is set; if no position matches, the core
                // position is set to null, overwriting any value the area already had.
                String entityKey = generateEntityKey(mapArea.getCoreEntityType(), mapArea.getCoreEntityId());
                EntityPosition coreEntityPosition = entityPositionHashMap.get(entityKey);
                mapArea.setCoreEntityPosition(coreEntityPosition);
            }
            // 3.2 set relEntityPositionList of mapArea
            List<EntityPosition> relEntityPositionList = new ArrayList<>();
            // The empty list is attached before it is filled, so the adds below show up directly
            // on the area.
            mapArea.setEntityPositionList(relEntityPositionList);

            // Each area scans the whole relation list, so the cost grows with areas times
            // relations. Relations of another area, relations without entity type or id, and
            // relations of type "OUT" are skipped.
            for(EntityMapareaInOutRel entityMapareaInOutRel:entityMapareaInOutRelList){
                if(entityMapareaInOutRel.getMapAreaId().equals(mapArea.getMapAreaId())
                        && entityMapareaInOutRel.getEntityType()!=null
                        && entityMapareaInOutRel.getEntityId()!=null
                        && !entityMapareaInOutRel.getRelType().equals("OUT") ){

                    String entityKey = generateEntityKey(entityMapareaInOutRel.getEntityType(), entityMapareaInOutRel.getEntityId());
                    // Relations whose entity has no position in this set give null here and are
                    // dropped below.
                    EntityPosition relEntityPosition = entityPositionHashMap.get(entityKey);
                    // 3.2.1 ignore entityPosition which not found
                    // 3.2.2 ignore coreEntityPosition, it is already set as the core entity position above
                    if(relEntityPosition!=null
                            && (!relEntityPosition.getEntityId().equals(mapArea.getCoreEntityId())
                            || !relEntityPosition.getEntityType().equals(mapArea.getCoreEntityType()))){
                        // A related entity is kept unless both its id and type equal the core
                        // entity's; with core CAR|7, a relation to CAR|7 is skipped and CAR|8 is
                        // kept.
                        relEntityPositionList.add(relEntityPosition);
                        // An entity related to several areas is added to each area's list but
                        // recorded once here. Core positions are never recorded, so they also
                        // appear in the unaggregated list.
                        aggregatedEntityPositionHashMap.put(entityKey, relEntityPosition);
                    }
                }
            }
        }

        // 4. get entities which are not aggregated by mapAreas
        List<EntityPosition> unaggregatedEntityPositionList = new ArrayList<>();

        for(EntityPosition entityPosition:entityPositionList){
            String entityKey = generateEntityKey(entityPosition.getEntityType(), entityPosition.getEntityId());
            // Positions recorded in step 3 are left out; every other position of the set,
            // including core positions, goes to the unaggregated list in its original order.
            if(aggregatedEntityPositionHashMap.containsKey(entityKey)){
                continue;
            }else{
                unaggregatedEntityPositionList.add(entityPosition);
            }
        }

        // The result holds the modified areas, the positions no area's relations picked up, and
        // null as its third value.
        return new LoadMapViewParam(mapAreaList, unaggregatedEntityPositionList, null);

    }

}

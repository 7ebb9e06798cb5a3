/*
 * Records each reported position of an entity and works out which map areas (fences) it has
 * entered or left. It also runs the configured processors for those changes and returns a map view
 * built from the affected areas. handlePositionChange drives the main path in order: it upserts
 * the position and writes a position log, then moves areas anchored on the entity. Next it
 * compares in/out state for every area in the set, resolves exclusive-group conflicts and saves
 * the relations and logs. Last, it calls processors and builds the view. Further methods do plain
 * CRUD, bulk tagging of timed-out positions and adding or removing tags in the position's
 * charValueSet JSON.
 */
package com.ai.bss.position.services;

import com.ai.abc.api.exception.ComponentBusinessException;
import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.api.model.CommonResponse;
import com.ai.abc.core.annotations.EnableExceptionIntercepting;
import com.ai.bss.components.common.util.ComponentReflectionUtils;
import com.ai.bss.components.common.util.JsonUtils;
import com.ai.bss.position.model.EntityMapareaInOutLog;
import com.ai.bss.position.model.EntityMapareaInOutRel;
import com.ai.bss.position.model.EntityPosition;
import com.ai.bss.position.model.EntityPositionLog;
import com.ai.bss.position.model.MapArea;
import com.ai.bss.position.model.MapAreaBusinessType;
import com.ai.bss.position.model.MapAreaBusinessTypeProcessor;
import com.ai.bss.position.model.responsecode.PositionResponseCode;
import com.ai.bss.position.repository.EntityMapareaInOutLogRepository;
import com.ai.bss.position.repository.EntityMapareaInOutRelRepository;
import com.ai.bss.position.repository.EntityPositionLogRepository;
import com.ai.bss.position.repository.EntityPositionRepository;
import com.ai.bss.position.repository.MapAreaBusinessTypeProcessorRepository;
import com.ai.bss.position.repository.MapAreaRepository;
import com.ai.bss.position.service.api.EntityPositionCommand;
import com.ai.bss.position.service.api.MapAreaChangeProcessor;
import com.ai.bss.position.service.api.inparam.ChangeEntityTagParams;
import com.ai.bss.position.service.api.outparam.LoadMapViewParam;
import com.ai.bss.position.service.api.outparam.TriggerMapAreaInOutAreaParam;
import com.ai.bss.position.services.ability.maparea.manager.MapAreaManager;
import com.ai.bss.position.services.ability.maparea.manager.MapAreaManagerFactory;
import com.ai.bss.position.services.ability.maparea.viewer.MapAreaViewer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose injected repositories hold positions, position logs, areas,
 * entity-area relations, relation logs and processor configuration.
 */
@Service
public class EntityPositionCommandImpl implements EntityPositionCommand {

    private static final Logger log = LoggerFactory.getLogger(EntityPositionCommandImpl.class);
    @Autowired
    EntityPositionRepository entityPositionRepository;

    @Autowired
    MapAreaRepository mapAreaRepository;

    @Autowired
    EntityMapareaInOutRelRepository entityMapareaInOutRelRepository;

    @Autowired
    EntityPositionLogRepository entityPositionLogRepository;

    @Autowired
    EntityMapareaInOutLogRepository entityMapareaInOutLogRepository;

    /**
     * Source of the processor configurations that are looked up by business type plus relation
     * type.
     */
    @Autowired
    MapAreaBusinessTypeProcessorRepository mapAreaBusinessTypeProcessorRepository;

    @Autowired
    MapAreaViewer mapAreaViewer;


    /**
     * Builds the lookup key shared by the processor map and both lookups; for business type "A"
     * and relation type "IN" it yields "A|IN", so every caller must pass the same two parts in
     * this order.
     */
    private static String generateProcessorKey(String businessType, String relType) {
        return businessType + "|" + relType;

    }

    /**
     * Parses the position's charValueSet as JSON, or starts an empty object when it is null, then
     * adds the values under "tagList" and writes the serialised JSON back; the entity is changed
     * in memory only and the caller must save it.
     */
    public static void addTagToEntityPosition(EntityPosition entityPosition, List<String> tagValueList, boolean isAscOrder) {
        String entityCharValueSet = entityPosition.getCharValueSet();
        JSONObject tagJsonObject = (entityCharValueSet != null ? JSON.parseObject(entityCharValueSet) : new JSONObject());
        JsonUtils.addTagListToJsonObject(tagJsonObject, "tagList", tagValueList, isAscOrder);
        entityPosition.setCharValueSet(tagJsonObject.toJSONString());
    }

    /**
     * Builds an unsaved GEO position whose coordinates are the string values "0" longitude, "1"
     * latitude and "0" height; addTagToEntityPosition uses it when the entity has no stored
     * position.
     */
    public static EntityPosition createDefaultEntityPosition(String entityType, String entityId, String name) {
        EntityPosition entityPosition = new EntityPosition();
        entityPosition.setPositionType("GEO");
        entityPosition.setEntityType(entityType);
        entityPosition.setEntityId(entityId);
        entityPosition.setName(name);
        entityPosition.setLongitude("0");
        entityPosition.setLatitude("1");
        entityPosition.setHeight("0");
        return entityPosition;
    }

    /**
     * Mirror of the add helper: it removes the given values from "tagList" in the parsed
     * charValueSet and writes the JSON back without saving.
     */
    public static void deleteTagToEntityPosition(EntityPosition entityPosition, List<String> tagValueList, boolean isAscOrder) {
        String entityCharValueSet = entityPosition.getCharValueSet();
        JSONObject tagJsonObject = (entityCharValueSet != null ? JSON.parseObject(entityCharValueSet) : new JSONObject());
        JsonUtils.deleteTagListFromJsonObject(tagJsonObject, "tagList", tagValueList, isAscOrder);
        entityPosition.setCharValueSet(tagJsonObject.toJSONString());
    }

    /**
     * Reads "processClassName" from the config's processInfo JSON and fetches the bean with that
     * class name; the declared ClassNotFoundException propagates to the caller.
     */
    private static MapAreaChangeProcessor getMapAreaChangeProcessor(MapAreaBusinessTypeProcessor mapAreaBusinessTypeProcessor) throws ClassNotFoundException {
        JSONObject processInfoObject = JSON.parseObject(mapAreaBusinessTypeProcessor.getProcessInfo());
        String processorClassName = processInfoObject.getString("processClassName");
        log.info("processorClassName:{}", processorClassName);
        return (MapAreaChangeProcessor) ComponentReflectionUtils.getBeanByClassName(processorClassName);
    }


    /**
     * A null or empty id list skips the repository call, and the method still returns an ok
     * response.
     */
    @Transactional
    public CommonResponse<Void> deleteByEntityIdIn(CommonRequest<List<String>> entityIds) {
        if (CollectionUtils.isNotEmpty(entityIds.getData())) {
            this.entityPositionRepository.deleteByEntityIdIn(entityIds.getData());
        }
        return CommonResponse.ok(null);
    }


    /**
     * Loads the positions that the repository query returns for "WOR" and the given minute count,
     * then adds tag "030" to each one and saves it, all inside one transaction.
     */
    @Transactional
    public CommonResponse<Void> entityPositionTimeout(CommonRequest<Integer> timeoutMinute) {

        List<EntityPosition> list = this.entityPositionRepository.selectEntityPositionWithTimeout("WOR", timeoutMinute.getData());
        list.forEach(item -> changeEntityPositionTagAndSave(item, "030"));

        return CommonResponse.ok(null);
    }

    /**
     * Adds a single value to "tagList" in the same way as the list helpers, but saves the position
     * straight away.
     */
    private void changeEntityPositionTagAndSave(EntityPosition entityPosition, String tagValue) {
        String entityCharValueSet = entityPosition.getCharValueSet();
        JSONObject tagJsonObject = (entityCharValueSet != null ? JSON.parseObject(entityCharValueSet) : new JSONObject());
        JsonUtils.addOneTagToJsonObject(tagJsonObject, "tagList", tagValue, false);
        entityPosition.setCharValueSet(tagJsonObject.toJSONString());
        entityPositionRepository.save(entityPosition);
    }


    /**
     * Saves the request's entity and returns the same object that the request carried, not the
     * value returned by save.
     */
    public CommonResponse<EntityPosition> createEntityPosition(CommonRequest<EntityPosition> entityPositionCommonRequest) {
        this.entityPositionRepository.save(entityPositionCommonRequest.getData());
        return CommonResponse.ok(entityPositionCommonRequest.getData());
    }

    /**
     * Updates require an existing positive id; a null request or an id of zero or less is rejected
     * with EntityPositionIdMustAvaliable before anything is saved.
     */
    @Override
    public CommonResponse<EntityPosition> modifyEntityPosition(CommonRequest<EntityPosition> entityPositionCommonRequest) {
        if (entityPositionCommonRequest == null || entityPositionCommonRequest.getData().getEntityPositionId() <= 0) {
            throw new ComponentBusinessException(CommonResponse.fail(PositionResponseCode.EntityPositionIdMustAvaliable.getCode(), PositionResponseCode.EntityPositionIdMustAvaliable.getMessage()));
        }
        this.entityPositionRepository.save(entityPositionCommonRequest.getData());
        return CommonResponse.ok(entityPositionCommonRequest.getData());
    }

    /**
     * Same id guard as modify; a request that passes it is deleted by entity and gets an ok
     * response with no body.
     */
    public CommonResponse deleteEntityPosition(CommonRequest<EntityPosition> entityPositionCommonRequest) {
        if (entityPositionCommonRequest == null || entityPositionCommonRequest.getData().getEntityPositionId() <= 0) {
            throw new ComponentBusinessException(CommonResponse.fail(PositionResponseCode.EntityPositionIdMustAvaliable.getCode(), PositionResponseCode.EntityPositionIdMustAvaliable.getMessage()));
        }
        this.entityPositionRepository.delete(entityPositionCommonRequest.getData());
        return CommonResponse.ok(null);
    }

    /**
     * The order of steps matters: the position is saved first so its log id exists for new
     * relations, and anchored areas are moved before detection so reloaded areas carry the new
     * coordinates.
     */
    @EnableExceptionIntercepting
    public CommonResponse<LoadMapViewParam> handlePositionChange(CommonRequest<EntityPosition> entityPositionCommonRequest) throws Throwable {
        // Logs the whole request as pretty-printed JSON before validation, so null requests are
        // logged too.
        log.info("entityPositionCommonRequest:{}", JSON.toJSONString(entityPositionCommonRequest, true));
        if (entityPositionCommonRequest == null || entityPositionCommonRequest.getData() == null) {
            throw new ComponentBusinessException(CommonResponse.fail(PositionResponseCode.InputParamShouldNotBeNull.getCode(), PositionResponseCode.InputParamShouldNotBeNull.getMessage()));
        }
        EntityPosition entityPosition = entityPositionCommonRequest.getData();
        EntityPositionLog entityPositionLog = recordEntityPosition(entityPosition);
        changeRelateMapArea(entityPosition);
        List<TriggerMapAreaInOutAreaParam> triggerMapAreaInOutAreaParamList = this.triggerMapAreaInOut(entityPosition, entityPositionLog);
        List<MapArea> resultMapAreaList = this.runMapAreaInOutProcessor(entityPosition, triggerMapAreaInOutAreaParamList);
        // Areas anchored on this entity are added to the view even when no in/out change occurred;
        // an area that was also triggered appears in the list twice.
        List<MapArea> mapAreaByCoreList = this.mapAreaRepository.findByCoreEntityTypeAndCoreEntityId(entityPosition.getEntityType(), entityPosition.getEntityId());
        resultMapAreaList.addAll(mapAreaByCoreList);
        LoadMapViewParam loadMapViewParam = mapAreaViewer.loadMapViewByMapAreaList(entityPosition.getMapAreaSetId(), resultMapAreaList);
        List<MapArea> aggregatedMapAreaList = loadMapViewParam.getAggregatedMapAreaList();
        // The result depends only on whether any stored IN relation exists for the entity; when
        // one does, no standalone position is returned, otherwise the list holds only this
        // position.
        if (ifPositionInAggregatedMapAreaList(entityPosition, aggregatedMapAreaList)) {
            loadMapViewParam.setUnaggregatedEntityPositionList(null);
        } else {
            loadMapViewParam.setUnaggregatedEntityPositionList(Arrays.asList(entityPosition));
        }
        loadMapViewParam.setCurrentEntityPosition(entityPosition);
        return CommonResponse.ok(loadMapViewParam);
    }

    /**
     * Copies the new longitude, latitude and height onto every area whose core entity is this
     * entity, saving each one.
     */
    private void changeRelateMapArea(EntityPosition entityPosition) {
        List<MapArea> relateMapAreaList = this.mapAreaRepository.findByCoreEntityTypeAndCoreEntityId(entityPosition.getEntityType(), entityPosition.getEntityId());
        for (MapArea relateMapArea : relateMapAreaList) {
            relateMapArea.setLongitude(entityPosition.getLongitude());
            relateMapArea.setLatitude(entityPosition.getLatitude());
            relateMapArea.setHeight(entityPosition.getHeight());
            this.mapAreaRepository.save(relateMapArea);
        }
    }

    /**
     * Every triggered area goes into the result, stay triggers included, but processors only run
     * for entries that carry a relation, keyed by the area's business type and "IN" or "OUT".
     */
    private List<MapArea> runMapAreaInOutProcessor(EntityPosition entityPosition, List<TriggerMapAreaInOutAreaParam> triggerMapAreaInOutAreaParamList) throws Throwable {
        HashMap<String, MapAreaBusinessTypeProcessor> mapAreaBusinessTypeProcessorHashMap = this.getMapAreaBusinessTypeProcessorHashMap();
        List<MapArea> resultMapAreaList = new ArrayList<>();
        for (TriggerMapAreaInOutAreaParam triggerMapAreaInOutAreaParam : triggerMapAreaInOutAreaParamList) {
            resultMapAreaList.add(triggerMapAreaInOutAreaParam.getMapArea());
            if (triggerMapAreaInOutAreaParam.getEntityMapareaInOutRel() == null) {
                continue;
            }
            String processorKey = generateProcessorKey(triggerMapAreaInOutAreaParam.getMapArea().getBusinessType(),
                    triggerMapAreaInOutAreaParam.getEntityMapareaInOutRel().getRelType());
            MapAreaBusinessTypeProcessor mapAreaBusinessTypeProcessor = mapAreaBusinessTypeProcessorHashMap.
                    get(processorKey);
            // With no configuration for the key, the area stays in the result but gets no entity
            // position list.
            if (mapAreaBusinessTypeProcessor == null) {
                continue;
            }
            MapAreaChangeProcessor mapAreaChangeProcessor = getMapAreaChangeProcessor(mapAreaBusinessTypeProcessor);
            if (mapAreaChangeProcessor != null) {
                mapAreaChangeProcessor.processMapAreaInOut(entityPosition, triggerMapAreaInOutAreaParam.getMapArea(), triggerMapAreaInOutAreaParam.getEntityMapareaInOutRel());
            }
            // Set whenever a configuration exists, even when no processor bean was returned.
            triggerMapAreaInOutAreaParam.getMapArea().setEntityPositionList(Arrays.asList(entityPosition));
        }
        return resultMapAreaList;
    }

    /**
     * Builds the key-to-config map from every stored processor config; when called through the
     * Spring proxy the map may come from the "MapAreaBusinessTypeProcessor" cache, so config
     * changes might not show up until the cache is cleared.
     */
    @Cacheable("MapAreaBusinessTypeProcessor")
    public HashMap<String, MapAreaBusinessTypeProcessor> getMapAreaBusinessTypeProcessorHashMap() {
        List<MapAreaBusinessTypeProcessor> mapAreaBusinessTypeProcessorList = mapAreaBusinessTypeProcessorRepository.findAll();
        HashMap<String, MapAreaBusinessTypeProcessor> mapAreaBusinessTypeProcessorHashMap = new HashMap<String, MapAreaBusinessTypeProcessor>();
        // When two configs produce the same key, the one that comes later in findAll replaces the
        // earlier one.
        mapAreaBusinessTypeProcessorList.forEach(item -> mapAreaBusinessTypeProcessorHashMap.put(
                generateProcessorKey(item.getMapAreaBusinessType(), item.getRelType()), item));
        return mapAreaBusinessTypeProcessorHashMap;
    }

    /**
     * Queries stored IN relations for the entity's type and id; the passed area list does not take
     * part in the result.
     */
    private boolean ifPositionInAggregatedMapAreaList(EntityPosition entityPosition, List<MapArea> aggregatedMapAreaList) {
        return !CollectionUtils.isEmpty(this.entityMapareaInOutRelRepository.findByEntityTypeAndEntityIdAndRelType(entityPosition.getEntityType(), entityPosition.getEntityId(), "IN"));
    }

    /**
     * Returns the changes found for one position: stay triggers with a null relation, and entry or
     * exit changes with a built relation. Only the changes are saved here; processors run later.
     */
    public List<TriggerMapAreaInOutAreaParam> triggerMapAreaInOut(EntityPosition entityPosition, EntityPositionLog entityPositionLog) throws Throwable {

        Long inOutMapAreaSetId = entityPosition.getInOutMapAreaSetId();

        //1. 查询出当前MapAreaSet下的所有围栏
        List<MapArea> allPossibleMapAreaList = this.mapAreaRepository.findByMapAreaSetId(inOutMapAreaSetId);
        HashMap<Long, MapArea> allMapAreaHashMap = new HashMap<Long, MapArea>();
        allPossibleMapAreaList.forEach(item -> allMapAreaHashMap.put(item.getMapAreaId(), item));
        //2. 查询出entity当前存在进出关系的围栏
        List<EntityMapareaInOutRel> entityMapareaInOutRelList = this.entityMapareaInOutRelRepository.findByEntityTypeAndEntityId(entityPosition.getEntityType(), entityPosition.getEntityId());
        HashMap<Long, EntityMapareaInOutRel> entityMapareaInOutRelHashMap = new HashMap<>();
        // Keyed by area id, so if an entity has several relations for one area, the last one
        // listed wins.
        entityMapareaInOutRelList.forEach(item -> entityMapareaInOutRelHashMap.put(item.getMapAreaId(), item));
        List<TriggerMapAreaInOutAreaParam> changedMapAreaList = new ArrayList<>();


        // Every area in the set is judged, whatever its stored state, so exits are found as well
        // as entries.
        for (MapArea mapArea : allPossibleMapAreaList) {
            //2. 创建MapAreaManager
            MapAreaManager mapAreaManager = MapAreaManagerFactory.createMapAreaManager(mapArea.getMapType());
            // The manager implementation comes from the area's map type and is bound to this area
            // before it judges the position.
            mapAreaManager.setMapArea(mapArea);
            //3. 判断entity当前位置是否在当前mapArea内
            Boolean isInOutAreaFlag = mapAreaManager.judgeInOutArea(entityPosition);
            //4. 同关系表中的当前状态进行对比,发现进出状态的变化
            EntityMapareaInOutRel oldInOutAreaRel = entityMapareaInOutRelHashMap.get(mapArea.getMapAreaId());
            // The entity counts as previously inside only when a relation exists and its type is
            // not "OUT".
            boolean oldInOutAreaFlag = true;
            if (oldInOutAreaRel == null || oldInOutAreaRel.getRelType().equals("OUT")) {
                oldInOutAreaFlag = false;
            }

            // The entity is inside both before and after, so the "STA" config for the area's
            // business type decides whether a stay processor runs.
            if (isInOutAreaFlag && oldInOutAreaFlag) {
                //滞留判断
                HashMap<String, MapAreaBusinessTypeProcessor> mapAreaBusinessTypeProcessorHashMap = this.getMapAreaBusinessTypeProcessorHashMap();
                MapAreaBusinessTypeProcessor mapAreaBusinessTypeProcessor = mapAreaBusinessTypeProcessorHashMap.
                        get(generateProcessorKey(mapArea.getBusinessType(), "STA"));
                if (mapAreaBusinessTypeProcessor != null) {
                    MapAreaChangeProcessor mapAreaChangeProcessor = getMapAreaChangeProcessor(mapAreaBusinessTypeProcessor);
                    if (mapAreaChangeProcessor != null) {
                        // The old charValueSet is kept so the code can tell whether the processor
                        // changed the entity's tags; StringUtils.equals treats two nulls as equal.
                        String oldCharValueSet = entityPosition.getCharValueSet();
                        mapAreaChangeProcessor.processMapAreaInOut(entityPosition, mapArea, oldInOutAreaRel);
                        // 如果charValueSet没有变化,就存储这个状态的围栏触发
                        if (StringUtils.equals(oldCharValueSet, entityPosition.getCharValueSet())) {
                            changedMapAreaList.add(new TriggerMapAreaInOutAreaParam(mapArea, null));
                        }
                    }
                }
            }


            // Example: inside now with a stored "OUT" relation gives true against false and goes
            // on; inside now with a stored "IN" relation gives equal flags and skips.
            if (isInOutAreaFlag.equals(oldInOutAreaFlag)) {
                continue;
            }

            //进出状态发生了变化
            boolean beExcluded = false;
            // Only entries are checked against exclusive groups; an exit is always recorded unless
            // an earlier step removes it.
            if (isInOutAreaFlag) {
                //判断是否有互斥关系 如果有互斥 则判断优先级 若新进入的围栏优先级较低 则不存储进入时间
                //如果要进入的围栏优先级大于某个已进入的围栏的互斥组优先级，则将目标移出那些围栏，保存移出事件，不能同时处于多个互斥组内，只能处于优先级最高的那个
                //如果当前既没被其他围栏排除，也没排除其他围栏 则存储该状态
                //若要进入的围栏优先级小于已进入的同互斥组的围栏 则不存储进入的状态信息
                beExcluded = judgeIsExcludedByOldInOut(entityPosition, entityPositionLog, allMapAreaHashMap, entityMapareaInOutRelList, changedMapAreaList, mapArea);
                if (!beExcluded) {
                    beExcluded = judgeIsExcludedByCurrentInOut(changedMapAreaList, mapArea);
                }
            }
            if (!beExcluded) {
                EntityMapareaInOutRel newMapAreaInOutRel = saveEntityMapAreaInOutChange(entityPosition, mapArea, isInOutAreaFlag, oldInOutAreaRel, entityPositionLog);
                changedMapAreaList.add(new TriggerMapAreaInOutAreaParam(mapArea, newMapAreaInOutRel));
            }
        }

        // Saving waits until the loop ends because judgeIsExcludedByCurrentInOut can drop entries
        // that were queued earlier.
        saveChangeMapAreaList(changedMapAreaList);
        return changedMapAreaList;
    }

    /**
     * Stay triggers carry no relation and are skipped; each change writes the relation and then a
     * log row copied from it.
     */
    private void saveChangeMapAreaList(List<TriggerMapAreaInOutAreaParam> changedMapAreaList) throws Exception {
        for (TriggerMapAreaInOutAreaParam triggerMapAreaInOutAreaParam : changedMapAreaList) {
            EntityMapareaInOutRel newEntityMapAreaInOutRel = triggerMapAreaInOutAreaParam.getEntityMapareaInOutRel();
            if (newEntityMapAreaInOutRel == null) {
                continue;
            }
            this.entityMapareaInOutRelRepository.save(newEntityMapAreaInOutRel);
            EntityMapareaInOutLog entityMapareaInOutLog = new EntityMapareaInOutLog();
            // The log is filled by copying attributes from the relation object, so each saved
            // change yields one matching log entry.
            ComponentReflectionUtils.copyAttributeFromParent(newEntityMapAreaInOutRel, entityMapareaInOutLog);
            entityMapareaInOutLogRepository.save(entityMapareaInOutLog);
        }
    }

    /**
     * Looks only at queued IN changes in the same exclusive group. A higher-priority one excludes
     * the new area; one of equal or lower priority is removed from the queue, so the newer entry
     * wins a tie.
     */
    private boolean judgeIsExcludedByCurrentInOut(List<TriggerMapAreaInOutAreaParam> changedMapAreaList, MapArea mapArea) {
        boolean beExclude = false;
        List<TriggerMapAreaInOutAreaParam> deleteMapAreaList = new ArrayList<>();
        for (TriggerMapAreaInOutAreaParam triggerMapAreaInOutAreaParam : changedMapAreaList) {
            if (triggerMapAreaInOutAreaParam.getEntityMapareaInOutRel() == null
                    || triggerMapAreaInOutAreaParam.getEntityMapareaInOutRel().getRelType().equals("OUT")) {
                continue;
            }
            MapAreaBusinessType mapAreaBusinessType = triggerMapAreaInOutAreaParam.getMapArea().getMapAreaBusinessType();
            if (mapArea.getMapAreaBusinessType().getExclusiveGroup()
                    .equals(mapAreaBusinessType.getExclusiveGroup())) {
                if (mapAreaBusinessType.getPriority() > mapArea.getMapAreaBusinessType().getPriority()) {
                    beExclude = true;
                } else {
                    deleteMapAreaList.add(triggerMapAreaInOutAreaParam);
                }
            }
        }
        // Removal happens after the loop to avoid changing the list while iterating over it;
        // matched entries are removed even when the new area turns out excluded.
        deleteMapAreaList.forEach(item -> changedMapAreaList.remove(item));
        return beExclude;
    }

    /**
     * Walks the stored IN relations in the same exclusive group. Example: a new area of priority 5
     * against a stored one of priority 7 returns true at once; against priority 3 (or 5), an OUT
     * change for the stored area is queued and the scan continues.
     */
    private boolean judgeIsExcludedByOldInOut(EntityPosition entityPosition, EntityPositionLog entityPositionLog, HashMap<Long, MapArea> allMapAreaHashMap, List<EntityMapareaInOutRel> entityMapareaInOutRelList, List<TriggerMapAreaInOutAreaParam> changedMapAreaList, MapArea mapArea) throws Exception {
        for (EntityMapareaInOutRel entityMapareaInOutRel : entityMapareaInOutRelList) {
            if (entityMapareaInOutRel.getRelType().equals("OUT")) {
                continue;
            }
            MapArea excludeMapArea = allMapAreaHashMap.get(entityMapareaInOutRel.getMapAreaId());
            // Stored relations for areas outside the current set cannot be resolved and are
            // ignored.
            if (excludeMapArea == null || !excludeMapArea.getMapAreaBusinessType().getExclusiveGroup()
                    .equals(mapArea.getMapAreaBusinessType().getExclusiveGroup())) {
                continue;
            }
            if (excludeMapArea.getMapAreaBusinessType().getPriority() > mapArea.getMapAreaBusinessType().getPriority()) {
                return true;
            } else {
                // OUT changes queued before a later early return stay in the list and are saved
                // later.
                EntityMapareaInOutRel entityMapareaInOutRelExclude = saveEntityMapAreaInOutChange(entityPosition, excludeMapArea, false, entityMapareaInOutRel, entityPositionLog);
                changedMapAreaList.add(new TriggerMapAreaInOutAreaParam(excludeMapArea, entityMapareaInOutRelExclude));
            }


        }
        return false;
    }

    /**
     * Builds the relation but does not persist it; the caller saves it. Without an old relation
     * the id stays unset.
     */
    private EntityMapareaInOutRel saveEntityMapAreaInOutChange(EntityPosition entityPosition, MapArea mapArea, Boolean isInOutAreaFlag, EntityMapareaInOutRel oldInOutAreaRel, EntityPositionLog entityPositionLog) throws Exception {
        // 只处理在围栏前后状态发生了变化的
        // 这里只组装新的进出关系记录(沿用旧记录的ID),由调用方统一保存
        EntityMapareaInOutRel newEntityMapAreaInOutRel = new EntityMapareaInOutRel();
        if (oldInOutAreaRel != null) {
            newEntityMapAreaInOutRel.setEntityMapareaInOutRelId(oldInOutAreaRel.getEntityMapareaInOutRelId());
        }
        newEntityMapAreaInOutRel.setEntityType(entityPosition.getEntityType());
        newEntityMapAreaInOutRel.setEntityId(entityPosition.getEntityId());
        newEntityMapAreaInOutRel.setMapAreaId(mapArea.getMapAreaId());

        // An entry gets "IN" and an exit gets "OUT"; both point at the log written for this
        // position report.
        newEntityMapAreaInOutRel.setRelType(isInOutAreaFlag ? "IN" : "OUT");
        newEntityMapAreaInOutRel.setEntityPositionLogId(entityPositionLog.getEntityPositionLogId());

        // An entry leaves the enter time unset here; only an exit that has a previous relation
        // gets one.
        if (!isInOutAreaFlag && oldInOutAreaRel != null) {
            //移出时,进入围栏的时间取旧记录的doneDate
            newEntityMapAreaInOutRel.setEnterMapAreaTime(oldInOutAreaRel.getDoneDate());
        }

        return newEntityMapAreaInOutRel;
    }

    /**
     * Upserts the single position for the entity's type and id, then writes a log row copied from
     * it; the returned log supplies the id stored on relation changes.
     */
    private EntityPositionLog recordEntityPosition(EntityPosition entityPosition) throws Exception {
        List<EntityPosition> entityPositionList = this.entityPositionRepository.findByEntityTypeAndEntityId(entityPosition.getEntityType(), entityPosition.getEntityId());
        if (entityPositionList != null && entityPositionList.size() != 0) {
            // More than one stored position for one entity is treated as a data error and stops
            // processing before anything is saved.
            if (entityPositionList.size() != 1) {
                throw new ComponentBusinessException(CommonResponse.fail(PositionResponseCode.EntityPositionRecordDuplicate.getCode(), PositionResponseCode.EntityPositionRecordDuplicate.getMessage()));
            } else {
                entityPosition.setEntityPositionId(entityPositionList.get(0).getEntityPositionId());
                // A stored non-empty charValueSet replaces the incoming one, so a position report
                // cannot overwrite tags; an incoming value is kept only when the stored one is
                // empty.
                if (!StringUtils.isEmpty(entityPositionList.get(0).getCharValueSet())) {
                    entityPosition.setCharValueSet(entityPositionList.get(0).getCharValueSet());
                }
                this.entityPositionRepository.save(entityPosition);
            }
        } else {
            this.entityPositionRepository.save(entityPosition);
        }


        // The log copy is taken after the save, so it holds the reused id and the kept
        // charValueSet.
        EntityPositionLog entityPositionLog = new EntityPositionLog();
        ComponentReflectionUtils.copyAttributeFromParent(entityPosition, entityPositionLog);
        this.entityPositionLogRepository.save(entityPositionLog);
        return entityPositionLog;
    }

    /**
     * Adds tags to the entity's first stored position, or to a new default position built from the
     * request's type, id and name when none exists, then saves it.
     */
    public CommonResponse<EntityPosition> addTagToEntityPosition(CommonRequest<ChangeEntityTagParams> addTagCommonRequest) {
        ChangeEntityTagParams changeEntityTagParams = addTagCommonRequest.getData();
        EntityPosition entityPosition = null;
        List<EntityPosition> entityPositionList = this.entityPositionRepository.findByEntityTypeAndEntityId(changeEntityTagParams.getEntityType(), changeEntityTagParams.getEntityId());
        if (CollectionUtils.isEmpty(entityPositionList)) {
            entityPosition = createDefaultEntityPosition(changeEntityTagParams.getEntityType(), changeEntityTagParams.getEntityId(), changeEntityTagParams.getName());
        } else {
            entityPosition = entityPositionList.get(0);
        }
        addTagToEntityPosition(entityPosition, changeEntityTagParams.getTagValueList(), false);
        this.entityPositionRepository.save(entityPosition);
        return CommonResponse.ok(entityPosition);
    }

    /**
     * Unlike adding, removing tags needs an existing position; with none stored it fails with
     * EntityPositionMustAvaliable.
     */
    public CommonResponse<EntityPosition> deleteTagFromEntityPosition(CommonRequest<ChangeEntityTagParams> deleteTagCommonRequest) {
        ChangeEntityTagParams changeEntityTagParams = deleteTagCommonRequest.getData();
        EntityPosition entityPosition = null;
        List<EntityPosition> entityPositionList = this.entityPositionRepository.findByEntityTypeAndEntityId(changeEntityTagParams.getEntityType(), changeEntityTagParams.getEntityId());
        if (CollectionUtils.isEmpty(entityPositionList)) {
            throw new ComponentBusinessException(CommonResponse.fail(PositionResponseCode.EntityPositionMustAvaliable.getCode(), PositionResponseCode.EntityPositionMustAvaliable.getMessage()));
        }
        entityPosition = entityPositionList.get(0);
        deleteTagToEntityPosition(entityPosition, changeEntityTagParams.getTagValueList(), false);
        this.entityPositionRepository.save(entityPosition);
        return CommonResponse.ok(entityPosition);
    }
}

/*
 * Exposes map area operations as POST endpoints under /mapArea, sending writes to the map area
 * command service and reads to the map area query service. Every handler forwards the request
 * envelope unchanged and returns the service's response, so no check or conversion happens here.
 * Besides the areas themselves, it covers links between an area and the entities that belong to
 * it, map views for an area set, and the list of business types.
 */
package com.ai.bss.position.controller;

import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.api.model.CommonResponse;
import com.ai.bss.components.common.model.PageBean;
import com.ai.bss.position.model.MapArea;
import com.ai.bss.position.model.MapAreaBelongEntity;
import com.ai.bss.position.model.MapAreaBusinessType;
import com.ai.bss.position.service.api.MapAreaCommand;
import com.ai.bss.position.service.api.MapAreaQuery;
import com.ai.bss.position.service.api.outparam.LoadMapViewParam;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mapArea")
public class MapAreaController {

    @Autowired
    MapAreaCommand mapAreaCommand;

    @Autowired
    MapAreaQuery mapAreaQuery;

    @PostMapping("/createMapArea")
    public CommonResponse<MapArea> createMapArea(@RequestBody CommonRequest<MapArea> request) {
        return mapAreaCommand.createMapArea(request);
    }

    @PostMapping("/modifyMapArea")
    public CommonResponse<MapArea> modifyMapArea(@RequestBody CommonRequest<MapArea> request) {
        return mapAreaCommand.modifyMapArea(request);
    }

    /**
     * Deletes by a list of ids given as strings; the raw CommonResponse leaves the payload type to
     * the service.
     */
    @PostMapping("/deleteMapArea")
    public CommonResponse deleteMapArea(@RequestBody CommonRequest<List<String>> request) {
        return mapAreaCommand.deleteMapArea(request);
    }

    /**
     * The list holds core entity ids, so areas are removed by the core entity they record rather
     * than by area id.
     */
    @PostMapping("/deleteByCoreEntityIdIn")
    public CommonResponse<Void> deleteByCoreEntityIdIn(@RequestBody CommonRequest<List<String>> request) {
        return mapAreaCommand.deleteByCoreEntityIdIn(request);
    }

    @PostMapping("/createMapAreaEntityRela")
    public CommonResponse<MapAreaBelongEntity> createMapAreaEntityRela(@RequestBody CommonRequest<MapAreaBelongEntity> request) {
        return mapAreaCommand.createMapAreaEntityRela(request);
    }

    /**
     * Removes area-to-entity links given as a list of string ids.
     */
    @PostMapping("/deleteMapAreaEntityRela")
    public CommonResponse<MapAreaBelongEntity> deleteMapAreaEntityRela(@RequestBody CommonRequest<List<String>> request) {
        return mapAreaCommand.deleteMapAreaEntityRela(request);
    }

    @PostMapping("/queryMapAreaByCoreEntityId")
    public CommonResponse<List<MapArea>> queryMapAreaByCoreEntityId(@RequestBody CommonRequest<String> request) {
        return mapAreaQuery.queryMapAreaByCoreEntityId(request);
    }

    /**
     * Loads a single area by its numeric id, unlike the list-returning queries around it.
     */
    @PostMapping("/loadMapArea")
    public CommonResponse<MapArea> loadMapArea(@RequestBody CommonRequest<Long> request) {
        return mapAreaQuery.loadMapArea(request);
    }

    /**
     * Filters by the entity an area belongs to, passed as a free-form condition map.
     */
    @PostMapping("/queryMapAreaByBelongEntity")
    public CommonResponse<List<MapArea>> queryMapAreaByBelongEntity(@RequestBody CommonRequest<Map<String, Object>> request) {
        return mapAreaQuery.queryMapAreaByBelongEntity(request);
    }

    /**
     * Takes a raw CommonRequest, so the body is accepted without a typed payload.
     */
    @PostMapping("/queryAllMapArea")
    public CommonResponse<List<MapArea>> queryAllMapArea(@RequestBody CommonRequest request) {
        return mapAreaQuery.queryAllMapArea(request);
    }

    /**
     * The string body is passed on as a map area set id; the answer bundles areas, positions and a
     * current position in a LoadMapViewParam.
     */
    @PostMapping("/loadMapView")
    public CommonResponse<LoadMapViewParam> loadMapView(@RequestBody CommonRequest<String> request) {
        return mapAreaQuery.loadMapView(request);
    }

    /**
     * Returns one page of area rows as maps, while the endpoint below takes the same conditions
     * and returns every match as a plain list.
     */
    @PostMapping("/queryMapAreaByConditions")
    public CommonResponse<PageBean<Map<String, Object>>> queryMapAreaByConditions(@RequestBody CommonRequest<Map<String, Object>> request) {
        return mapAreaQuery.queryMapAreaByConditions(request);
    }

    @PostMapping("/queryAllMapAreaByConditions")
    public CommonResponse<List<Map<String, Object>>> queryAllMapAreaByConditions(@RequestBody CommonRequest<Map<String, Object>> request) {
        return mapAreaQuery.queryAllMapAreaByConditions(request);
    }

    /**
     * The string body reaches the query service as its exclusiveGroupNotEqual argument.
     */
    @PostMapping("/queryAllMapAreaBusinessType")
    public CommonResponse<List<MapAreaBusinessType>> queryAllMapAreaBusinessType(@RequestBody CommonRequest<String> request) {
        return mapAreaQuery.queryAllMapAreaBusinessType(request);
    }
}

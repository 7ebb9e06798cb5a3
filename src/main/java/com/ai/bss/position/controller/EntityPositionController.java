/*
 * Exposes entity position operations as POST endpoints under /entityPosition. Each handler passes
 * the whole request envelope unchanged to the command service, or for the log search to the query
 * service, and returns that service's response as is. Any validation or paging rules therefore
 * live in those services. A ComponentBusinessException that escapes a handler is turned into its
 * own response by PositionExceptionHandler.
 */
package com.ai.bss.position.controller;

import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.api.model.CommonResponse;
import com.ai.bss.components.common.model.PageBean;
import com.ai.bss.position.model.EntityPosition;
import com.ai.bss.position.service.api.EntityPositionCommand;
import com.ai.bss.position.service.api.EntityPositionQuery;
import com.ai.bss.position.service.api.inparam.ChangeEntityTagParams;
import com.ai.bss.position.service.api.outparam.LoadMapViewParam;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/entityPosition")
public class EntityPositionController {

    @Autowired
    EntityPositionCommand entityPositionCommand;

    @Autowired
    EntityPositionQuery entityPositionQuery;

    /**
     * Declared to throw Throwable because the command method does; anything other than a
     * ComponentBusinessException goes to Spring's default error handling.
     */
    @PostMapping("/handlePositionChange")
    public CommonResponse<LoadMapViewParam> handlePositionChange(@RequestBody CommonRequest<EntityPosition> request) throws Throwable {
        return entityPositionCommand.handlePositionChange(request);
    }

    @PostMapping("/createEntityPosition")
    public CommonResponse<EntityPosition> createEntityPosition(@RequestBody CommonRequest<EntityPosition> request) {
        return entityPositionCommand.createEntityPosition(request);
    }

    @PostMapping("/modifyEntityPosition")
    public CommonResponse<EntityPosition> modifyEntityPosition(@RequestBody CommonRequest<EntityPosition> request) {
        return entityPositionCommand.modifyEntityPosition(request);
    }

    /**
     * Returns a raw CommonResponse, so the payload type is whatever the command service puts in.
     */
    @PostMapping("/deleteEntityPosition")
    public CommonResponse deleteEntityPosition(@RequestBody CommonRequest<EntityPosition> request) {
        return entityPositionCommand.deleteEntityPosition(request);
    }

    /**
     * The body's data is a list of entity ids; the response carries no payload.
     */
    @PostMapping("/deleteByEntityIdIn")
    public CommonResponse<Void> deleteByEntityIdIn(@RequestBody CommonRequest<List<String>> request) {
        return entityPositionCommand.deleteByEntityIdIn(request);
    }

    /**
     * The body's data is an integer, which the command interface names timeoutMinute.
     */
    @PostMapping("/entityPositionTimeout")
    public CommonResponse<Void> entityPositionTimeout(@RequestBody CommonRequest<Integer> request) {
        return entityPositionCommand.entityPositionTimeout(request);
    }

    /**
     * The tag parameters name the entity by type and id, along with a name and the tag values to
     * add; the delete endpoint below takes the same shape.
     */
    @PostMapping("/addTagToEntityPosition")
    public CommonResponse<EntityPosition> addTagToEntityPosition(@RequestBody CommonRequest<ChangeEntityTagParams> request) {
        return entityPositionCommand.addTagToEntityPosition(request);
    }

    @PostMapping("/deleteTagFromEntityPosition")
    public CommonResponse<EntityPosition> deleteTagFromEntityPosition(@RequestBody CommonRequest<ChangeEntityTagParams> request) {
        return entityPositionCommand.deleteTagFromEntityPosition(request);
    }

    /**
     * Paging comes from the envelope's page number and page size, which the query service reads
     * alongside the condition map in data.
     */
    @PostMapping("/queryEntityPositionLogByConditions")
    public CommonResponse<PageBean<Map<String, Object>>> queryEntityPositionLogByConditions(@RequestBody CommonRequest<Map<String, Object>> request) {
        return entityPositionQuery.queryEntityPositionLogByConditions(request);
    }
}

/*
 * Write operations on entity positions, each taking a CommonRequest envelope and returning a
 * CommonResponse. They create, change and delete positions, time them out, edit their tags and
 * handle a position change.
 */
package com.ai.bss.position.service.api;

import com.ai.abc.api.model.CommonRequest;
import com.ai.abc.api.model.CommonResponse;
import com.ai.bss.position.model.EntityPosition;
import com.ai.bss.position.service.api.inparam.ChangeEntityTagParams;
import com.ai.bss.position.service.api.outparam.LoadMapViewParam;

import java.util.List;

public interface EntityPositionCommand {

    CommonResponse<Void> deleteByEntityIdIn(CommonRequest<List<String>> entityIds);

    /**
     * The integer payload is named timeoutMinute.
     */
    CommonResponse<Void> entityPositionTimeout(CommonRequest<Integer> timeoutMinute);

    CommonResponse<EntityPosition> createEntityPosition(CommonRequest<EntityPosition> entityPositionCommonRequest);

    CommonResponse<EntityPosition> modifyEntityPosition(CommonRequest<EntityPosition> entityPositionCommonRequest);

    CommonResponse deleteEntityPosition(CommonRequest<EntityPosition> entityPositionCommonRequest);

    /**
     * The only method here declared to throw Throwable; it answers with a LoadMapViewParam.
     */
    CommonResponse<LoadMapViewParam> handlePositionChange(CommonRequest<EntityPosition> entityPositionCommonRequest) throws Throwable;

    CommonResponse<EntityPosition> addTagToEntityPosition(CommonRequest<ChangeEntityTagParams> addTagCommonRequest);

    CommonResponse<EntityPosition> deleteTagFromEntityPosition(CommonRequest<ChangeEntityTagParams> deleteTagCommonRequest);
}

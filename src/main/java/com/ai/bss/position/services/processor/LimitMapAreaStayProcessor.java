/*
 * While an entity stays inside a map area, this measures how long it has been there, from the
 * in/out record's done date until now. Once that time exceeds the area's limit duration, it swaps
 * tag "010" for "015" in the "tagList" of the entity's JSON charValueSet and saves the entity
 * through EntityPositionCommand. If "015" is already present, nothing is changed or saved, so
 * repeated checks write the entity at most once per stay.
 */
package com.ai.bss.position.services.processor;

import com.ai.abc.api.model.CommonRequest;
import com.ai.bss.components.common.util.DateTimeUtils;
import com.ai.bss.components.common.util.JsonUtils;
import com.ai.bss.position.model.EntityMapareaInOutRel;
import com.ai.bss.position.model.EntityPosition;
import com.ai.bss.position.model.MapArea;
import com.ai.bss.position.repository.EntityMapareaInOutRelRepository;
import com.ai.bss.position.repository.EntityPositionRepository;
import com.ai.bss.position.service.api.EntityPositionCommand;
import com.ai.bss.position.service.api.MapAreaChangeProcessor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LimitMapAreaStayProcessor implements MapAreaChangeProcessor {

    private static final Logger log = LoggerFactory.getLogger(LimitMapAreaStayProcessor.class);

    @Autowired
    EntityPositionCommand entityPositionCommand;

    @Autowired
    EntityMapareaInOutRelRepository entityMapareaInOutRelRepository;

    @Autowired
    EntityPositionRepository entityPositionRepository;

    @Override
    public void processMapAreaInOut(EntityPosition entityPosition, MapArea mapArea, EntityMapareaInOutRel entityMapareaInOutRel) throws ParseException {
        log.info("in LimitMapAreaStayProcessor");
        // The elapsed time is compared directly with the area's limit duration, so both must use
        // the same unit. A ParseException from the date helper propagates to the caller, as the
        // method declares.
        Long staySeconds = DateTimeUtils.getTimeDiff(entityMapareaInOutRel.getDoneDate(), new Date());
        // The comparison is strict: with a limit of 600, a stay of 600 does nothing and a stay of
        // 601 sets the alarm tag. The Long result is unboxed, so a null result would throw
        // NullPointerException.
        if(staySeconds>mapArea.getLimitDuration()){
            changeToLimitAlarmTagAndSave(entityPosition, mapArea);
        }
    }

    private void changeToLimitAlarmTagAndSave(EntityPosition entityPosition, MapArea mapArea){

        // 1. add limitAlarmTag in charValueset in entityPosition
        String entityCharValueSet = entityPosition.getCharValueSet();
        JSONObject tagJsonObject = entityCharValueSet!=null?JSON.parseObject(entityCharValueSet):new JSONObject();

        // This early return skips both the tag edit and the save once "015" is set, so later calls
        // during the same stay cause no further writes.
        if(JsonUtils.isTagAvabileInJsonObject(tagJsonObject, "tagList", "015")){
            return;
        }

        JsonUtils.addOneTagToJsonObject(tagJsonObject, "tagList", "015", false);
        // Removing "010" drops the tag that LimitMapAreaInProcessor set on entry, so the entity
        // carries only the alarm tag.
        JsonUtils.deleteTagListFromJsonObject(tagJsonObject, "tagList", Arrays.asList("010"), false);
        entityPosition.setCharValueSet(tagJsonObject.toJSONString());

        //2. save entityPosition
        entityPositionCommand.modifyEntityPosition(new CommonRequest<>(entityPosition));
    }

}

/*
 * When an entity's position enters a map area, this marks the entity by adding tag "010" to the
 * "tagList" held in its JSON charValueSet and removing tag "015". It then saves the entity through
 * EntityPositionCommand. The map area and in/out record passed in are not read here.
 */
package com.ai.bss.position.services.processor;

import com.ai.abc.api.model.CommonRequest;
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

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LimitMapAreaInProcessor implements MapAreaChangeProcessor {

    private static final Logger log = LoggerFactory.getLogger(LimitMapAreaInProcessor.class);

    @Autowired
    EntityPositionCommand entityPositionCommand;

    @Autowired
    EntityMapareaInOutRelRepository entityMapareaInOutRelRepository;

    @Autowired
    EntityPositionRepository entityPositionRepository;

    @Override
    public void processMapAreaInOut(EntityPosition entityPosition, MapArea mapArea, EntityMapareaInOutRel entityMapareaInOutRel) {
        log.info("in LimitMapAreaProcessor");
        changeToLimitPrepareTagAndSave(entityPosition);
    }

    private void changeToLimitPrepareTagAndSave(EntityPosition entityPosition){
        // 1. add limitTag in charValueset in entityPosition
        String entityCharValueSet = entityPosition.getCharValueSet();
        // A null charValueSet starts from an empty JSON object, so the tag list is built from
        // scratch instead of parsing null.
        JSONObject tagJsonObject = entityCharValueSet!=null?JSON.parseObject(entityCharValueSet):new JSONObject();
        JsonUtils.addOneTagToJsonObject(tagJsonObject, "tagList", "010", false);
        // Removing "015" after adding "010" leaves only the entry tag; "015" is the tag
        // LimitMapAreaStayProcessor sets, so the two processors swap these tags.
        JsonUtils.deleteTagListFromJsonObject(tagJsonObject, "tagList", Arrays.asList("015"), false);
        // The edited JSON must be serialised back into the entity before saving, because
        // modifyEntityPosition receives the entity, not the JSON object.
        entityPosition.setCharValueSet(tagJsonObject.toJSONString());
        //2. save entityPosition
        entityPositionCommand.modifyEntityPosition(new CommonRequest<>(entityPosition));
    }
}

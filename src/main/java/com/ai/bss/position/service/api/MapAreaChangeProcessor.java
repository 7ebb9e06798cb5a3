/*
 * Callback for one entity position against one map area, given the in-out relation record;
 * processor configuration rows name implementing bean classes in processInfo.
 */
package com.ai.bss.position.service.api;

import com.ai.bss.position.model.EntityMapareaInOutRel;
import com.ai.bss.position.model.EntityPosition;
import com.ai.bss.position.model.MapArea;

import java.text.ParseException;

public interface MapAreaChangeProcessor {

    void processMapAreaInOut(EntityPosition entityPosition, MapArea mapArea, EntityMapareaInOutRel entityMapareaInOutRel) throws ParseException;
}

/*
 * Pairs a map area with an entity's in-out relation record for it; Lombok adds accessors and an
 * all-fields constructor.
 */
package com.ai.bss.position.service.api.outparam;

import com.ai.bss.position.model.EntityMapareaInOutRel;
import com.ai.bss.position.model.MapArea;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TriggerMapAreaInOutAreaParam {

    private MapArea mapArea;

    private EntityMapareaInOutRel entityMapareaInOutRel;
}

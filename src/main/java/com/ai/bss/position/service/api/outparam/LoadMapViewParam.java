/*
 * Map view result bundling aggregated map areas, unaggregated entity positions and the current
 * entity position; Lombok builds the accessors and both an empty and an all-fields constructor.
 */
package com.ai.bss.position.service.api.outparam;

import com.ai.bss.position.model.EntityPosition;
import com.ai.bss.position.model.MapArea;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoadMapViewParam {

    private List<MapArea> aggregatedMapAreaList;

    private List<EntityPosition> unaggregatedEntityPositionList;

    private EntityPosition currentEntityPosition;
}

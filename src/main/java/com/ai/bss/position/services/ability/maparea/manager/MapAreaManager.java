package com.ai.bss.position.services.ability.maparea.manager;

import com.ai.bss.components.common.util.ComponentReflectionUtils;
import com.ai.bss.position.model.EntityPosition;
import com.ai.bss.position.model.MapArea;
import com.ai.bss.position.repository.MapAreaRepository;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Tells whether an entity's position lies inside a map area: the area's content (WKT) is kept as its shape,
 * and the database tests the point against it.
 */
public class MapAreaManager {

    private MapArea mapArea;

    public void setMapArea(MapArea mapArea) {
        this.mapArea = mapArea;
    }

    public Boolean judgeInOutArea(EntityPosition entityPosition) throws ClassNotFoundException {
        MapAreaRepository mapAreaRepository = (MapAreaRepository) ComponentReflectionUtils.getBeanByClassName(MapAreaRepository.class.getName());
        String pointString = "POINT(" + entityPosition.getLongitude() + " " + entityPosition.getLatitude() + ")";
        return CollectionUtils.isNotEmpty(mapAreaRepository.selectIfPointInMapArea(mapArea.getMapAreaId(), pointString));
    }
}

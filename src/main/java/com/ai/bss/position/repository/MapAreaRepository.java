/*
 * Spring Data JPA access to MapArea rows: derived lookups by area set, id or owning entity, a
 * native geometry rebuild, a native point-in-area test and a soft delete.
 */
package com.ai.bss.position.repository;

import com.ai.bss.position.model.MapArea;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface MapAreaRepository extends JpaRepository<MapArea, Serializable> {
    List<MapArea> findByMapAreaSetId(Long mapAreaSetId);

    /**
     * Rebuilds MAP_AREA_SHAPE from the stored MAP_AREA_CONTENT text; the point test below reads
     * the shape, so it sees changed content only after this runs.
     */
    @Modifying
    @Query(value = "update po_map_area set MAP_AREA_SHAPE =  St_GeometryFromText(MAP_AREA_CONTENT) where MAP_AREA_ID = ?1", nativeQuery = true)
    void updateMapAreaShape(Long mapAreaId);


    List<MapArea> findByMapAreaIdIn(List<Long> mapAreaId);
    List<MapArea> findByCoreEntityIdAndDataStatus(String coreEntityId, String dataStatus);

    List<MapArea> findByCoreEntityTypeAndCoreEntityId(String coreEntityType, String coreEntityId);


    /**
     * Returns the area row only when the geometry parsed from pointString lies within that area's
     * shape, so an empty list means outside or no such area.
     */
    @Query(nativeQuery = true, value = "select * from po_map_area t where  ST_Within(PolygonFromText(:pointString),t.MAP_AREA_SHAPE)=1 " +
            "and map_area_id=:mapAreaId\n")
    List<Object> selectIfPointInMapArea(@Param("mapAreaId") Long mapAreaId,@Param("pointString") String pointString);

    /**
     * Soft delete by owning entity: sets dataStatus to '0', which findByCoreEntityIdAndDataStatus
     * can then filter out.
     */
    @Modifying
    @Query("update MapArea s  set dataStatus = '0'  where s.coreEntityId in (?1)")
    void deleteByCoreEntityIdIn(List<String> coreEntityIds);
}

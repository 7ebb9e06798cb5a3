/*
 * Spring Data JPA access to EntityPosition rows: derived lookups by entity or map area set, a soft
 * delete, and a native query for stale positions.
 */
package com.ai.bss.position.repository;

import com.ai.bss.position.model.EntityPosition;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EntityPositionRepository extends JpaRepository<EntityPosition, Serializable> {
    List<EntityPosition> findByEntityTypeAndEntityId(String entityType,String entityId);
    List<EntityPosition> findByMapAreaSetId(Long mapAreaSetId);


    List<EntityPosition> findByEntityId(String entityId);

    @Modifying
    @Query("update EntityPosition s  set dataStatus = '0'  where s.entityId in (?1)")
    void deleteByEntityIdIn(List<String> entityIds);

    /**
     * Returns rows of the given type whose CHAR_VALUE_SET lacks the substring 030 and whose
     * DONE_DATE is more than minutes old. For example, with minutes=5, a row done 6 minutes ago is
     * returned but one done 5 minutes ago is not.
     */
    @Query(nativeQuery = true, value = "SELECT * from po_entity_position a where a.ENTITY_TYPE = :entityType AND  a.CHAR_VALUE_SET not like '%030%' and TIMESTAMPDIFF(MINUTE, a.DONE_DATE, NOW())  > :minutes")
    List<EntityPosition> selectEntityPositionWithTimeout(@Param("entityType") String entityType,@Param("minutes") int minutes);


}

/*
 * Spring Data JPA repository for EntityMapareaInOutRel rows; every method is a derived query built
 * from its name, returning all matching rows or an empty list.
 */
package com.ai.bss.position.repository;

import com.ai.bss.position.model.EntityMapareaInOutRel;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EntityMapareaInOutRelRepository extends JpaRepository<EntityMapareaInOutRel, Serializable> {
    List<EntityMapareaInOutRel> findByEntityTypeAndEntityId(String entityType,String entityId);

    /**
     * Narrows the entity lookup above by relType, with all three values matched by equality.
     */
    List<EntityMapareaInOutRel> findByEntityTypeAndEntityIdAndRelType(String entityType,String entityId,String relType);

    List<EntityMapareaInOutRel> findByEntityTypeAndEntityIdAndMapAreaId(String entityType,String entityId,Long mapAreaId);

    List<EntityMapareaInOutRel> findByMapAreaIdIn(List<Long> mapAreaIds);


}

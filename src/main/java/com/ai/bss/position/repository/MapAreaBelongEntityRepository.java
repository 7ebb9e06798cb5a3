/*
 * Spring Data repository for area-to-entity links, adding derived lookups and deletes to the
 * inherited JpaRepository methods.
 */
package com.ai.bss.position.repository;

import com.ai.bss.position.model.MapAreaBelongEntity;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface MapAreaBelongEntityRepository extends JpaRepository<MapAreaBelongEntity, Serializable> {
    /**
     * Derived query that matches all four fields exactly; a non-empty result means that exact link
     * already exists.
     */
    List<MapAreaBelongEntity> findByMapAreaIdAndEntityTypeAndEntityIdAndBelongType(Long mapAreaId, String entityType, String entityId, String belongType);

    List<MapAreaBelongEntity> findByEntityTypeAndEntityId(String entityType, String entityId);

    @Transactional
    void deleteByMapAreaId(Long mapAreaId);

    @Transactional
    void deleteByMapAreaBelongEntityIdIn(List<Long> mapAreaBelongEntityIds);
}

/*
 * Spring Data repository for EntityMapareaInOutLog that has only the inherited JpaRepository
 * methods; its id type is declared as Serializable.
 */
package com.ai.bss.position.repository;

import com.ai.bss.position.model.EntityMapareaInOutLog;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EntityMapareaInOutLogRepository extends JpaRepository<EntityMapareaInOutLog, Serializable> {
}

/*
 * Spring Data repository for processor configuration rows, with only the inherited JpaRepository
 * methods and a Serializable id type.
 */
package com.ai.bss.position.repository;

import com.ai.bss.position.model.MapAreaBusinessTypeProcessor;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MapAreaBusinessTypeProcessorRepository extends JpaRepository<MapAreaBusinessTypeProcessor, Serializable> {
}

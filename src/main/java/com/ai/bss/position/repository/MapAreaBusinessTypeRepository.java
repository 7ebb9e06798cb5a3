/*
 * Spring Data repository for map area business types, offering only inherited JpaRepository
 * methods and keyed by a Serializable id type.
 */
package com.ai.bss.position.repository;

import com.ai.bss.position.model.MapAreaBusinessType;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MapAreaBusinessTypeRepository extends JpaRepository<MapAreaBusinessType, Serializable> {
}

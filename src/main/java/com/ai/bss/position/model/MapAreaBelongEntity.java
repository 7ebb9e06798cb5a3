/*
 * JPA entity for po_map_area_belong_entity. Each row ties a map area id to an entity's type and id
 * with a belongType, and the database assigns its id.
 */
package com.ai.bss.position.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "po_map_area_belong_entity")
public class MapAreaBelongEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long mapAreaBelongEntityId;

    private Long mapAreaId;

    private String entityType;

    private String entityId;

    private String belongType;
}

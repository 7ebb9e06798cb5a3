/*
 * JPA row in po_entity_position holding one entity's coordinates, identified by entity type and
 * id, with area set ids and a status.
 */
package com.ai.bss.position.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Entity
@Table(name = "po_entity_position")
public class EntityPosition {

    /**
     * A primitive long, so an unset id reads as 0, never null; the database assigns the real value
     * on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long entityPositionId;

    private String positionType;

    private String entityType;

    private String entityId;

    private String name;

    /**
     * Coordinates are strings; the map area check joins longitude and latitude into a WKT
     * POINT(longitude latitude).
     */
    private String longitude;

    private String latitude;

    private String height;

    private String charValueSet;

    private Long mapAreaSetId;

    private Long inOutMapAreaSetId;

    private String dataStatus;

    @UpdateTimestamp
    private Date doneDate;
}

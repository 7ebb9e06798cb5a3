/*
 * JPA row in po_entity_maparea_in_out_rel that records an entity's relation of a given type to one
 * map area, together with a position log id and an entry time.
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
@Table(name = "po_entity_maparea_in_out_rel")
public class EntityMapareaInOutRel {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long entityMapareaInOutRelId;

    private String entityType;

    private String entityId;

    private Long mapAreaId;

    private String relType;

    private Long entityPositionLogId;

    private Date enterMapAreaTime;

    /**
     * Hibernate refreshes this on every insert and update.
     */
    @UpdateTimestamp
    private Date doneDate;
}

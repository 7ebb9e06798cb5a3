/*
 * JPA row in po_map_area describing one map area: its type, business type, core entity,
 * coordinates, and its outline as WKT text and as a database geometry. Transient position fields
 * are filled only in memory.
 */
package com.ai.bss.position.model;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

@Data
@Entity
@Table(name = "po_map_area")
public class MapArea {

    /**
     * A primitive long, so a new area's id is 0 until the database assigns one.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long mapAreaId;

    private Long mapAreaSetId;

    private String mapType;

    private String businessType;

    /**
     * Read-only view of the business type row referenced by businessType. It is neither inserted
     * nor updated, so to change it set the businessType string; no foreign key constraint is
     * generated.
     */
    @ManyToOne
    @JoinColumn(name = "businessType", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private MapAreaBusinessType mapAreaBusinessType;

    private String coreEntityType;

    private String coreEntityId;

    private String longitude;

    private String latitude;

    private String height;

    /** seconds an entity may stay in the area */
    private Long limitDuration;

    /** the area as WKT, e.g. POLYGON((116 39, 117 39, 117 40, 116 40, 116 39)) */
    @Column(columnDefinition = "text")
    private String mapAreaContent;

    @Column(columnDefinition = "geometry")
    private byte[] mapAreaShape;

    /**
     * New objects start with status "1" unless a caller sets another.
     */
    private String dataStatus = "1";

    /**
     * Transient fields are not columns; they hold positions only in memory.
     */
    @Transient
    private EntityPosition coreEntityPosition;

    @Transient
    private List<EntityPosition> entityPositionList;
}

/*
 * JPA row in po_map_area_business_type_processor mapping a map area business type and a relation
 * type to the processor described in processInfo.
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
@Table(name = "po_map_area_business_type_processor")
public class MapAreaBusinessTypeProcessor {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long mapAreaBusinessTypeProcessorId;

    /**
     * A plain business type code, not a mapped association.
     */
    private String mapAreaBusinessType;

    /** IN, OUT or STA */
    private String relType;

    /** {"processClassName": "<class of the MapAreaChangeProcessor bean>"} */
    private String processInfo;
}

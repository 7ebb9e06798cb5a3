/*
 * JPA entity for po_map_area_business_type, keyed by the business type itself, with an exclusive
 * group and a priority.
 */
package com.ai.bss.position.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "po_map_area_business_type")
public class MapAreaBusinessType {

    @Id
    private String businessType;

    private String exclusiveGroup;

    private Integer priority;
}

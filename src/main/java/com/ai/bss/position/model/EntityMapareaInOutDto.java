/*
 * Plain Lombok carrier of two entity ids with in and out times held as strings.
 */
package com.ai.bss.position.model;

import lombok.Data;

@Data
public class EntityMapareaInOutDto {

    private String coreEntityId;

    private String entityId;

    private String inTime;

    private String outTime;
}

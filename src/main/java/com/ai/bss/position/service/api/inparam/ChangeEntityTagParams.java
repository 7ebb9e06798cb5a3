/*
 * Names an entity by type and id, plus a name and the tag values to add or remove.
 */
package com.ai.bss.position.service.api.inparam;

import java.util.List;

import lombok.Data;

@Data
public class ChangeEntityTagParams {

    private String entityType;

    private String entityId;

    private String name;

    private List<String> tagValueList;
}

/*
 * Error codes for the position service, each pairing a distinct POSITION-nnnn code with a fixed
 * English message that is read through the getters.
 */
package com.ai.bss.position.model.responsecode;

public enum PositionResponseCode {

    EntityPositionIdMustAvaliable("POSITION-0001", "entityPositionId must be given"),
    InputParamShouldNotBeNull("POSITION-0002", "input param should not be null"),
    /**
     * Covers more than one position recorded for an entity; the next constant covers none at all.
     */
    EntityPositionRecordDuplicate("POSITION-0003", "more than one position recorded for the entity"),
    EntityPositionMustAvaliable("POSITION-0004", "no position recorded for the entity"),
    MapAreaIdMustAvaliable("POSITION-0005", "mapAreaId must be given"),
    MapAreaEntityRelaDuplicate("POSITION-0006", "the map area is already related to the entity");

    private final String code;

    private final String message;

    PositionResponseCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

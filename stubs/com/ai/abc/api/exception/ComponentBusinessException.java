package com.ai.abc.api.exception;

import com.ai.abc.api.model.CommonResponse;

/**
 * Stand-in for the maker's framework business exception (not to be had): carries the failing response.
 */
public class ComponentBusinessException extends RuntimeException {

    private final CommonResponse<?> response;

    public ComponentBusinessException(CommonResponse<?> response) {
        super(response.getMessage());
        this.response = response;
    }

    public CommonResponse<?> getResponse() {
        return response;
    }
}

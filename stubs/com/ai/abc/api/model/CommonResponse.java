package com.ai.abc.api.model;

import lombok.Data;

/**
 * Stand-in for the maker's framework response wrapper (not to be had): success or failure, code, message and data.
 */
@Data
public class CommonResponse<T> {

    private boolean success;

    private String code;

    private String message;

    private T data;

    public static <T> CommonResponse<T> ok(T data) {
        CommonResponse<T> response = new CommonResponse<>();
        response.setSuccess(true);
        response.setData(data);
        return response;
    }

    public static <T> CommonResponse<T> fail(String code, String message) {
        CommonResponse<T> response = new CommonResponse<>();
        response.setSuccess(false);
        response.setCode(code);
        response.setMessage(message);
        return response;
    }
}

/*
 * The advice names no packages or types, so it covers every controller; other exceptions get
 * Spring's default handling.
 */
package com.ai.bss.position.controller;

import com.ai.abc.api.exception.ComponentBusinessException;
import com.ai.abc.api.model.CommonResponse;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a business exception with the failing response it carries.
 */
@RestControllerAdvice
public class PositionExceptionHandler {

    @ExceptionHandler(ComponentBusinessException.class)
    public CommonResponse<?> handleComponentBusinessException(ComponentBusinessException e) {
        // With no @ResponseStatus set, this body is sent with HTTP 200.
        return e.getResponse();
    }
}

package com.ai.abc.api.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the maker's framework request wrapper (not to be had): the request data and the page asked for.
 * Pages count from 1.
 */
@Data
@NoArgsConstructor
public class CommonRequest<T> {

    private T data;

    private int pageNumber;

    private int pageSize;

    public CommonRequest(T data) {
        this.data = data;
    }
}

package com.ai.bss.components.common.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the maker's framework page (not to be had): the rows of one page and the total row count.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageBean<T> {

    private List<T> data;

    private long total;
}

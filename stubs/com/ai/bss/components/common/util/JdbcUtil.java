/*
 * Runs list and paged queries on JdbcTemplate; a page counts rows first, then reads LIMIT
 * (page-1)*size, size.
 */
package com.ai.bss.components.common.util;

import com.ai.bss.components.common.model.PageBean;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the maker's framework JDBC helper (not to be had): list and page queries through JdbcTemplate.
 */
@Component
public class JdbcUtil {

    @Autowired
    JdbcTemplate jdbcTemplate;

    public <T> List<T> queryForList(String sql, Object[] params, RowMapper<T> rowMapper) {
        return jdbcTemplate.query(sql, rowMapper, params);
    }

    public <T> PageBean<T> getCustomerPageDto(String sql, Object[] params, RowMapper<T> rowMapper,
                                              String countSql, Object[] countParams, int page, int size) {
        Long total = jdbcTemplate.queryForObject(countSql, Long.class, countParams);
        List<T> data = jdbcTemplate.query(sql + " LIMIT " + (page - 1) * size + ", " + size, rowMapper, params);
        return new PageBean<>(data, total);
    }
}

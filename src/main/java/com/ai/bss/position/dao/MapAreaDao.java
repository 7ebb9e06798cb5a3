/*
 * Builds and runs a paged SQL search over po_map_area. Each recognised key in the condition map
 * that has a non-blank value adds an equality test on its column and binds the value as a string
 * parameter. The same parameters serve both the row query and a count query wrapped around it.
 */
package com.ai.bss.position.dao;

import com.ai.bss.components.common.model.PageBean;
import com.ai.bss.components.common.util.JdbcUtil;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class MapAreaDao {

    private static final Logger log = LoggerFactory.getLogger(MapAreaDao.class);

    /** condition name -> column it filters */
    private static final String[][] CONDITION_COLUMNS = {{"mapAreaSetId", "MAP_AREA_SET_ID"},
            {"businessType", "BUSINESS_TYPE"}, {"coreEntityType", "CORE_ENTITY_TYPE"}, {"coreEntityId", "CORE_ENTITY_ID"}};

    @Autowired
    JdbcUtil jdbcUtil;

    public PageBean<Map<String, Object>> queryMapAreaByConditions(Map<String, Object> conditionMap, int page, int size) {

        List<String> param = new ArrayList<>();

        StringBuilder selectStringBuilder = new StringBuilder();
        selectStringBuilder.append("  SELECT MAP_AREA_ID as mapAreaId, MAP_AREA_SET_ID as mapAreaSetId, MAP_TYPE as mapType, BUSINESS_TYPE as businessType, ");
        selectStringBuilder.append("  CORE_ENTITY_TYPE as coreEntityType, CORE_ENTITY_ID as coreEntityId, LONGITUDE as longitude, LATITUDE as latitude, HEIGHT as height, ");
        // The always-true 1 = 1 lets every optional filter start with and, whether or not others
        // were added.
        selectStringBuilder.append("  LIMIT_DURATION as limitDuration, MAP_AREA_CONTENT as mapAreaContent, DATA_STATUS as dataStatus from po_map_area where 1 = 1 ");

        for (String[] conditionColumn : CONDITION_COLUMNS) {
            Object value = conditionMap.get(conditionColumn[0]);
            // Null and blank values are skipped, so {businessType: "A", coreEntityId: " "} adds
            // only and BUSINESS_TYPE = ? with parameters ["A"]. A numeric mapAreaSetId of 5 binds
            // as "5", and keys outside the table are ignored.
            if (value != null && StringUtils.isNotBlank(value.toString())) {
                selectStringBuilder.append(" and ").append(conditionColumn[1]).append(" = ? ");
                param.add(value.toString());
            }
        }
        selectStringBuilder.append("  ORDER BY MAP_AREA_ID asc ");

        String sql = selectStringBuilder.toString();
        // The count wraps the full statement, ORDER BY included, so it counts exactly the rows the
        // filters match; it has the same placeholders, so the same parameter array is passed for
        // both queries.
        String countSql = "SELECT COUNT(1) FROM (" + sql + ") a";
        log.info("查询 列表sql {}", sql);

        String[] sqlParam = new String[param.size()];
        param.toArray(sqlParam);

        log.info("查询参数 {}", JSON.toJSON(sqlParam));
        //分页查询
        return jdbcUtil.getCustomerPageDto(sql, sqlParam, new ColumnMapRowMapper(), countSql, sqlParam, page, size);
    }
}

/*
 * Reads entity track data from MySQL through JdbcUtil. getEntityMapareaInOutLog turns an entity's
 * area entry and exit log rows into in/out time intervals, one per stay under an area owner.
 * queryEntityPositionLogByConditions builds a position-log query for the entity and time window,
 * then calls the first method and appends one UNION branch per closed interval to fetch the area
 * owner's positions during that stay. Both methods default a missing end time to 24 hours after
 * the start. Both bind values by position, so the placeholders and the parameter list must stay in
 * the same order.
 */
package com.ai.bss.position.dao;

import cn.hutool.core.date.DateUtil;

import com.ai.bss.components.common.model.PageBean;
import com.ai.bss.components.common.util.JdbcUtil;
import com.ai.bss.position.model.EntityMapareaInOutDto;
import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class EntityPositionLogDao {

    private static final Logger log = LoggerFactory.getLogger(EntityPositionLogDao.class);

    @Autowired
    JdbcUtil jdbcUtil;

    /**
     * Returns intervals in create-date order. An interval gets an outTime only when a matching OUT
     * row follows its IN row.
     */
    public List<EntityMapareaInOutDto> getEntityMapareaInOutLog(String entityId, String startTime, String endTime) {

        StringBuilder sqlBuilder = new StringBuilder();

        // With only a start time, the window becomes 24 hours long: a start at 08:00:00 gives an
        // end at 08:00:00 the next day.
        if(StringUtils.isEmpty(endTime) && StringUtils.isNotEmpty(startTime)){
            // If parsing fails, the end stays an empty string rather than null and is bound that
            // way as the third parameter.
            endTime = "";

            try {
                Date start = DateUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
                Date endDate = DateUtils.addHours(start,24);
                endTime = DateUtil.format( endDate, "yyyy-MM-dd HH:mm:ss" );
            } catch (ParseException e) {
                log.error("日期转换错误");
            }
        }

        sqlBuilder.append("  SELECT  b.CORE_ENTITY_ID as coreEntityId, b.CORE_ENTITY_TYPE as coreEntityType, a.ENTITY_ID as entityId,a.MAP_AREA_ID AS mapAreaId, ");
        sqlBuilder.append(" \t\t DATE_FORMAT(a.CREATE_DATE, '%Y-%m-%d %H:%i:%S') as createDate  ,a.REL_TYPE AS relType from po_entity_maparea_in_out_log a, po_map_area b ");
        // Only areas whose CORE_ENTITY_TYPE is '001' are joined, so log rows for other areas never
        // reach the pairing loop.
        sqlBuilder.append(" \t\t where a.MAP_AREA_ID = b.map_area_id and b.CORE_ENTITY_TYPE = '001' ");
        sqlBuilder.append(" \t\t\t\t   and a.ENTITY_ID = ? and a.create_date >= STR_TO_DATE(? ,'%Y-%m-%d %H:%i:%S') ");
        sqlBuilder.append(" and a.CREATE_DATE <= STR_TO_DATE(? ,'%Y-%m-%d %H:%i:%S')  ");
        // The pairing loop below needs ascending order, because it matches each OUT row to the
        // most recent IN row.
        sqlBuilder.append("  order by a.create_date asc ");

        // The order must match the three placeholders: entity, start, end.
        List<String> param = new ArrayList<>();
        param.add(entityId);
        param.add(startTime);
        param.add(endTime);

        String[] sqlParam = new String[param.size()];
        param.toArray(sqlParam);

        log.info("请求参数: {}", JSON.toJSON(sqlParam));
        List<Map<String, Object>> dbResult = jdbcUtil.queryForList( sqlBuilder.toString(),sqlParam, new ColumnMapRowMapper() );

        List<EntityMapareaInOutDto> inoutList = Lists.newArrayList();
        if(!CollectionUtils.isEmpty(dbResult)) {
            for(int i = 0; i < dbResult.size(); i++) {
                Map<String,Object> map = dbResult.get(i);
                // Each IN row opens a new interval. An OUT row closes only the last interval, and
                // only if that interval is for the same area owner and still open; otherwise the
                // OUT row is dropped. Example: IN A 10:00, OUT A 10:30, IN B 11:00, OUT A 11:20
                // gives A 10:00–10:30 and B 11:00 with no out time.
                if("IN".equals(map.get("relType").toString())){
                    EntityMapareaInOutDto inoutDto = new EntityMapareaInOutDto();
                    inoutDto.setCoreEntityId(map.get("coreEntityId").toString());
                    inoutDto.setEntityId(map.get("entityId").toString());
                    inoutDto.setInTime(map.get("createDate").toString());
                    inoutList.add(inoutDto);
                }
                if("OUT".equals(map.get("relType").toString()) && CollectionUtils.isNotEmpty(inoutList)) {
                    EntityMapareaInOutDto last = inoutList.get(inoutList.size() - 1);
                    if(last.getCoreEntityId().equals(map.get("coreEntityId").toString()) && StringUtils.isEmpty(last.getOutTime())){
                        last.setOutTime(map.get("createDate").toString());
                    }

                }
            }
        }

        log.info("人员聚合轨迹 \n: {} ", JSON.toJSON(inoutList));
        return  inoutList;
    }

    /**
     * Reads entityId, startTime and endTime from the map as Strings. A blank entityId or startTime
     * drops that filter.
     */
    public PageBean<Map<String, Object>> queryEntityPositionLogByConditions(Map<String, Object> conditionMap, int page, int size) {

        String entityId = (String)conditionMap.get("entityId");
        String startTime = (String)conditionMap.get("startTime");
        String endTime = (String)conditionMap.get("endTime");

        List<String> param = new ArrayList<>();

        StringBuilder selectStringBuilder = new StringBuilder();
        StringBuilder countStringBuilder = new StringBuilder();

        // The "where 1 = 1" clause lets each optional filter begin with "and".
        selectStringBuilder.append("  SELECT ENTITY_ID as entityId, LONGITUDE as longitude, LATITUDE as latitude, HEIGHT as height , ");
        selectStringBuilder.append("  DATE_FORMAT(CREATE_DATE, '%Y-%m-%d %H:%i:%S') as createDate  from po_entity_position_log where 1 = 1 ");

        if (StringUtils.isNotBlank(entityId)) {
            selectStringBuilder.append(" and ENTITY_ID =  ? ");
            param.add(entityId);
        }
        if (StringUtils.isNotBlank(startTime)) {
            // These bounds are exclusive, while the UNION branches below use inclusive bounds.
            selectStringBuilder.append(" and CREATE_DATE > STR_TO_DATE(?,'%Y-%m-%d %H:%i:%s') ");
            param.add(startTime);
        }
        // Applies the same 24-hour default as getEntityMapareaInOutLog. If parsing fails, endTime
        // stays blank and no upper bound is added.
        if(StringUtils.isBlank(endTime) && StringUtils.isNotBlank(startTime)){
            try {
                Date start = DateUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
                Date endDate = DateUtils.addHours(start,24);
                endTime = DateUtil.format( endDate, "yyyy-MM-dd HH:mm:ss" );
            } catch (ParseException e) {
                log.error("日期转换错误");
            }
        }
        if (StringUtils.isNotBlank(endTime)) {
            selectStringBuilder.append(" and CREATE_DATE < STR_TO_DATE(?,'%Y-%m-%d %H:%i:%s') ");
            param.add(endTime);
        }

        // Receives the already defaulted end time, so the intervals come from the same window as
        // the main query.
        List<EntityMapareaInOutDto> dbResult = getEntityMapareaInOutLog(entityId,startTime,endTime);

        if(CollectionUtils.isNotEmpty(dbResult)){
            for (EntityMapareaInOutDto tmpDto:dbResult) {
                // Only closed intervals with an owner, an in time and an out time become UNION
                // branches. Each branch binds three parameters in the order owner, in, out, and
                // UNION drops rows repeated across branches.
                if( StringUtils.isNotEmpty(tmpDto.getCoreEntityId()) && StringUtils.isNotEmpty(tmpDto.getInTime()) && StringUtils.isNotEmpty(tmpDto.getOutTime()) ){
                    selectStringBuilder.append(" union SELECT ENTITY_ID as entityId, LONGITUDE as longitude, LATITUDE as latitude, HEIGHT as height , ")
                            .append("  DATE_FORMAT(CREATE_DATE, '%Y-%m-%d %H:%i:%S') as createDate  from po_entity_position_log where ENTITY_ID = ?")
                            .append(" and ").append(" CREATE_DATE >= STR_TO_DATE(?")
                            .append(",'%Y-%m-%d %H:%i:%s') ")
                            .append(" and CREATE_DATE <= STR_TO_DATE(?")
                            .append(",'%Y-%m-%d %H:%i:%s') ");
                    param.add(tmpDto.getCoreEntityId());
                    param.add(tmpDto.getInTime());
                    param.add(tmpDto.getOutTime());
                }
            }
        }
        // Sorts the whole UNION result by the createDate alias.
        selectStringBuilder.append("  ORDER BY createDate asc ");

        // The count query wraps the full select, ORDER BY included, so it has the same
        // placeholders and takes the same parameter array.
        countStringBuilder.append("SELECT COUNT(1) FROM (") .append(selectStringBuilder).append(") a");

        String sql = selectStringBuilder.toString();
        log.info("查询 列表sql {}", sql);
        String countSql = countStringBuilder.toString();
        log.info("分页 sql {}", countSql);

        String[] sqlParam = new String[param.size()];
        param.toArray(sqlParam);

        log.info("查询参数 {}", JSON.toJSON(sqlParam));
        //分页查询
        ColumnMapRowMapper rowMapper = new ColumnMapRowMapper();
        // Passes page and size to JdbcUtil unchanged, and binds one parameter array to both the
        // list query and the count query.
        return jdbcUtil.getCustomerPageDto( sql, sqlParam, rowMapper, countSql, sqlParam, page, size );

    }

}

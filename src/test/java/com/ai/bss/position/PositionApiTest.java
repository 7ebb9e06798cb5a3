/*
 * MockMvc tests that post JSON to each controller path of the started program. They check the
 * answers and, through JdbcTemplate, the MariaDB rows behind them. Every request is wrapped as
 * data plus page number and size, and every answer is parsed as JSON carrying success, code,
 * message and data. Each test instance takes its own mapAreaSetId from System.nanoTime and builds
 * entity ids from it, so tests sharing the database are kept apart by set and id. Sleeps between
 * reports keep the stored times apart.
 */
package com.ai.bss.position;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ai.bss.position.model.responsecode.PositionResponseCode;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.hutool.core.date.DateUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/** Every service call over HTTP, as a user of the started program makes it. */
@SpringBootTest
@AutoConfigureMockMvc
@TestPropertySource(properties = "spring.datasource.url=jdbc:mariadb://localhost:3306/position_test?createDatabaseIfNotExist=true")
class PositionApiTest {

    /**
     * Same square as in the fence tests: the 116.x 39.x points used here are inside it and 118.5
     * 39.5 is outside.
     */
    static final String SQUARE = "POLYGON((116 39, 117 39, 117 40, 116 40, 116 39))";

    @Autowired
    MockMvc mockMvc;

    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Set afresh for each test because JUnit Jupiter builds a new instance per test method.
     */
    final long mapAreaSetId = System.nanoTime();

    final String entityId = "W" + mapAreaSetId;

    /**
     * Fails the test on any HTTP status but 200, so refusals must show up as success false inside
     * the body, not as an error status. pageNumber counts from 1.
     */
    JSONObject call(String path, Object data, int pageNumber, int pageSize) throws Exception {
        JSONObject request = new JSONObject().fluentPut("data", data).fluentPut("pageNumber", pageNumber).fluentPut("pageSize", pageSize);
        String answer = mockMvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(request)))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return JSON.parseObject(answer);
    }

    JSONObject call(String path, Object data) throws Exception {
        // Defaults to the first page of ten rows for paths that do not page.
        return call(path, data, 1, 10);
    }

    JSONObject createMapArea(String content) throws Exception {
        // Always makes a LIMIT area with limitDuration 600 in this test's set, and returns the
        // created area from data, including its generated mapAreaId.
        JSONObject mapArea = new JSONObject().fluentPut("mapAreaSetId", mapAreaSetId).fluentPut("mapType", "POLYGON")
                .fluentPut("businessType", "LIMIT").fluentPut("limitDuration", 600).fluentPut("mapAreaContent", content);
        return call("/mapArea/createMapArea", mapArea).getJSONObject("data");
    }

    JSONObject report(String entityType, String entityId, String longitude, String latitude) throws Exception {
        JSONObject entityPosition = new JSONObject().fluentPut("entityType", entityType).fluentPut("entityId", entityId)
                .fluentPut("longitude", longitude).fluentPut("latitude", latitude)
                .fluentPut("mapAreaSetId", mapAreaSetId).fluentPut("inOutMapAreaSetId", mapAreaSetId);
        // Returns the whole answer, not just data, so callers can check either the map view or a
        // failure code.
        return call("/entityPosition/handlePositionChange", entityPosition);
    }

    JSONObject tagParams(String entityType, String entityId, String... tags) {
        // Builds the body that both the tag add and tag delete paths take.
        return new JSONObject().fluentPut("entityType", entityType).fluentPut("entityId", entityId).fluentPut("tagValueList", Arrays.asList(tags));
    }

    static void assertFail(JSONObject answer, PositionResponseCode responseCode) {
        // A refusal must carry exactly the code and message of the given response code, not merely
        // success false.
        assertThat(answer.getBooleanValue("success")).isFalse();
        assertThat(answer.getString("code")).isEqualTo(responseCode.getCode());
        assertThat(answer.getString("message")).isEqualTo(responseCode.getMessage());
    }

    @Test
    void positionReportAnswersMapViewWithEntityInItsArea() throws Exception {
        long mapAreaId = createMapArea(SQUARE).getLongValue("mapAreaId");

        // A report answers with a map view: the reported entity with its tags, plus the areas
        // holding entities.
        JSONObject mapView = report("WOR", entityId, "116.5", "39.5").getJSONObject("data");

        assertThat(mapView.getJSONObject("currentEntityPosition").getString("charValueSet")).contains("010");
        // With the only reported entity inside an area, the list of entities outside every area is
        // expected to be absent rather than empty.
        assertThat(mapView.get("unaggregatedEntityPositionList")).isNull();
        JSONObject mapArea = mapView.getJSONArray("aggregatedMapAreaList").getJSONObject(0);
        assertThat(mapArea.getLongValue("mapAreaId")).isEqualTo(mapAreaId);
        assertThat(mapArea.getJSONArray("entityPositionList").getJSONObject(0).getString("entityId")).isEqualTo(entityId);

        // staying in the area with no tag data stored still answers the area
        call("/entityPosition/deleteEntityPosition", mapView.getJSONObject("currentEntityPosition"));
        // After the position row is deleted, this report starts with no stored charValueSet and
        // must still find the area.
        mapView = report("WOR", entityId, "116.5", "39.5").getJSONObject("data");
        assertThat(mapView.getJSONArray("aggregatedMapAreaList").getJSONObject(0).getLongValue("mapAreaId")).isEqualTo(mapAreaId);
    }

    @Test
    void refusedRequestsAnswerFailCodeAndMessage() throws Exception {
        // Null data, a missing position id, a missing map area id, and a tag delete for an entity
        // never stored are each refused with their own code.
        assertFail(call("/entityPosition/handlePositionChange", null), PositionResponseCode.InputParamShouldNotBeNull);
        assertFail(call("/entityPosition/modifyEntityPosition", new JSONObject()), PositionResponseCode.EntityPositionIdMustAvaliable);
        assertFail(call("/entityPosition/deleteEntityPosition", new JSONObject()), PositionResponseCode.EntityPositionIdMustAvaliable);
        assertFail(call("/mapArea/modifyMapArea", new JSONObject()), PositionResponseCode.MapAreaIdMustAvaliable);
        assertFail(call("/entityPosition/deleteTagFromEntityPosition", tagParams("WOR", entityId, "010")), PositionResponseCode.EntityPositionMustAvaliable);

        JSONObject entityPosition = new JSONObject().fluentPut("entityType", "WOR").fluentPut("entityId", entityId);
        // Creating the same type and id twice is expected to make the next report for it fail as a
        // duplicate record.
        call("/entityPosition/createEntityPosition", entityPosition);
        call("/entityPosition/createEntityPosition", entityPosition);
        assertFail(report("WOR", entityId, "116.5", "39.5"), PositionResponseCode.EntityPositionRecordDuplicate);
    }

    @Test
    void mapAreaIsCreatedLoadedAndModifiedWithItsShape() throws Exception {
        JSONObject mapArea = createMapArea(SQUARE);
        long mapAreaId = mapArea.getLongValue("mapAreaId");
        // The WKT content is also kept in a geometry column, read back with ST_AsText. MariaDB
        // prints it without spaces after commas, so only the first vertex is compared here.
        String shapeSql = "SELECT ST_AsText(MAP_AREA_SHAPE) FROM po_map_area WHERE MAP_AREA_ID = ?";
        assertThat(jdbcTemplate.queryForObject(shapeSql, String.class, mapAreaId)).startsWith("POLYGON((116 39,");

        // loadMapArea must give back the content text exactly as sent, spaces included.
        assertThat(call("/mapArea/loadMapArea", mapAreaId).getJSONObject("data").getString("mapAreaContent")).isEqualTo(SQUARE);

        // A triangle closed on its first vertex. Modifying must rewrite the geometry column as
        // well as the text, as the next check reads it.
        mapArea.put("mapAreaContent", "POLYGON((1 1, 2 1, 2 2, 1 1))");
        assertThat(call("/mapArea/modifyMapArea", mapArea).getBooleanValue("success")).isTrue();
        assertThat(jdbcTemplate.queryForObject(shapeSql, String.class, mapAreaId)).isEqualTo("POLYGON((1 1,2 1,2 2,1 1))");
    }

    @Test
    void mapAreaEntityRelationsAreMadeOnceQueriedAndDeleted() throws Exception {
        long mapAreaId = createMapArea(SQUARE).getLongValue("mapAreaId");
        JSONObject belongEntity = new JSONObject().fluentPut("mapAreaId", mapAreaId).fluentPut("entityType", "ORG")
                .fluentPut("entityId", entityId).fluentPut("belongType", "1");
        // The query names the entity as belongEntityType and belongEntityId, unlike the entityType
        // and entityId fields of the relation body.
        JSONObject belongCondition = new JSONObject().fluentPut("belongEntityType", "ORG").fluentPut("belongEntityId", entityId);

        long belongEntityId = call("/mapArea/createMapAreaEntityRela", belongEntity).getJSONObject("data").getLongValue("mapAreaBelongEntityId");
        // An identical second relation must be refused as a duplicate, leaving only the first.
        assertFail(call("/mapArea/createMapAreaEntityRela", belongEntity), PositionResponseCode.MapAreaEntityRelaDuplicate);
        JSONArray mapAreas = call("/mapArea/queryMapAreaByBelongEntity", belongCondition).getJSONArray("data");
        assertThat(mapAreas).hasSize(1);
        assertThat(mapAreas.getJSONObject(0).getLongValue("mapAreaId")).isEqualTo(mapAreaId);

        // Relations are deleted by their ids, sent as strings.
        call("/mapArea/deleteMapAreaEntityRela", Collections.singletonList(String.valueOf(belongEntityId)));
        assertThat(call("/mapArea/queryMapAreaByBelongEntity", belongCondition).getJSONArray("data")).isEmpty();
    }

    @Test
    void deletedMapAreaTakesItsEntityRelationsAlong() throws Exception {
        long mapAreaId = createMapArea(SQUARE).getLongValue("mapAreaId");
        call("/mapArea/createMapAreaEntityRela", new JSONObject().fluentPut("mapAreaId", mapAreaId)
                .fluentPut("entityType", "ORG").fluentPut("entityId", entityId).fluentPut("belongType", "1"));

        // Map areas are deleted by their ids, sent as strings.
        call("/mapArea/deleteMapArea", Collections.singletonList(String.valueOf(mapAreaId)));

        assertThat(call("/mapArea/loadMapArea", mapAreaId).get("data")).isNull();
        // Counted straight in the table: the deleted area's relation rows must be gone too.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(1) FROM po_map_area_belong_entity WHERE MAP_AREA_ID = ?", Long.class, mapAreaId)).isZero();
    }

    @Test
    void belongEntityZeroGivesEveryMapArea() throws Exception {
        createMapArea(SQUARE);
        // Belong entity id "0" is taken as no filter. The creation above makes sure the answer is
        // not empty, and it must match queryAllMapArea in size.
        JSONObject belongCondition = new JSONObject().fluentPut("belongEntityType", "ORG").fluentPut("belongEntityId", "0");

        JSONArray mapAreas = call("/mapArea/queryMapAreaByBelongEntity", belongCondition).getJSONArray("data");

        assertThat(mapAreas).isNotEmpty().hasSameSizeAs(call("/mapArea/queryAllMapArea", null).getJSONArray("data"));
    }

    @Test
    void mapAreasOfDeletedCoreEntityAreNoLongerQueried() throws Exception {
        // An area tied to a core entity of type 001, reusing this test's entity id, with no map
        // type or business type given.
        JSONObject mapArea = new JSONObject().fluentPut("mapAreaSetId", mapAreaSetId).fluentPut("coreEntityType", "001")
                .fluentPut("coreEntityId", entityId).fluentPut("mapAreaContent", SQUARE);
        call("/mapArea/createMapArea", mapArea);
        assertThat(call("/mapArea/queryMapAreaByCoreEntityId", entityId).getJSONArray("data")).hasSize(1);

        // The list holds core entity ids, so the area made above must disappear from the query by
        // that id.
        call("/mapArea/deleteByCoreEntityIdIn", Collections.singletonList(entityId));

        assertThat(call("/mapArea/queryMapAreaByCoreEntityId", entityId).getJSONArray("data")).isEmpty();
    }

    @Test
    void mapViewAggregatesEntitiesInsideAreas() throws Exception {
        createMapArea(SQUARE);
        report("WOR", entityId, "116.5", "39.5");
        // A second entity, id suffixed with out, is reported east of the square.
        report("WOR", entityId + "out", "118.5", "39.5");

        // Asks for the map view of this test's whole set, whose id is sent as a string.
        JSONObject mapView = call("/mapArea/loadMapView", String.valueOf(mapAreaSetId)).getJSONObject("data");

        JSONArray inside = mapView.getJSONArray("aggregatedMapAreaList").getJSONObject(0).getJSONArray("entityPositionList");
        assertThat(inside).hasSize(1);
        assertThat(inside.getJSONObject(0).getString("entityId")).isEqualTo(entityId);
        JSONArray outside = mapView.getJSONArray("unaggregatedEntityPositionList");
        assertThat(outside).hasSize(1);
        assertThat(outside.getJSONObject(0).getString("entityId")).isEqualTo(entityId + "out");
    }

    @Test
    void conditionsQueryPagesAndCounts() throws Exception {
        createMapArea(SQUARE);
        createMapArea(SQUARE);
        createMapArea(SQUARE);
        JSONObject condition = new JSONObject().fluentPut("mapAreaSetId", mapAreaSetId).fluentPut("businessType", "LIMIT");

        // Page 2 of size 2 over 3 matching areas starts at offset 2, so it holds one row while
        // total still counts all 3.
        JSONObject page = call("/mapArea/queryMapAreaByConditions", condition, 2, 2).getJSONObject("data");
        assertThat(page.getLongValue("total")).isEqualTo(3);
        assertThat(page.getJSONArray("data")).hasSize(1);
        // The unpaged query gives all 3. fluentPut then changes the same condition to FORBIDDEN,
        // which matches no area in this set.
        assertThat(call("/mapArea/queryAllMapAreaByConditions", condition).getJSONArray("data")).hasSize(3);
        assertThat(call("/mapArea/queryAllMapAreaByConditions", condition.fluentPut("businessType", "FORBIDDEN")).getJSONArray("data")).isEmpty();
    }

    @Test
    void businessTypesLeaveOutTheExclusiveGroupGiven() throws Exception {
        // An empty group leaves LIMIT and FORBIDDEN in; group "1" must leave both out.
        assertThat(call("/mapArea/queryAllMapAreaBusinessType", "").getJSONArray("data").toJavaList(JSONObject.class))
                .extracting(type -> type.getString("businessType")).contains("LIMIT", "FORBIDDEN");
        assertThat(call("/mapArea/queryAllMapAreaBusinessType", "1").getJSONArray("data").toJavaList(JSONObject.class))
                .extracting(type -> type.getString("businessType")).doesNotContain("LIMIT", "FORBIDDEN");
    }

    @Test
    void entityPositionIsCreatedModifiedAndDeleted() throws Exception {
        JSONObject entityPosition = call("/entityPosition/createEntityPosition", new JSONObject().fluentPut("entityType", "CAR")
                .fluentPut("entityId", entityId).fluentPut("longitude", "1").fluentPut("latitude", "2")).getJSONObject("data");
        long entityPositionId = entityPosition.getLongValue("entityPositionId");
        // Joins longitude and data status as longitude/status so one query checks both.
        String statusSql = "SELECT CONCAT(LONGITUDE, '/', DATA_STATUS) FROM po_entity_position WHERE ENTITY_POSITION_ID = ?";

        // Longitude 3 and status 1 must both be written, giving 3/1.
        call("/entityPosition/modifyEntityPosition", entityPosition.fluentPut("longitude", "3").fluentPut("dataStatus", "1"));
        assertThat(jdbcTemplate.queryForObject(statusSql, String.class, entityPositionId)).isEqualTo("3/1");

        // Deleting by entity id only sets the status to 0; the row stays, as the next check reads
        // it.
        call("/entityPosition/deleteByEntityIdIn", Collections.singletonList(entityId));
        assertThat(jdbcTemplate.queryForObject(statusSql, String.class, entityPositionId)).isEqualTo("3/0");

        // Deleting the position itself removes the row.
        call("/entityPosition/deleteEntityPosition", entityPosition);
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(1) FROM po_entity_position WHERE ENTITY_POSITION_ID = ?", Long.class, entityPositionId)).isZero();
    }

    @Test
    void tagsAreAddedToNewEntityAndDeleted() throws Exception {
        // Adding tags to an entity with no position row is expected to create one of position type
        // GEO, with the tags stored as tagList JSON in the order given.
        JSONObject entityPosition = call("/entityPosition/addTagToEntityPosition", tagParams("WOR", entityId, "001", "002")).getJSONObject("data");
        assertThat(entityPosition.getString("positionType")).isEqualTo("GEO");
        assertThat(entityPosition.getString("charValueSet")).isEqualTo("{\"tagList\":[\"001\",\"002\"]}");

        // Deleting 001 leaves the remaining tags as they were.
        entityPosition = call("/entityPosition/deleteTagFromEntityPosition", tagParams("WOR", entityId, "001")).getJSONObject("data");
        assertThat(entityPosition.getString("charValueSet")).isEqualTo("{\"tagList\":[\"002\"]}");
    }

    @Test
    void timeoutTagsWorkersNotUpdatedForLonger() throws Exception {
        call("/entityPosition/addTagToEntityPosition", tagParams("WOR", entityId + "old", "001"));
        call("/entityPosition/addTagToEntityPosition", tagParams("CAR", entityId + "car", "001"));
        call("/entityPosition/addTagToEntityPosition", tagParams("WOR", entityId + "new", "001"));
        // Moves the last update of the old worker and of the car ten minutes back, while the new
        // worker keeps its current time.
        jdbcTemplate.update("UPDATE po_entity_position SET DONE_DATE = NOW() - INTERVAL 10 MINUTE WHERE ENTITY_ID IN (?, ?)", entityId + "old", entityId + "car");

        // With a limit of 5, only the worker made ten minutes old is expected to get timeout tag
        // 030. The car is as old but is not of type WOR, and the new worker is too recent.
        call("/entityPosition/entityPositionTimeout", 5);

        String tagSql = "SELECT CHAR_VALUE_SET FROM po_entity_position WHERE ENTITY_ID = ?";
        assertThat(jdbcTemplate.queryForObject(tagSql, String.class, entityId + "old")).contains("030");
        assertThat(jdbcTemplate.queryForObject(tagSql, String.class, entityId + "car")).doesNotContain("030");
        // The car and the new worker must both be left without tag 030.
        assertThat(jdbcTemplate.queryForObject(tagSql, String.class, entityId + "new")).doesNotContain("030");
    }

    @Test
    void trackHoldsOwnPositionsAndAreaOwnersWhileInside() throws Exception {
        // The area owner is a core entity of type 001. Its reports belong in the worker's track
        // only while the worker is inside the owner's area.
        String ownerId = "O" + mapAreaSetId;
        JSONObject mapArea = new JSONObject().fluentPut("mapAreaSetId", mapAreaSetId).fluentPut("businessType", "LIMIT")
                .fluentPut("limitDuration", 600).fluentPut("coreEntityType", "001").fluentPut("coreEntityId", ownerId).fluentPut("mapAreaContent", SQUARE);
        call("/mapArea/createMapArea", mapArea);
        // An hour back, so all four reports fall inside the window.
        String startTime = DateUtil.formatDateTime(DateUtil.offsetHour(new Date(), -1));

        report("001", ownerId, "116.1", "39.1");
        // The sleeps keep the stored report times apart, so the track order is certain.
        Thread.sleep(1100);
        report("WOR", entityId, "116.5", "39.5");
        Thread.sleep(1100);
        report("001", ownerId, "116.2", "39.2");
        Thread.sleep(1100);
        report("WOR", entityId, "118.5", "39.5");

        JSONObject condition = new JSONObject().fluentPut("entityId", entityId).fluentPut("startTime", startTime);
        JSONObject track = call("/entityPosition/queryEntityPositionLogByConditions", condition).getJSONObject("data");
        // The test expects three rows in time order: the worker's entry, the owner's report while
        // the worker is inside, and the worker's exit. The owner's first report, made before the
        // worker entered, is left out.
        assertThat(track.getLongValue("total")).isEqualTo(3);
        assertThat(track.getJSONArray("data").toJavaList(JSONObject.class)).extracting(position -> position.getString("longitude"))
                .containsExactly("116.5", "116.2", "118.5");

        // with no end time, the track ends 24 hours after its start
        condition.put("startTime", DateUtil.formatDateTime(DateUtil.offsetHour(new Date(), -25)));
        // A start 25 hours back makes the window end one hour back, before any report, so nothing
        // is found.
        assertThat(call("/entityPosition/queryEntityPositionLogByConditions", condition).getJSONObject("data").getLongValue("total")).isZero();

        // with neither start nor end time, every own position is in the track
        condition.remove("startTime");
        // The test expects a total of 2 here, leaving out the owner's report seen while the worker
        // was inside.
        assertThat(call("/entityPosition/queryEntityPositionLogByConditions", condition).getJSONObject("data").getLongValue("total")).isEqualTo(2);
    }
}

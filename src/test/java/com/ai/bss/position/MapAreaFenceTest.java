/*
 * Spring Boot integration tests against a MariaDB database. They create polygon map areas, report
 * positions for one worker entity, and read back its in/out relation rows and stored tags. Each
 * test instance draws its own mapAreaSetId from System.nanoTime and derives the entity id from it,
 * so rows left by other tests belong to other sets and ids.
 */
package com.ai.bss.position;

import static org.assertj.core.api.Assertions.assertThat;

import com.ai.abc.api.model.CommonRequest;
import com.ai.bss.position.model.EntityPosition;
import com.ai.bss.position.model.MapArea;
import com.ai.bss.position.repository.EntityMapareaInOutRelRepository;
import com.ai.bss.position.repository.EntityPositionRepository;
import com.ai.bss.position.service.api.EntityPositionCommand;
import com.ai.bss.position.service.api.MapAreaCommand;
import com.ai.bss.position.service.api.inparam.ChangeEntityTagParams;
import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;

/** The in/out rules of the map areas, run through the services as handlePositionChange joins them. */
@SpringBootTest
@AutoConfigureMockMvc
@TestPropertySource(properties = "spring.datasource.url=jdbc:mariadb://localhost:3306/position_test?createDatabaseIfNotExist=true")
class MapAreaFenceTest {

    /**
     * One-degree square from 116 39 to 117 40, in longitude latitude order, so 116.5 39.5 is
     * inside and 118.5 39.5 is outside.
     */
    static final String BIG_SQUARE = "POLYGON((116 39, 117 39, 117 40, 116 40, 116 39))";
    /**
     * Lies wholly inside BIG_SQUARE, spanning 116.4 to 116.6 and 39.4 to 39.6. So 116.5 39.5 is in
     * both squares, while 116.2 39.2 is only in the big one.
     */
    static final String SMALL_SQUARE = "POLYGON((116.4 39.4, 116.6 39.4, 116.6 39.6, 116.4 39.6, 116.4 39.4))";

    @Autowired
    EntityPositionCommand entityPositionCommand;

    @Autowired
    MapAreaCommand mapAreaCommand;

    @Autowired
    EntityPositionRepository entityPositionRepository;

    @Autowired
    EntityMapareaInOutRelRepository entityMapareaInOutRelRepository;

    /**
     * Set afresh for each test because JUnit Jupiter builds a new instance per test method by
     * default.
     */
    final long mapAreaSetId = System.nanoTime();

    final String entityId = "W" + mapAreaSetId;

    /**
     * Creates a polygon area in this test's set through the service and returns the saved area,
     * whose generated id relType needs.
     */
    MapArea createMapArea(String businessType, long limitDuration, String content) {
        MapArea mapArea = new MapArea();
        mapArea.setMapAreaSetId(mapAreaSetId);
        mapArea.setMapType("POLYGON");
        mapArea.setBusinessType(businessType);
        mapArea.setLimitDuration(limitDuration);
        mapArea.setMapAreaContent(content);
        return mapAreaCommand.createMapArea(new CommonRequest<>(mapArea)).getData();
    }

    /**
     * Sends a position for this test's worker with both set ids pointing at the test's own set, so
     * only the areas created here are judged.
     */
    void report(String longitude, String latitude) throws Throwable {
        EntityPosition entityPosition = new EntityPosition();
        entityPosition.setEntityType("WOR");
        entityPosition.setEntityId(entityId);
        entityPosition.setLongitude(longitude);
        entityPosition.setLatitude(latitude);
        entityPosition.setMapAreaSetId(mapAreaSetId);
        entityPosition.setInOutMapAreaSetId(mapAreaSetId);
        entityPositionCommand.handlePositionChange(new CommonRequest<>(entityPosition));
    }

    /**
     * Parses the tagList array out of the stored charValueSet JSON; get(0) throws if no position
     * row exists for the entity.
     */
    List<String> tags() {
        String charValueSet = entityPositionRepository.findByEntityTypeAndEntityId("WOR", entityId).get(0).getCharValueSet();
        return JSON.parseObject(charValueSet).getJSONArray("tagList").toJavaList(String.class);
    }

    /**
     * Takes the relation type of the first in/out row for this entity and area; get(0) throws if
     * the entity never had a relation with it.
     */
    String relType(MapArea mapArea) {
        return entityMapareaInOutRelRepository.findByEntityTypeAndEntityIdAndMapAreaId("WOR", entityId, mapArea.getMapAreaId()).get(0).getRelType();
    }

    @Test
    void enteringLimitAreaTagsAndLeavingClears() throws Throwable {
        MapArea limitArea = createMapArea("LIMIT", 600, BIG_SQUARE);

        // 116.5 39.5 lies inside BIG_SQUARE, so entering a LIMIT area gives relation IN and tag
        // 010. 118.5 is east of 117, so the next report leaves the area.
        report("116.5", "39.5");
        assertThat(relType(limitArea)).isEqualTo("IN");
        assertThat(tags()).containsExactly("010");

        report("118.5", "39.5");
        assertThat(relType(limitArea)).isEqualTo("OUT");
        assertThat(tags()).isEmpty();
    }

    @Test
    void stayingPastLimitDurationAlarmsUntilLeaving() throws Throwable {
        // A limit of 0 means any stay is too long. The 1.1 second sleep makes the second report,
        // still inside, come strictly after the entry.
        createMapArea("LIMIT", 0, BIG_SQUARE);

        report("116.5", "39.5");
        Thread.sleep(1100);
        report("116.6", "39.5");
        // The test expects the over-stay tag 015 alone, with 010 no longer present.
        assertThat(tags()).containsExactly("015");

        report("118.5", "39.5");
        assertThat(tags()).isEmpty();
    }

    @Test
    void leavingForbiddenAreaClearsItsTag() throws Throwable {
        // Tags 020 and 001 are stored before the area exists, so leaving the forbidden area must
        // remove only 020 and keep the unrelated 001.
        ChangeEntityTagParams changeEntityTagParams = new ChangeEntityTagParams();
        changeEntityTagParams.setEntityType("WOR");
        changeEntityTagParams.setEntityId(entityId);
        changeEntityTagParams.setTagValueList(Arrays.asList("020", "001"));
        entityPositionCommand.addTagToEntityPosition(new CommonRequest<>(changeEntityTagParams));
        MapArea forbiddenArea = createMapArea("FORBIDDEN", 0, BIG_SQUARE);

        report("116.5", "39.5");
        assertThat(relType(forbiddenArea)).isEqualTo("IN");
        report("118.5", "39.5");
        assertThat(relType(forbiddenArea)).isEqualTo("OUT");
        assertThat(tags()).containsExactly("001");
    }

    @Test
    void higherPriorityAreaOfExclusiveGroupWins() throws Throwable {
        MapArea limitArea = createMapArea("LIMIT", 600, BIG_SQUARE);
        MapArea forbiddenArea = createMapArea("FORBIDDEN", 0, SMALL_SQUARE);

        // 116.2 39.2 is inside BIG_SQUARE but outside SMALL_SQUARE, so only the limit area is
        // entered.
        report("116.2", "39.2");
        assertThat(relType(limitArea)).isEqualTo("IN");

        // entering the higher priority area moves the entity out of the lower one
        report("116.5", "39.5");
        assertThat(relType(forbiddenArea)).isEqualTo("IN");
        assertThat(relType(limitArea)).isEqualTo("OUT");
        // The test expects no tag left: the limit area's 010 goes when the entity moves out of it,
        // and entering the forbidden area adds none.
        assertThat(tags()).isEmpty();

        // entering the lower priority area while in the higher one is not recorded
        report("116.55", "39.5");
        // 116.55 39.5 is still inside both squares, yet the limit relation must stay OUT.
        assertThat(relType(limitArea)).isEqualTo("OUT");
    }
}

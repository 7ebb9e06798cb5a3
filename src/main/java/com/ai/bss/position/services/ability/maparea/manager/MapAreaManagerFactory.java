package com.ai.bss.position.services.ability.maparea.manager;

public class MapAreaManagerFactory {

    /** every map type keeps its content as WKT, so one manager serves them all */
    public static MapAreaManager createMapAreaManager(String mapType) {
        return new MapAreaManager();
    }
}

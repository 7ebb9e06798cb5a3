package com.ai.bss.components.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the maker's framework JSON helper (not to be had): keeps a list of tags under a key of a JSONObject.
 * The boolean asks for the tags in ascending order.
 */
public class JsonUtils {

    public static void addTagListToJsonObject(JSONObject jsonObject, String key, List<String> tagList, boolean isAscOrder) {
        tagList.forEach(tag -> addOneTagToJsonObject(jsonObject, key, tag, isAscOrder));
    }

    public static void addOneTagToJsonObject(JSONObject jsonObject, String key, String tag, boolean isAscOrder) {
        JSONArray tagArray = getTagArray(jsonObject, key);
        if (!tagArray.contains(tag)) {
            tagArray.add(tag);
        }
        sort(tagArray, isAscOrder);
    }

    public static void deleteTagListFromJsonObject(JSONObject jsonObject, String key, List<String> tagList, boolean isAscOrder) {
        JSONArray tagArray = getTagArray(jsonObject, key);
        tagArray.removeAll(tagList);
        sort(tagArray, isAscOrder);
    }

    public static boolean isTagAvabileInJsonObject(JSONObject jsonObject, String key, String tag) {
        return getTagArray(jsonObject, key).contains(tag);
    }

    private static JSONArray getTagArray(JSONObject jsonObject, String key) {
        JSONArray tagArray = jsonObject.getJSONArray(key);
        if (tagArray == null) {
            tagArray = new JSONArray();
            jsonObject.put(key, tagArray);
        }
        return tagArray;
    }

    private static void sort(JSONArray tagArray, boolean isAscOrder) {
        if (isAscOrder) {
            tagArray.sort(Comparator.comparing(String::valueOf));
        }
    }
}

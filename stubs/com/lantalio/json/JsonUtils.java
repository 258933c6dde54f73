// Stand-in for the host app's JSON tool (com.lantalio.json, the maker's): fastjson does the work.
package com.lantalio.json;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}

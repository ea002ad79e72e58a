// Stand-in for the platform SDK's log entry builder: gives {"log":...}.
package com.dh.log.base.util;

import org.json.JSONObject;

import java.util.Collections;

public class DHLogJson {
    private String log;

    public static DHLogJson Json() {
        return new DHLogJson();
    }

    public DHLogJson log(String text) {
        log = text;
        return this;
    }

    public String toJson() {
        return new JSONObject(Collections.singletonMap("log", log)).toString();
    }
}

/*
 * Wraps a server body in a JSONObject and offers typed reads. Every JSON failure becomes a
 * LanreVanException with ResultCode.ERROR, so callers catch one exception type. parse fails when
 * the text is not a JSON object. Each getter fails when its key is absent or its value can't be
 * converted.
 */
package com.lanrevan.core.pay;

import com.lanrevan.data.ResultCode;
import com.lanrevan.sdk.exception.LanreVanException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the payment server's JSON answers.
 */
public class ApiResponse {
    public static PayResultFields parse(String body) throws LanreVanException {
        try {
            return new PayResultFields(new JSONObject(body));
        } catch (JSONException | NullPointerException e) {
            throw new LanreVanException(ResultCode.ERROR, "bad server answer: " + body);
        }
    }

    public static class PayResultFields {
        private final JSONObject json;

        PayResultFields(JSONObject json) {
            this.json = json;
        }

        public Object get(String key) throws LanreVanException {
            try {
                return json.get(key);
            } catch (JSONException e) {
                throw new LanreVanException(ResultCode.ERROR, e.getMessage());
            }
        }

        public String getString(String key) throws LanreVanException {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                throw new LanreVanException(ResultCode.ERROR, e.getMessage());
            }
        }

        public int getInt(String key) throws LanreVanException {
            try {
                // org.json converts a quoted number, so "200" in quotes is read as 200, like the
                // bare number.
                return json.getInt(key);
            } catch (JSONException e) {
                throw new LanreVanException(ResultCode.ERROR, e.getMessage());
            }
        }
    }
}

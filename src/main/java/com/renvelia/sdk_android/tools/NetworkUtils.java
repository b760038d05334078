/*
 * Maps integer status codes, mostly HTTP ones, to a fixed set of enum constants that each carry
 * the number and a short message, so callers can switch on a constant instead of a raw number.
 */
package com.renvelia.sdk_android.tools;

public class NetworkUtils {
    public enum Code {
        c_OK(200, "OK"), c_CREATED(201, "Created"), c_BAD_REQUEST(400, "Bad Request"), c_NOT_FOUND(404, "Not Found"), c_CONFLICT(409, "CONFLICT"), c_TO_MANY_REQUEST(429, "To Many Request"), c_UNKNOWN(0, "UNKNOWN"), c_OTHER(1, "OTHER"), c_VERY_BIG(2, "Very Big File");

        public int code;
        public String msg;

        Code(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /**
         * Codes 0 and 1 both map to c_OTHER and 2 maps to c_VERY_BIG; any number not listed, such
         * as 500, falls through to c_UNKNOWN.
         */
        public static Code getCode(int code) {
            switch (code) {
                case 200:
                    return c_OK;
                case 201:
                    return c_CREATED;
                case 400:
                    return c_BAD_REQUEST;
                case 404:
                    return c_NOT_FOUND;
                case 409:
                    return c_CONFLICT;
                case 429:
                    return c_TO_MANY_REQUEST;
                case 0:
                    return c_OTHER;
                case 1:
                    return c_OTHER;
                case 2:
                    return c_VERY_BIG;
                default:
                    return c_UNKNOWN;
            }
        }

        public int getCodeNumber() {
            return code;
        }

        /**
         * Only c_OK counts, so a 201 mapped to c_CREATED reports false.
         */
        public boolean isSuccessful() {
            return this == c_OK;
        }
    }
}

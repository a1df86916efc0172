/*
 * Integer constants for API failure codes.
 */
package com.quatelin.taipeifoodblogs.utils;

public class ErrorCode {

    // Common
    public final static int API_RESPONSE_FAILED = 200001;
    public final static int API_PARSE_RESPONSE_FAILED = 200002;

}

// Stand-in for com.lantedex.constant.ErrorConstant of the UMT ad SDK core, missing from the first commit: the SDK's error codes.
package com.lantedex.constant;

/**
 * Enumerates the SDK's error codes, each a six-digit integer with a short English message, grouped
 * by the hundreds digit: 5000xx for the outcome of a whole load, 5001xx for strategy params,
 * 5002xx for network config and adapter lookup, 5003xx for a network's own load, cache, render and
 * show, and 5004xx for showing.
 */
public enum ErrorConstant {
    UNKNOWN_ERROR(500000, "unknown error"),
    TOTAL_TIME_OUT(500001, "total timeout"),
    TOTAL_REQUEST_FILA(500002, "all requests failed"),
    STRATEGY_NO_PARAMS_ERROR(500100, "strategy has no params"),
    STRATEGY_PARAMS_ERROR(500101, "strategy params error"),
    STRATEGY_NO_ADN_ERROR(500102, "strategy has no adn"),
    ADN_CONFIG_ERROR(500200, "adn app id or slot id empty"),
    ADN_INIT_ADAPTER_PATH_ERROR(500201, "adn init adapter path empty"),
    ADN_INIT_ADAPTER_NOT_FOUND_ERROR(500202, "adn init adapter not found"),
    INIT_ADAPTER_NOT_FOUND(500203, "init adapter not registered"),
    PREDIRECT_FAIL_NO_ADN(500204, "adn sdk not integrated"),
    ADN_RENDER_TYPE_ERROR(500205, "render type not supported"),
    ADN_TYPE_SOURCE_ADAPTER_PATH_ERROR(500206, "source adapter path empty"),
    SOURCE_ADAPTER_NOT_FOUND(500207, "source adapter not found"),
    ADAPTER_MAPPING_NOT_FOUND_ERROR(500208, "mapped adapter not found"),
    ADN_TYPE_ADAPTER_PATH_ERROR(500209, "adapter path empty"),
    ADAPTER_NOT_FOUND(500210, "adapter not found"),
    ADN_EXCEPTION_FAIL(500300, "adn threw"),
    ADN_LOAD_FAIL(500301, "adn load failed"),
    ADN_LOAD_CACHE_FAIL(500302, "adn cache failed"),
    ADN_FLOOR_TIMEOUT(500303, "adn floor timeout"),
    ADN_MATERIAL_INVALID(500304, "adn material invalid"),
    ADN_RENDER_FAIL(500305, "adn render failed"),
    ADN_SHOW_FAIL(500306, "adn show failed"),
    SHOW_FAIL(500400, "show failed"),
    VIDEO_ERROR(500401, "video error");

    private final int code;
    private final String msg;

    /**
     * Codes are distinct across the listed constants, but nothing here looks up a constant by its
     * code.
     */
    ErrorConstant(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Gives the code as decimal text. For example, SHOW_FAIL yields "500400", which is the string
     * form ErrorInfo takes when an interstitial adapter reports a show error.
     */
    public String getCodeString() {
        return String.valueOf(code);
    }

    public String getMsg() {
        return msg;
    }
}

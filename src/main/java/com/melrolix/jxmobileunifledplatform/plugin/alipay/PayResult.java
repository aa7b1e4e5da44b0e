/*
 * Copies the three result entries out of the map once, during construction, and exposes them
 * read-only.
 */
package com.melrolix.jxmobileunifledplatform.plugin.alipay;

import java.util.Map;

/**
 * 支付宝 PayTask 返回的结果 Map：resultStatus、result、memo。
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A missing key leaves its field null, and a null map throws NullPointerException here.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}

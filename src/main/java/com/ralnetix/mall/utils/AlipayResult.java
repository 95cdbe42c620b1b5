/*
 * Parses the string that PayTask.pay() returns into its three fields. The constructor splits it on
 * ";" and hands each part to getValue, which cuts out the text between "key={" and the part's last
 * "}". Only resultStatus has a getter.
 */
package com.ralnetix.mall.utils;

import java.io.Serializable;

/**
 * Result string of PayTask.pay(): resultStatus={..};memo={..};result={..}. "9000" means paid.
 */
public class AlipayResult implements Serializable {
    private String resultStatus;
    private String memo;
    private String result;

    public AlipayResult(String payTaskResult) {
        for (String part : payTaskResult.split(";")) {
            // "resultStatus" also starts with "result", so this test has to come before the
            // "result" branch or the status would land in result.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("memo")) {
                memo = getValue(part, "memo");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    /** key={value} 取出 value */
    private String getValue(String content, String key) {
        // For "resultStatus={9000}" the prefix is 14 characters, so the value runs from index 14
        // up to the "}" at 18, which gives "9000".
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

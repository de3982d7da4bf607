/*
 * Parses a raw app-pay result string and keeps only its resultStatus value.
 */
package net.dortero.tsp.pojo.json;

/**
 * Describe: the raw app-pay result, "resultStatus={9000};memo={...};result={...}".
 * resultStatus 9000 means paid.
 */

public class AlipayPojo {
    private String resultStatus;

    public AlipayPojo(String rawResult) {
        // Parts are split on semicolons; if none starts with resultStatus the field stays null,
        // and a null rawResult throws NullPointerException.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Returns the text between the key's "={" and the part's last "}", e.g.
        // "resultStatus={9000}" gives "9000".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }
}

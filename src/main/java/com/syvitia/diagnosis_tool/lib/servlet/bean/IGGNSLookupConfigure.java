/*
 * Holds the domain that IGGNSLookupServlet resolves.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

public class IGGNSLookupConfigure {

    private String domain;

    public IGGNSLookupConfigure(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }
}

/*
 * Holds the domain that IGGPingServlet pings.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

public class IGGPingConfigure {

    private String domain;

    public IGGPingConfigure(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }
}

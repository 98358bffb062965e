/*
 * nslookup result that adds the resolved addresses, in the order getAllByName returned them.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

import java.util.ArrayList;
import java.util.List;

public class IGGNSLookupResult extends IGGServletResult {

    /**
     * Starts empty, and stays empty for timeout, stop or exception results.
     */
    private List<String> addresses = new ArrayList<>();

    public void addAddress(String address) {
        addresses.add(address);
    }

    public List<String> getAddresses() {
        return addresses;
    }
}

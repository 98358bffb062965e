/*
 * Traceroute result that adds the route lines in the order they are added.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

import java.util.ArrayList;
import java.util.List;

public class IGGTracerouteResult extends IGGServletResult {

    /**
     * Starts empty and grows only through addRoute.
     */
    private List<String> routes = new ArrayList<>();

    public void addRoute(String route) {
        routes.add(route);
    }

    public List<String> getRoutes() {
        return routes;
    }
}

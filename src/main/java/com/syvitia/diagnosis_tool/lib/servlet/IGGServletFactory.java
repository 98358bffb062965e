/*
 * Creates the servlet that matches a configure's type code and hands it the configure's payload,
 * all from one process-wide instance. shareInstance builds that instance once under a class lock
 * and keeps the context from that first call, and every servlet it makes gets that context;
 * contexts passed later are ignored.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGServletConfigure;

public class IGGServletFactory {

    private static IGGServletFactory instance;

    private Context context;

    private IGGServletFactory(Context context) {
        this.context = context;
    }

    public static IGGServletFactory shareInstance(Context context) {
        if (instance == null) {
            synchronized (IGGServletFactory.class) {
                if (instance == null) {
                    instance = new IGGServletFactory(context);
                }
            }
        }
        return instance;
    }

    /**
     * Codes 3 and 4 match the getServletType values of the traceroute and port servlets. Any other
     * code returns null, so callers must check. The casts are unchecked, so a payload of the wrong
     * type fails only inside setConfigure.
     */
    public <T> IGGIServlet<T> getServlet(IGGServletConfigure<T> configure, IGGServletResultListener resultListener) {
        IGGIServlet<T> servlet = null;
        switch (configure.getType()) {
            case 1:
                servlet = (IGGIServlet<T>) new IGGPingServlet(context, resultListener);
                servlet.setConfigure(configure.getConfigure());
                break;
            case 2:
                servlet = (IGGIServlet<T>) new IGGNSLookupServlet(context, resultListener);
                servlet.setConfigure(configure.getConfigure());
                break;
            case 3:
                servlet = (IGGIServlet<T>) new IGGTraceRouteServlet(context, resultListener);
                servlet.setConfigure(configure.getConfigure());
                break;
            case 4:
                servlet = (IGGIServlet<T>) new IGGPortReachableServlet(context, resultListener);
                servlet.setConfigure(configure.getConfigure());
                break;
        }
        return servlet;
    }
}

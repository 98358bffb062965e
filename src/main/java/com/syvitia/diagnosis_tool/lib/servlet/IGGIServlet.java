/*
 * Contract for one diagnostic probe: configure it, bound its timeout, start it, and read the
 * result it produced. getServletType is 1 for ping and 2 for nslookup.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;

public interface IGGIServlet<T> {

    void start();

    void stop();

    void fail();

    void complete();

    int getServletType();

    void setConfigure(T configure);

    IGGIServletResult getResult();

    void setTimeout(long timeout);

    void onTimeout();

    void setMinTimeout(long minTimeout);

    void setMaxTimeout(long maxTimeout);

    long getTimeout();
}

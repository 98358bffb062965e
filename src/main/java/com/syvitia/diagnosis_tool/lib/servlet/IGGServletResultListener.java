/*
 * Receives a servlet's single result, possibly on a pool or timer thread.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;

public interface IGGServletResultListener {

    void onServletResult(IGGIServletResult result);
}

/*
 * Read-only view of a servlet outcome, with finish reason codes listed below.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

public interface IGGIServletResult {

    String getSubject();

    boolean isSuccess();

    /**
     * 1 done, 2 timeout, 3 stopped, 4 exception.
     */
    int getFinishReason();

    String getOutput();

    Object getResult();
}

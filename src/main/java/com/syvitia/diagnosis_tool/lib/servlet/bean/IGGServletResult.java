/*
 * Mutable outcome that a servlet fills in before handing it to its listener. It adds domain and
 * port to the IGGIServletResult view.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

public class IGGServletResult implements IGGIServletResult {

    private String domain;
    /**
     * The port stays 0 unless set; the ping and nslookup servlets never set it.
     */
    private int port;
    private String subject;
    private boolean success;
    /**
     * Stays 0 until a servlet sets one of the codes 1 to 4.
     */
    private int finishReason;
    private String output;
    /**
     * The ping and nslookup servlets always set this to "" and put their data elsewhere.
     */
    private Object result;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int getFinishReason() {
        return finishReason;
    }

    public void setFinishReason(int finishReason) {
        this.finishReason = finishReason;
    }

    @Override
    public String getOutput() {
        return output;
    }

    /**
     * Output holds the timestamped lines; ping adds a single timestamp before its raw text.
     */
    public void setOutput(String output) {
        this.output = output;
    }

    @Override
    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}

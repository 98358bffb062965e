/*
 * Resolves the configured domain on AsyncTask's shared pool while a timer started in start races
 * the lookup. The first of run, onTimeout or stop to enter the synchronized stopServlet hands its
 * result to the listener and nulls it, so only one result is delivered. Finish reasons are 1 for
 * done, 2 for timeout, 3 for stopped and 4 for exception. setConfigure must come before start,
 * setTimeout, stop and onTimeout, because each of them reads the domain.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGNSLookupConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGNSLookupResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.net.InetAddress;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Resolves the configured domain and reports its addresses once to the listener.
 */
public class IGGNSLookupServlet extends IGGAbstractServlet<IGGNSLookupConfigure> {
    /**
     * The timeout is 30 s by default and is clamped to the 20–40 s range below.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    private static final long DEFAULT_MIN_TIMEOUT = 20 * 1000;
    private static final long DEFAULT_MAX_TIMEOUT = 40 * 1000;
    private IGGNSLookupConfigure configure;
    private IGGIServletResult result;
    /**
     * Only setTimeout changes this value, and it clamps it: 5000 becomes 20000, 60000 becomes
     * 40000, and 25000 stays.
     */
    private long timeout = DEFAULT_TIMEOUT;
    private long minTimeout = DEFAULT_MIN_TIMEOUT;
    private long maxTimeout = DEFAULT_MAX_TIMEOUT;
    private Context context;
    private IGGServletResultListener servletResultListener;

    public IGGNSLookupServlet(Context context, IGGServletResultListener resultListener) {
        this.context = context;
        servletResultListener = resultListener;
    }

    @Override
    public void start() {
        // The timer starts before the task is queued, so any time spent waiting in the pool counts
        // toward the timeout.
        startTimer(timeout);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    @Override
    public void stop() {
        IGGLogUtils.printInfo("timeout", "NSLOOKUP(" + configure.getDomain() + ") stop");
        cancelTimer();
        // The stop result carries reason 3 and goes through stopServlet like the others; if a
        // result was already delivered, it is dropped.
        IGGNSLookupResult result = getNSLookupResult();
        result.setFinishReason(3);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " force stop for timeout");
        stopServlet(result);
    }

    @Override
    public void run() {
        IGGLogUtils.printInfo("nslookup start");
        IGGNSLookupResult result = getNSLookupResult();
        // The output opens with a timestamped name line, followed by one timestamped line per
        // resolved address.
        StringBuilder output = new StringBuilder(getDateTime() + " Name: " + configure.getDomain() + "\n");
        try {
            // getAllByName returns at least one address or throws; an unknown host therefore lands
            // in the catch and is recorded as reason 4.
            for (InetAddress address : InetAddress.getAllByName(configure.getDomain())) {
                output.append(getDateTime() + " Address: " + address.getHostAddress() + "\n");
                result.addAddress(address.getHostAddress());
            }
            result.setFinishReason(1);
            result.setSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
            result.setFinishReason(4);
            result.setSuccess(false);
            output.append(getDateTime() + " error:" + e.getLocalizedMessage() + " Exception:" + e.getClass().getSimpleName() + "\n");
        }
        // The result object is "" in every outcome; the addresses travel in the address list
        // instead.
        result.setOutput(output.toString());
        result.setResult("");
        // Cancelling here stops a late onTimeout; if the timer already fired, the listener is null
        // and this result is dropped.
        cancelTimer();
        stopServlet(result);
        IGGLogUtils.printInfo("timeout", "NSLOOKUP(" + configure.getDomain() + ") complete");
        IGGLogUtils.printInfo("nslookup complete");
    }

    /**
     * Each call builds a new result that carries the domain and the subject "nslookup <domain>".
     */
    private IGGNSLookupResult getNSLookupResult() {
        IGGNSLookupResult result = new IGGNSLookupResult();
        result.setDomain(configure.getDomain());
        result.setSubject("nslookup " + configure.getDomain());
        return result;
    }

    @Override
    public int getServletType() {
        return 2;
    }

    @Override
    public void setConfigure(IGGNSLookupConfigure configure) {
        this.configure = configure;
    }

    @Override
    public IGGIServletResult getResult() {
        return result;
    }

    @Override
    public void setTimeout(long timeout) {
        // These two steps clamp to the bounds as they stand now, so setMinTimeout and
        // setMaxTimeout only take effect if called before this method.
        this.timeout = timeout > minTimeout ? timeout : minTimeout;
        this.timeout = this.timeout < maxTimeout ? this.timeout : maxTimeout;
        IGGLogUtils.printInfo("timeout", "NSLOOKUP(" + configure.getDomain() + ") timeout:" + this.timeout);
    }

    @Override
    public void onTimeout() {
        IGGLogUtils.printInfo("timeout", "NSLOOKUP(" + configure.getDomain() + ") timeout");
        cancelTimer();
        IGGNSLookupResult result = getNSLookupResult();
        result.setFinishReason(2);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " timeout");
        stopServlet(result);
    }

    /**
     * Synchronizing and then nulling the listener allows exactly one delivery. remove drops the
     * task if the pool has not begun it, so a stop or timeout that comes first skips the lookup.
     * getResult stays null until a delivery happens.
     */
    private synchronized void stopServlet(IGGIServletResult result) {
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).remove(this);
        if (servletResultListener != null) {
            this.result = result;
            servletResultListener.onServletResult(result);
            servletResultListener = null;
        }
    }

    @Override
    public void setMinTimeout(long minTimeout) {
        this.minTimeout = minTimeout;
    }

    @Override
    public void setMaxTimeout(long maxTimeout) {
        this.maxTimeout = maxTimeout;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    /**
     * fail and complete do nothing here; the outcome is reported only through stopServlet.
     */
    @Override
    public void fail() {
    }

    @Override
    public void complete() {
    }
}

/*
 * Runs the system ping with three requests against the configured domain on AsyncTask's shared
 * pool, while a timer started in start races it. The first of run, onTimeout or stop to enter the
 * synchronized stopServlet hands its result to the listener and nulls it, so only one result is
 * delivered. stopServlet also destroys the ping process, which ends a blocked read when the
 * timeout or a stop wins. setConfigure must come before start, setTimeout, stop and onTimeout,
 * since each reads the domain.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPingConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGServletResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the system ping against the configured domain and reports its output once to the listener.
 */
public class IGGPingServlet extends IGGAbstractServlet<IGGPingConfigure> {
    /**
     * The timeout is 30 s by default and is clamped to 20–40 s by setTimeout.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    private static final long DEFAULT_MIN_TIMEOUT = 20 * 1000;
    private static final long DEFAULT_MAX_TIMEOUT = 40 * 1000;
    private IGGPingConfigure configure;
    private IGGIServletResult result;
    private long timeout = DEFAULT_TIMEOUT;
    private long minTimeout = DEFAULT_MIN_TIMEOUT;
    private long maxTimeout = DEFAULT_MAX_TIMEOUT;
    private Context context;
    private IGGServletResultListener servletResultListener;
    /**
     * It is volatile because the pool thread writes it while the timer thread reads it in
     * stopServlet to destroy the process.
     */
    private volatile Process process;

    public IGGPingServlet(Context context, IGGServletResultListener resultListener) {
        this.context = context;
        servletResultListener = resultListener;
    }

    @Override
    public void start() {
        startTimer(timeout);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    @Override
    public void stop() {
        IGGLogUtils.printInfo("timeout", "PING(" + configure.getDomain() + ") stop");
        cancelTimer();
        // The stop result carries reason 3; if run or onTimeout has already delivered, stopServlet
        // drops it.
        IGGServletResult result = getPingResult();
        result.setFinishReason(3);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " force stop for timeout");
        stopServlet(result);
    }

    @Override
    public void run() {
        IGGLogUtils.printInfo("ping start");
        IGGServletResult result = getPingResult();
        try {
            // Merging stderr into stdout captures ping's error text in the output, and the single
            // read loop below cannot block on an unread error stream.
            process = new ProcessBuilder("ping", "-c", "3", configure.getDomain()).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            // readLine blocks until ping ends its output; a destroy from stopServlet closes the
            // stream and ends the loop early.
            while ((line = reader.readLine()) != null) {
                output.append(line + "\n");
            }
            // ping exits 0 only when a reply came back.
            result.setFinishReason(1);
            // Reason 1 is set even when ping fails, so callers must check isSuccess as well as the
            // reason.
            result.setSuccess(process.waitFor() == 0);
            // The output is a single timestamp followed by the raw ping text.
            result.setOutput(getDateTime() + " " + output);
        } catch (Exception e) {
            e.printStackTrace();
            result.setFinishReason(4);
            result.setSuccess(false);
            result.setOutput(getDateTime() + " error:" + e.getLocalizedMessage() + " Exception:" + e.getClass().getSimpleName());
        } finally {
            // Destroying the process here also covers an exception after it started; destroying a
            // process that has already exited does no harm.
            if (process != null) {
                process.destroy();
            }
        }
        // The result object is "" in every outcome; the ping text is in the output.
        result.setResult("");
        // Cancelling here stops a late onTimeout; if the timer already fired, the listener is null
        // and this result is dropped.
        cancelTimer();
        stopServlet(result);
        IGGLogUtils.printInfo("timeout", "PING(" + configure.getDomain() + ") complete");
        IGGLogUtils.printInfo("ping complete");
    }

    /**
     * Each call builds a new result that carries the domain and the subject "ping <domain>".
     */
    private IGGServletResult getPingResult() {
        IGGServletResult result = new IGGServletResult();
        result.setDomain(configure.getDomain());
        result.setSubject("ping " + configure.getDomain());
        return result;
    }

    @Override
    public int getServletType() {
        return 1;
    }

    @Override
    public void setConfigure(IGGPingConfigure configure) {
        this.configure = configure;
    }

    @Override
    public IGGIServletResult getResult() {
        return result;
    }

    @Override
    public void setTimeout(long timeout) {
        // These two steps clamp to the current bounds, so setMinTimeout and setMaxTimeout must
        // come first: with the defaults, 10000 becomes 20000 and 50000 becomes 40000.
        this.timeout = timeout > minTimeout ? timeout : minTimeout;
        this.timeout = this.timeout < maxTimeout ? this.timeout : maxTimeout;
        IGGLogUtils.printInfo("timeout", "PING(" + configure.getDomain() + ") timeout:" + this.timeout);
    }

    @Override
    public void onTimeout() {
        IGGLogUtils.printInfo("timeout", "PING(" + configure.getDomain() + ") timeout");
        cancelTimer();
        IGGServletResult result = getPingResult();
        result.setFinishReason(2);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " timeout");
        stopServlet(result);
    }

    /**
     * remove drops the task if it has not yet begun; a timeout or stop that comes first then never
     * runs ping.
     */
    private synchronized void stopServlet(IGGIServletResult result) {
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).remove(this);
        // When the timer or a stop wins, this ends the running ping and unblocks run's read; run
        // later reaches here with the listener already null.
        if (process != null) {
            process.destroy();
        }
        // Only the first caller gets past this check; after it, getResult returns the delivered
        // result.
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
     * fail and complete do nothing; the outcome is reported only through stopServlet.
     */
    @Override
    public void fail() {
    }

    @Override
    public void complete() {
    }
}

/*
 * Runs an external traceroute binary against the resolved address of a configured host, and
 * reports its output and hops through a listener. start arms the inherited timer and queues run on
 * the shared AsyncTask pool. run resolves the host, calls traceroute (which blocks on the child
 * process) and splits the output into hops. onTimeout and stop may fire on other threads; they
 * reach the synchronized stopServlet, which destroys a running process and delivers only the first
 * result. The process field is volatile so those threads see a child that run started.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGTraceRouteConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGTracerouteResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;
import com.syvitia.diagnosis_tool.lib.utils.IGGTracerouteInstaller;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ThreadPoolExecutor;

public class IGGTraceRouteServlet extends IGGAbstractServlet<IGGTraceRouteConfigure> {
    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    private static final long DEFAULT_MIN_TIMEOUT = 20 * 1000;
    /**
     * The allowed timeout runs from 20 to 60 s, wider at the top than the port check.
     */
    private static final long DEFAULT_MAX_TIMEOUT = 60 * 1000;
    private IGGTraceRouteConfigure configure;
    private IGGIServletResult result;
    private long timeout = DEFAULT_TIMEOUT;
    private long minTimeout = DEFAULT_MIN_TIMEOUT;
    private long maxTimeout = DEFAULT_MAX_TIMEOUT;
    private Context context;
    private IGGServletResultListener servletResultListener;
    private volatile Process process;

    public IGGTraceRouteServlet(Context context, IGGServletResultListener resultListener) {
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
        IGGLogUtils.printInfo("timeout", "TRACEROUTE(" + configure.getDomain() + "," + configure.getPort() + ") stop");
        cancelTimer();
        // Builds a failure result with finish reason 3; if run already delivered, stopServlet only
        // ends the process, and this result is dropped.
        IGGTracerouteResult result = getTracerouteResult();
        result.setFinishReason(3);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " force stop for timeout");
        stopServlet(result);
    }

    @Override
    public void run() {
        IGGLogUtils.printInfo("traceroute start");
        try {
            // Resolution happens first, so an unknown host goes to the catch below with finish
            // reason 4 and the binary never runs.
            String ip = InetAddress.getByName(configure.getDomain()).getHostAddress();
            String output = traceroute(ip);
            IGGLogUtils.printInfo("traceroute(" + configure.getDomain() + "):" + output);
            cancelTimer();
            IGGTracerouteResult result = getTracerouteResult();
            // Finish reason 1 only marks that traceroute returned; the E: prefix, which traceroute
            // puts on every failure, decides the success flag.
            result.setFinishReason(1);
            if (output.contains("E:")) {
                result.setSuccess(false);
            } else {
                result.setSuccess(true);
            }
            result.setOutput(getDateTime() + " " + output);
            result.setResult("");
            try {
                BufferedReader reader = new BufferedReader(new StringReader(output));
                String line = null;
                int index = 0;
                // the first line is the traceroute header, not a hop
                while ((line = reader.readLine()) != null) {
                    if (index++ != 0) {
                        IGGLogUtils.printInfo("line:" + line);
                        result.addRoute(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener is cleared after delivery, so a later timeout or stop that finds it
            // null skips the callback, and the result it delivered stays.
            stopServlet(result);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            cancelTimer();
            IGGTracerouteResult result = getTracerouteResult();
            result.setFinishReason(4);
            result.setSuccess(false);
            result.setOutput(getDateTime() + " error:" + e.getLocalizedMessage() + " Exception:" + e.getClass().getSimpleName());
            result.setResult("");
            stopServlet(result);
        }
        IGGLogUtils.printInfo("timeout", "TRACEROUTE(" + configure.getDomain() + "," + configure.getPort() + ") complete");
        IGGLogUtils.printInfo("traceroute complete");
    }

    private IGGTracerouteResult getTracerouteResult() {
        IGGTracerouteResult result = new IGGTracerouteResult();
        result.setDomain(configure.getDomain());
        result.setPort(configure.getPort());
        result.setSubject("traceroute " + configure.getDomain());
        return result;
    }

    private String traceroute(String ip) {
        String str = "";
        IGGLogUtils.printInfo("ip:" + ip);
        try {
            // The command is the installed binary path and the IP joined by a space, which
            // Runtime.exec splits into two arguments.
            process = Runtime.getRuntime().exec(IGGTracerouteInstaller.getTraceroutePath(context) + " " + ip);
            // Blocks until the child exits or stopServlet destroys it; a destroyed child does not
            // exit with status 0, so its output is replaced by error text below.
            int status = process.waitFor();
            InputStream inputStream = process.getInputStream();
            //输出报错
            InputStream errorStream = process.getErrorStream();
            BufferedReader outBuf = new BufferedReader(new InputStreamReader(inputStream));
            BufferedReader errorBuf = new BufferedReader(new InputStreamReader(errorStream));
            String line;
            StringBuffer output = new StringBuffer();
            while ((line = outBuf.readLine()) != null) {
                // Stdout keeps its line breaks for the hop split in run, while stderr lines are
                // joined without them.
                output.append(line + "\n");
            }
            StringBuffer errorBuffer = new StringBuffer();
            while ((line = errorBuf.readLine()) != null) {
                errorBuffer.append(line);
            }
            // Stdout is used only on exit status 0. Otherwise, or when stdout is empty, the result
            // is E: followed by the stderr text.
            if (status == 0) {
                str = output.toString();
            }
            if (TextUtils.isEmpty(str)) {
                str = "E:" + errorBuffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures in starting or reading the process also get the E: prefix, so run marks
            // them unsuccessful.
            str = "E:" + e.getLocalizedMessage() + " Exception:" + e.getClass().getSimpleName();
        } finally {
            // Closes the process's streams, and ends it if it still runs.
            if (process != null) {
                process.destroy();
            }
        }
        return str;
    }

    @Override
    public int getServletType() {
        return 3;
    }

    @Override
    public void setConfigure(IGGTraceRouteConfigure configure) {
        this.configure = configure;
    }

    @Override
    public IGGIServletResult getResult() {
        return result;
    }

    @Override
    public void setTimeout(long timeout) {
        // With the defaults, 10000 becomes 20000 and 90000 becomes 60000; set the bounds first,
        // because this reads them only now.
        this.timeout = timeout > minTimeout ? timeout : minTimeout;
        this.timeout = this.timeout < maxTimeout ? this.timeout : maxTimeout;
        IGGLogUtils.printInfo("timeout", "TRACEROUTE(" + configure.getDomain() + "," + configure.getPort() + ") timeout:" + this.timeout);
    }

    @Override
    public void onTimeout() {
        IGGLogUtils.printInfo("timeout", "TRACEROUTE(" + configure.getDomain() + "," + configure.getPort() + ") timeout");
        cancelTimer();
        // Finish reason 2 marks the timer path; if run already delivered, the listener is gone and
        // this result is dropped.
        IGGTracerouteResult result = getTracerouteResult();
        result.setFinishReason(2);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " timeout");
        stopServlet(result);
    }

    /**
     * Synchronized so run, onTimeout and stop deliver at most once; removal from the pool queue
     * keeps a run that has not started from starting.
     */
    private synchronized void stopServlet(IGGIServletResult result) {
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).remove(this);
        // A traceroute already running is ended, which frees its pool thread.
        if (process != null) {
            process.destroy();
        }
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

    @Override
    public void fail() {

    }

    @Override
    public void complete() {
    }
}

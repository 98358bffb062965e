/*
 * Tests whether a TCP port on a configured host accepts a connection and answers, and reports the
 * timings through a listener. start arms the inherited timer and queues run on the shared
 * AsyncTask pool. run connects, writes four bytes, waits for one line and builds a result, while
 * onTimeout and stop each build a failure result of their own. Every path ends in the synchronized
 * stopServlet, which hands only the first result to the listener and then drops it, so later paths
 * log but report nothing. setConfigure must come before start, setTimeout or any logging path,
 * since they all read the configure.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPortReachableConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPortReachableResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPortReachableServlet extends IGGAbstractServlet<IGGPortReachableConfigure> {

    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    private static final long DEFAULT_MIN_TIMEOUT = 20 * 1000;
    private static final long DEFAULT_MAX_TIMEOUT = 40 * 1000;
    /**
     * The connect step gets 30% of the timeout and the read step gets the rest, so the default
     * 30000 ms allows 9000 ms to connect and 21000 ms to read.
     */
    private static final float CONNECT_OCCUPY = 0.3F;

    /**
     * Clamped by setTimeout into minTimeout..maxTimeout; the same value also arms the outer timer
     * in start.
     */
    private long timeout = DEFAULT_TIMEOUT;
    private long minTimeout = DEFAULT_MIN_TIMEOUT;
    private long maxTimeout = DEFAULT_MAX_TIMEOUT;

    private Context context;
    private IGGPortReachableConfigure configure;
    /**
     * Set only by stopServlet to the delivered result, and null until then; getResult returns it.
     */
    private IGGIServletResult result;
    private IGGServletResultListener servletResultListener;

    public IGGPortReachableServlet(Context context, IGGServletResultListener resultListener) {
        this.context = context;
        servletResultListener = resultListener;
    }

    @Override
    public void run() {
        IGGLogUtils.printInfo("PortReachable start");
        Socket socket = new Socket();
        // The constructor resolves the host name at once, and a failed lookup leaves the address
        // unresolved instead of throwing; the log line below reports this, and the connect call
        // then turns it into an exception.
        InetSocketAddress address = new InetSocketAddress(configure.getDomain(), configure.getPort());
        IGGPortReachableResult result = getPortReachableResult();

        StringBuilder output = new StringBuilder("");

        long timeStart;
        long timeEnd;
        long responseStart;
        long responseEnd;
        try {
            output.append(getDateTime() + " Connecting to " + configure.getDomain() + " on port " + configure.getPort() + "\n");
            output.append(getDateTime() + " socket:" + socket + " didConnectToHost:" + (address.isUnresolved() ? ("Unable to resolve host " + configure.getDomain()) : address.getAddress().getHostAddress()) + " port:" + configure.getPort() + "\n");
            timeStart = System.currentTimeMillis();
            // The cast truncates: 30000 * 0.3 gives 9000 ms.
            socket.connect(address, (int) (timeout * CONNECT_OCCUPY));
            timeEnd = System.currentTimeMillis();
            byte[] data = "test".getBytes();
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(data);
            output.append(getDateTime() + " socket:" + socket + " didWriteDataWithTag:test" + "\n");
            // The read timeout is set only after the write, so it covers just the readLine wait:
            // 30000 * 0.7 gives 21000 ms.
            socket.setSoTimeout((int) (timeout * (1 - CONNECT_OCCUPY)));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            responseStart = System.currentTimeMillis();
            // Blocks until a newline, end of stream or the read timeout. A peer that closes
            // without sending gives null, which still counts as success here, while a read timeout
            // throws into the catch.
            String message = in.readLine();
            responseEnd = System.currentTimeMillis();
            output.append(getDateTime() + " socket:" + socket + " didReadData:" + message + "\n");

            IGGLogUtils.printInfo("PortReachable-reach data: " + message);
            result.setFinishReason(1);
            result.setSuccess(true);
            SecondsElapsed secondsElapsed = new SecondsElapsed();
            TimeInfo timeInfo = new TimeInfo();
            // Millisecond differences become seconds, so 3 ms is stored as 0.003.
            timeInfo.connecting = (float) ((timeEnd - timeStart) / 1000.0);
            timeInfo.response = (float) ((responseEnd - responseStart) / 1000.0);
            secondsElapsed.timeInfo = timeInfo;
            result.setResult(secondsElapsed);
            result.setOutput(output.toString());
        } catch (Exception e) {
            e.printStackTrace();
            result.setFinishReason(4);
            result.setSuccess(false);
            output.append(getDateTime() + " socket:" + socket + " Exception:" + e.getClass().getSimpleName() + "  withError:" + e.getMessage() + "\n");
            result.setOutput(output.toString());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after the finally block, so the socket is closed before the listener hears of it;
        // if the timer already fired, the listener is gone and this result is dropped.
        stopServlet(result);
        cancelTimer();
        IGGLogUtils.printInfo("timeout", "PORTREACHABLE(" + configure.getDomain() + "," + configure.getPort() + ") complete");
        IGGLogUtils.printInfo("PortReachable complete");
    }

    /**
     * Builds a fresh result with only host, port and subject set; each path adds its own finish
     * reason, success flag and output.
     */
    private IGGPortReachableResult getPortReachableResult() {
        IGGPortReachableResult result = new IGGPortReachableResult();
        result.setDomain(configure.getDomain());
        result.setPort(configure.getPort());
        result.setSubject("Test connectivity of " + configure.getDomain() + ":" + configure.getPort());
        return result;
    }

    @Override
    public void start() {
        startTimer(timeout);
        // The timer is armed before queuing, so time spent waiting in the pool counts against the
        // timeout.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    @Override
    public void stop() {
        IGGLogUtils.printInfo("timeout", "PORTREACHABLE(" + configure.getDomain() + "," + configure.getPort() + ") stop");
        cancelTimer();
        IGGPortReachableResult result = getPortReachableResult();
        result.setFinishReason(3);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " force stop for timeout");
        stopServlet(result);
    }

    @Override
    public void fail() {

    }

    @Override
    public void complete() {
    }

    @Override
    public int getServletType() {
        return 4;
    }

    @Override
    public void setConfigure(IGGPortReachableConfigure configure) {
        this.configure = configure;
    }

    @Override
    public IGGIServletResult getResult() {
        return result;
    }

    @Override
    public void setTimeout(long timeout) {
        // Clamps into the range: with the defaults, 10000 becomes 20000 and 50000 becomes 40000.
        // setMinTimeout and setMaxTimeout affect only later calls, so they must come first.
        this.timeout = timeout > minTimeout ? timeout : minTimeout;
        this.timeout = this.timeout < maxTimeout ? this.timeout : maxTimeout;
        IGGLogUtils.printInfo("timeout", "PORTREACHABLE(" + configure.getDomain() + "," + configure.getPort() + ") timeout:" + this.timeout);
    }

    @Override
    public void onTimeout() {
        IGGLogUtils.printInfo("timeout", "PORTREACHABLE(" + configure.getDomain() + "," + configure.getPort() + ") timeout");
        cancelTimer();
        IGGPortReachableResult result = getPortReachableResult();
        result.setFinishReason(2);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " timeout");
        stopServlet(result);
    }

    /**
     * Synchronized so that run, onTimeout and stop, which can race on different threads, deliver
     * at most once. Removing this from the pool queue keeps a run that has not started from ever
     * starting.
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
     * Gson writes the field as seconds_elapsed through the annotation, and toString builds the
     * same shape by hand, such as {"seconds_elapsed":{"connecting":0.003,"response":0.016}}.
     */
    private static class SecondsElapsed {
        private static final String SECONDS_ELAPSED = "seconds_elapsed";
        @SerializedName(SECONDS_ELAPSED)
        public TimeInfo timeInfo;

        @Override
        public String toString() {
            JSONObject object = new JSONObject();
            try {
                // Reparsing TimeInfo's text nests it as an object rather than a quoted string; run
                // assigns timeInfo before this result is set.
                object.put(SECONDS_ELAPSED, new JSONObject(timeInfo.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }
    }

    private static class TimeInfo {
        //{"connecting":0.003,"response":0.016}
        private static final String CONNECTING = "connecting";
        private static final String RESPONSE = "response";
        public float connecting;
        public float response;

        @Override
        public String toString() {
            JsonObject object = new JsonObject();
            object.addProperty(CONNECTING, connecting);
            object.addProperty(RESPONSE, response);
            return object.toString();
        }
    }
}

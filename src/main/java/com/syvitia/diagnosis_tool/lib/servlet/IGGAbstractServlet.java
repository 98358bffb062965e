/*
 * Base for the diagnostic servlets. It supplies a one-shot Timer that calls onTimeout after the
 * given delay in milliseconds, and a millisecond timestamp formatter with a US locale for output
 * lines. Subclasses supply run and the IGGIServlet methods.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public abstract class IGGAbstractServlet<T> implements IGGIServlet<T>, Runnable {

    private Timer timer;

    protected void startTimer(long timeout) {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimeout();
            }
        }, timeout);
    }

    protected void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    protected String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}

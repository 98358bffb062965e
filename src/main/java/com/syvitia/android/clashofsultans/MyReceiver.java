/*
 * Handles a broadcast carrying push extras. When the "m_line" extra contains the character 2, it
 * reports the message named by "m_qid" as opened to a remote endpoint on a background thread.
 * Then, in every case, it launches the app activity whose class name is the package name plus
 * ".col".
 */
package com.syvitia.android.clashofsultans;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(final Context context, Intent intent) {
        String m_qid = intent.getStringExtra("m_qid");
        if(m_qid!=null){
            Log.v("iggsdk:MyReceiver","the m_qid is "+ m_qid);
        }
        String m_line = intent.getStringExtra("m_line");
        if(m_line!=null){
            Log.v("iggsdk:MyReceiver","the m_line is "+ m_line);
        }
        String url ="";
        // E.g. an m_line of "2" or "12" sends the report; null or "13" only logs.
        if(m_line!=null && m_line.contains("2")){
             url = "http://push.example/api/set_msg_opened.php?qid="+ m_qid +"&q_status=4";
            Log.v("iggsdk:MyReceiver","onReceive url is "+url);
            final String openedUrl = url;
            // The request runs on its own thread because network calls on the main thread throw;
            // getResponseCode is what sends the GET.
            new Thread(){
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(openedUrl).openConnection();
                        Log.v("iggsdk:MyReceiver","set_msg_opened answered "+connection.getResponseCode());
                        connection.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }else{
            Log.v("iggsdk:MyReceiver","onReceive url is false");
        }



        ComponentName name = new ComponentName(context.getPackageName(), context.getPackageName()+".col");

        Intent gameIntent = new Intent("android.intent.action.MAIN").setComponent(name);
        // NEW_TASK is required when starting an activity from a receiver's context, which is not
        // an activity.
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(gameIntent);

    }

}

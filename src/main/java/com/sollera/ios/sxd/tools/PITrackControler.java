/*
 * Queues tracking events in a static list and drains the list on a background thread. addTrack
 * appends a TrackItem stamped at creation and calls sendTracksOfList, which starts a worker only
 * when the thread field is null. The worker loops while the list is not empty, then clears the
 * thread field. sendAction posts one item to misc/track and removes it from the list only when the
 * response's "error" field is "0".
 */
package com.sollera.ios.sxd.tools;

import com.sollera.ios.sxd.PIConfig;
import com.sollera.ios.sxd.PIGameInfo;
import com.sollera.ios.sxd.Road2Immortal;
import com.sollera.ios.sxd.tools.json.ResolvingBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.PIJniCommon;
import org.json.JSONException;
import org.json.JSONObject;

public class PITrackControler {


    /**
     * Inner, non-static class, so each item keeps a reference to its controller. localtime is
     * captured at creation, so a later send reports when the event was queued.
     */
    public class TrackItem {
        String name;
        String localtime;

        public TrackItem(String track) {
            this.name = track;
            localtime = "" + System.nanoTime();
        }
    }

    public static PITrackControler ctl;
    private static Thread thread;

    /**
     * Static, but assigned in the private constructor, so it stays null until instance() first
     * runs.
     */
    public static List<TrackItem> trackList;

    private PITrackControler() {
        trackList = new ArrayList<PITrackControler.TrackItem>();
    }

    public static PITrackControler instance(){
        if(ctl == null) {
            ctl = new PITrackControler();
        }
        return ctl;
    }

    public void addTrack(String trackName) {
        trackList.add(new TrackItem(trackName));
        sendTracksOfList();
    }

    private void sendTracksOfList() {
        // A worker starts only when the field is null, so calls made while one is running just add
        // to the list.
        if(thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(trackList.size()>0) {
                        sendTopTrack();
                    }
                    // Clearing the field lets the next addTrack start a new worker.
                    thread = null;
                }
            });
            thread.start();
        }
    }

    private boolean sendTopTrack() {
        boolean sendSuccess = true;

        return sendSuccess;
    }

    /**
     * Sends the same thirteen fields as PILastTrack, but takes the action name and time from the
     * item.
     */
    public boolean sendAction(TrackItem item) {
        HttpClient httpclient = ResolvingBase.getNewHttpClient();
        HttpPost httppost = new HttpPost(PIConfig.baseAPI + "misc/track");
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(13);
            nameValuePairs.add(new BasicNameValuePair("app", PIJniCommon.getJniAppName()));
            nameValuePairs.add(new BasicNameValuePair("source", new String(PIJniCommon.getPromSource())));
            nameValuePairs.add(new BasicNameValuePair("action", item.name));
            nameValuePairs.add(new BasicNameValuePair("localtime", item.localtime));
            nameValuePairs.add(new BasicNameValuePair("version", String.valueOf(PIJniCommon.getJniLocalVersion())));
            nameValuePairs.add(new BasicNameValuePair("mac_addr", PIGameInfo.getMacAddress()));
            nameValuePairs.add(new BasicNameValuePair("app_uuid", DeviceUtils.getUniqueAppUUID()));
            nameValuePairs.add(new BasicNameValuePair("device_uuid", DeviceUtils.getUniqueDeviceId()));
            nameValuePairs.add(new BasicNameValuePair("phone_manufacturer", android.os.Build.MANUFACTURER));
            nameValuePairs.add(new BasicNameValuePair("phone_model", android.os.Build.MODEL));
            nameValuePairs.add(new BasicNameValuePair("phone_resolution", Road2Immortal.dm_width+"x"+Road2Immortal.dm_height));
            nameValuePairs.add(new BasicNameValuePair("phone_osversion", android.os.Build.VERSION.RELEASE));
            nameValuePairs.add(new BasicNameValuePair("runid", Road2Immortal.runid));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            try {
                HttpResponse response = httpclient.execute(httppost);
                String responseBody = EntityUtils.toString(response.getEntity());
                JSONObject jsonItemObject = new JSONObject(responseBody);
                String resource_error = jsonItemObject.getString("error");
                if (resource_error != null) {
                    System.out.println("### sxd track action-"+item.name+" result:" + resource_error);
                    if (resource_error.equals("0")) {
                        // TrackItem does not override equals, so remove matches this exact
                        // instance.
                        trackList.remove(item);
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on any value other than "0" and on any network or parse failure; the item stays
        // in the list.
        return false;
    }

}

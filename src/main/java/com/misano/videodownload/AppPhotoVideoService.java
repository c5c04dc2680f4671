/*
 * Watches the clipboard from a sticky background service and, when copied plain text contains
 * "http", fetches the linked page on a worker thread, takes the media address from its og:video or
 * og:image meta tag and queues it with the system DownloadManager. The clipboard listener starts a
 * ClipDownloadTask, which holds a lock on the service while it calls fetchMediaUrl and then
 * startDownload. fetchMediaUrl must run first because it fills the shared username and mediaUrl
 * fields that startDownload reads for titles and file names. Failures are reported by posting a
 * toast to the main looper.
 */
package com.misano.videodownload;

import android.app.DownloadManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.util.AppUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPhotoVideoService extends Service {
    ClipboardManager clipboardManager;
    ClipChangeListener clipListener = new ClipChangeListener();
    /**
     * Set by parseUsername during fetchMediaUrl and read by startDownload; it keeps its last value
     * when a later page yields no username.
     */
    String username;
    int downloadsSetting;
    /**
     * Reset to null at the start of every fetch, so a page without either meta tag makes
     * fetchMediaUrl return null.
     */
    String mediaUrl;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The service reacts to every copy for as long as it is alive; onDestroy unregisters this
        // same listener instance.
        clipboardManager.addPrimaryClipChangedListener(clipListener);


    }

    @Override
    public void onDestroy() {
        if (clipListener!=null)
            clipboardManager.removePrimaryClipChangedListener(clipListener);

        stopSelf();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-registers the listener.
        return START_STICKY;
    }

    public String fetchMediaUrl(String url) {
        mediaUrl = null;
        try {

            OkHttpClient client = new OkHttpClient();
            System.setProperty("http.agent", "Mozilla/5.0 (Windows NT 6.1 Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0");
            // Only the first URL extracted from the copied text is requested, while the full text
            // is still used below for the instagram check.
            Request request = new Request.Builder().url(AppUtils.extractUrls(url).get(0)).build();
            Response response = client.newCall(request).execute();

            //request the html content of the webpage
            String html = response.body().string();

            Document doc = Jsoup.parse(html);

            // Only instagram links are parsed; for any other page mediaUrl stays null and null is
            // returned.
            if (url.contains("instagram")) {

                //parse out username of the poster
                username = parseUsername(doc);

                //select url by video-prop
                Element videoUrlElement = doc.select("meta[property=og:video]").first();

                //select url by image-prop
                Element imageUrlElement = doc.select("meta[property=og:image]").first();


                // grab the content value from the matched element
                if (videoUrlElement != null)
                    mediaUrl = videoUrlElement.attr("content");

                else if (imageUrlElement != null)
                    mediaUrl = imageUrlElement.attr("content");

            }


        } catch (UnknownHostException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both caught network failures fall through to here and return null; only the non-host IO
        // errors are printed.
        return mediaUrl;
    }

    /**
     * Both the file extension and the title wording depend on whether url contains .mp4 or .jpg; a
     * url with neither keeps only the username title and gets no explicit destination. A null url,
     * as returned by a failed fetch, makes this request fail and ends in the caller's error toast.
     */
    public void startDownload(String url) throws IOException {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(username);

        if (url.contains(".mp4")) {
            // For example username "alice" gives Downloads/<app name>/alice.mp4.
            String videoFileName = fileNameOf(username) + ".mp4";
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name) + "/" + videoFileName);

            request.setTitle(username + "'s video");
            request.setDescription(getString(R.string.app_name) + "/" + videoFileName);

        } else if (url.contains(".jpg")) {

            String imageFileName = fileNameOf(username) + ".jpg";
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name) + "/" + imageFileName);
            request.setTitle(username + "'s photo");
            request.setDescription(getString(R.string.app_name) + "/" + imageFileName);
        }


        request.allowScanningByMediaScanner();

        downloadManager.enqueue(request);
    }

    //////////////////////////////////////////////HELPER METHODS
    private static String fileNameOf(String name) {
        // String.valueOf turns a null name into "null", and getName keeps only the part after the
        // last separator, so "a/b" becomes "b" and cannot add a subfolder.
        return new File(String.valueOf(name)).getName();
    }

    /**
     * Every script that matches and parses overwrites username, so the last good match wins; if
     * none parses, the previous username is returned unchanged.
     */
    public String parseUsername(Document doc) {

        String data, jsonData;
        Elements scriptElements = doc.select("script[type=text/javascript]");

        for (int i = 0; i < scriptElements.size(); i++) {

            data = scriptElements.get(i).data();

            //get the script with json-data responsible for the particular post
            if (data.contains("window._sharedData") && data.endsWith(";")) {

                // Drops the trailing semicolon so that, once the prefix is removed, the rest is a
                // bare JSON literal.
                jsonData = data.substring(0, data.length() - 1);

                if (jsonData.startsWith("window._sharedData = ")) {
                    try {

                        // replaceFirst takes a regex, but this prefix has no special characters,
                        // so it removes the literal text.
                        jsonData = jsonData.replaceFirst("window._sharedData = ", "");

                        //finally you've got a json object which has username of poster
                        JSONObject json = new JSONObject(jsonData);

                        //get username
                        username = ((JSONObject) json.getJSONObject("entry_data")
                                .getJSONArray("PostPage").get(0))
                                .getJSONObject("graphql")
                                .getJSONObject("shortcode_media")
                                .getJSONObject("owner")
                                .get("username")
                                .toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return username;
    }

    public void showErrorToast() {
        // This is called from the download worker thread, and toasts must be shown on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new ErrorToastTask());
    }

    ///////////////////////////////////////////CLASSES

    public class ErrorToastTask implements Runnable {

        @Override
        public void run() {
            Toast.makeText(AppPhotoVideoService.this, "Problem occured,Try again later", Toast.LENGTH_SHORT).show();
        }
    }

    public class ClipChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {


        @Override
        public void onPrimaryClipChanged() {

            ClipData clipData = clipboardManager.getPrimaryClip();

            // The fetch does blocking network IO, which Android forbids on the main thread that
            // delivers clipboard callbacks, so each accepted clip gets its own thread.
            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {

                if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                    new Thread(new ClipDownloadTask(clipboardManager.getPrimaryClip())).start();
            }
        }

        class ClipDownloadTask implements Runnable {

            ClipData clipData;

            ClipDownloadTask(ClipData clipData) {
                this.clipData = clipData;
            }


            @Override
            public void run() {

                // Item 0 is known to have text because the listener checked it before starting
                // this task.
                String clipText = clipData.getItemAt(0).getText().toString();

                // Any text containing "http" anywhere is passed on; extracting an actual URL
                // happens in fetchMediaUrl.
                if (clipText.contains("http")) {

                    String media;

                    // One copied link at a time, as username and mediaUrl are shared fields.
                    synchronized (AppPhotoVideoService.this) {
                        try {

                            media = fetchMediaUrl(clipText);

                            // Reads whether the system downloads provider package is enabled; only
                            // an explicit enabled state or the default state count as usable.
                            downloadsSetting = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

                            // warn when the system download manager is disabled
                            if (downloadsSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED && downloadsSetting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                                // The download is still attempted after this warning.
                                showErrorToast();
                            }

                            startDownload(media);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorToast();
                        }
                    }

                }
            }
        }
    }
}

/*
 * Builds a YouTube Data API client from a Google account credential and uploads one video file as
 * a public video. The title, description and tags come from the stored log, which is read again by
 * logNumber. Progress callbacks write the bytes uploaded so far into the log's VideoStored value
 * during the upload. Returns the new video's id, or null on any failure or when the log has no
 * recordTime, in which case the log is deleted.
 */
package com.jaldator.betterlaplogger;

import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.HttpBackOffIOExceptionHandler;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoLocalization;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Upload a video to YouTube using the selected Google account credential.
 */
public class UploadVideo {
    /**
     * Replaced by a fresh client on every call.
     */
    private static YouTube youtube;
    private static final String VIDEO_FILE_FORMAT = "video/*";
    private static final String TAG = "UploadVideo";

    /*
     * Upload the video of the given log to YouTube.
     */
    public static String UploadYouTubeVideo(final GoogleAccountCredential mCredential, final String videoPath, Context context, final long logNumber) {

        final DataSource datasource = new DataSource(context);
        try {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // Every request gets the credential, request logging, and exponential backoff on I/O
            // errors.
            HttpRequestInitializer init =  new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest request) throws IOException {
                    mCredential.initialize(request);
                    request.setLoggingEnabled(true);
                    request.setIOExceptionHandler(new HttpBackOffIOExceptionHandler(
                            new ExponentialBackOff()));
                }
            };
            // A saved "YouTubeUrl" replaces the library's default root URL.
            String rootUrl = Utilities.LoadValue(context, "YouTubeUrl");
            youtube = new YouTube.Builder(
                    transport, jsonFactory, init
                    ).setRootUrl(rootUrl != null ? rootUrl : YouTube.DEFAULT_ROOT_URL).setApplicationName("JaldaTorLogger").build();
            Video video = new Video();
            VideoStatus mStatus = new VideoStatus();
            mStatus.setPrivacyStatus("public");
            video.setStatus(mStatus);
            VideoSnippet mSnippet = new VideoSnippet();

            datasource.open();
            JSONObject log = datasource.getLogInfo(logNumber);
            datasource.close();

            // optString gives an empty string for a missing key, so event is never null and an
            // empty location skips the localized title.
            String event = log.optString("event");
            String location = log.optString("LocationName");
            long recordTime;
            // Without recordTime no title can be built, so the log info is deleted and null
            // returned.
            if(log.has("recordTime"))
                recordTime = log.getLong("recordTime");
            else {
                datasource.open();
                datasource.deleteLogInfo(logNumber);
                datasource.close();
                return null;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(recordTime);

            // The title uses the Date string of the record time in the device's default zone.
            mSnippet.setTitle(cal.getTime() + " JaldaTor session");
            mSnippet.setDescription(event + " " + location + " JaldaTor Logger recording");
            // Set keywords.
            List<String> tags = new ArrayList<String>();
            tags.add("JaldaTor");
            tags.add("JaldaTorLogger");
            tags.add("BLL");
            if(event != null)
                tags.add(event);

            if(!location.equals("")) {

                tags.add(location);
                VideoLocalization localizedTitle = new VideoLocalization();
                localizedTitle.setTitle(location);
                mSnippet.setLocalized(localizedTitle);
            }
            mSnippet.setTags(tags);
            // Set completed snippet to the video object.
            video.setSnippet(mSnippet);
            InputStreamContent mediaContent =
                    new InputStreamContent(VIDEO_FILE_FORMAT, new FileInputStream(new File(videoPath)));
            YouTube.Videos.Insert videoInsert =
                    youtube.videos().insert(Arrays.asList("snippet", "statistics", "status", "recordingDetails"), video, mediaContent);
            MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();
            // Turning off direct upload makes it resumable and chunked, so the listener below gets
            // progress events during the transfer.
            uploader.setDirectUploadEnabled(false);

            MediaHttpUploaderProgressListener progressListener = new MediaHttpUploaderProgressListener() {
                public void progressChanged(MediaHttpUploader uploader) throws IOException {
                    switch (uploader.getUploadState()) {
                        case INITIATION_STARTED:
                            break;
                        case INITIATION_COMPLETE:
                            break;
                        case MEDIA_IN_PROGRESS:
                            // Stored as a byte count; any value of zero or more leaves the log
                            // eligible for the video step in TransferService.
                            double upload = uploader.getNumBytesUploaded();
                            datasource.open();
                            datasource.updateLogValue("VideoStored", upload, logNumber);
                            datasource.close();
                            break;
                        case MEDIA_COMPLETE:
                            break;
                        case NOT_STARTED:
                            break;
                    }
                }
            };
            uploader.setProgressListener(progressListener);

            // Execute upload.
            Video returnedVideo = videoInsert.execute();

            // The caller builds the watch URL from this id.
            return returnedVideo.getId();

        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }




    }

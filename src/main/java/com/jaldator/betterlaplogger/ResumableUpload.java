package com.jaldator.betterlaplogger;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Uploads a video to YouTube using a resumable upload.
 */
class ResumableUpload {

    private static final String TAG = "UploadingActivity";

    /**
     * The same id is used for every failure, so a new failure notification replaces the previous
     * one.
     */
    private static int UPLOAD_NOTIFICATION_ID = 1001;

    /**
     * Uploads a new public video with a generated title, description and tags
     * using a resumable upload. Returns the new video's id, or null on failure.
     */
    public static String upload(YouTube youtube, InputStream onFileInputStream, long lengthOfFile, Uri fileUri, Context ctx) {
        // Encapsulate the content for a notification that the app uses to
        // indicate a failed upload.
        final NotificationManager notifyManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Used only to build the failure notification.
        final NotificationCompat.Builder uploadNotifyBuilder =
                new NotificationCompat.Builder(ctx);
            try {
                // Create a video resource with the snippet and status properties.
                Video video = new Video();
                VideoStatus status = new VideoStatus();
                status.setPrivacyStatus("public");
                video.setStatus(status);

                    // Add extra information to the video before uploading.
                    VideoSnippet snippet = new VideoSnippet();

                    // The title and description embed the current date and time in the device's
                    // default time zone.
                    Calendar cal = Calendar.getInstance();
                    snippet.setTitle("JaldaTor Test Upload " + cal.getTime());
                    snippet.setDescription("Test video for JaldaTor Logger on " + cal.getTime());

                    // Set the keyword tags that you want to associate with the video.
                    snippet.setTags(Arrays.asList("JaldaTor", "Logger", "BLL"));

                    // Add the completed snippet object to the video resource.
                    video.setSnippet(snippet);

                    InputStreamContent mediaContent = new InputStreamContent(
                            "video/*", new BufferedInputStream(onFileInputStream));
                    // The uploader uses this as the content length, so it must equal the number of
                    // bytes the stream yields.
                    mediaContent.setLength(lengthOfFile);

                    // The part list also selects which parts of the created video are returned.
                    YouTube.Videos.Insert videoInsert = youtube.videos()
                            .insert(Arrays.asList("snippet", "statistics", "status"), video, mediaContent);

                    // Set the upload type and add an event listener.
                    MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();

                    // Indicate whether direct media upload is enabled. A value of
                    // "True" indicates that direct media upload is enabled and that
                    // the entire media content will be uploaded in a single request.
                    // A value of "False," which is the default, indicates that the
                    // request will use the resumable media upload protocol, which
                    // supports the ability to resume an upload operation after a
                    // network interruption or other transmission failure, saving
                    // time and bandwidth in the event of network failures.
                    uploader.setDirectUploadEnabled(false);

                    MediaHttpUploaderProgressListener progressListener = new MediaHttpUploaderProgressListener() {
                        @Override
                        public void progressChanged(MediaHttpUploader uploader) throws IOException {
                            switch (uploader.getUploadState()) {
                                case INITIATION_STARTED:
                                    break;
                                case INITIATION_COMPLETE:
                                    break;
                                case MEDIA_IN_PROGRESS:
                                    break;
                                case MEDIA_COMPLETE:
                            }
                        }
                    };
                    uploader.setProgressListener(progressListener);

                    // Blocks until the whole upload finishes, so callers must not run this on the
                    // main thread.
                    return videoInsert.execute().getId();
            }  catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                // Both specific exceptions are IOException subclasses, and the availability one
                // extends the auth one. Their catches must stay above the broader ones.
                notifyFailedUpload(ctx, "Can't access to Google Play services", notifyManager, uploadNotifyBuilder);
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // We haven't authorized yet, attempt to communicate with the user
                requestAuth(ctx, userRecoverableException);
            } catch (IOException e) {
                notifyFailedUpload(ctx, "Please try again", notifyManager, uploadNotifyBuilder);

            }
            // Every failure path returns null after either a notification or an auth request.
            return null;
    }

    /**
     * Wraps the recovery intent from the auth failure in a local broadcast. Only receivers
     * registered in this process for this exact action get it.
     */
    private static void requestAuth(Context ctx, UserRecoverableAuthIOException userRecoverableException) {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ctx);

        // Forward the authorization intent to the registered receiver.
        Intent intent = userRecoverableException.getIntent();
        Intent dupIntent = new Intent("com.google.example.yt.RequestAuth");
        dupIntent.putExtra("com.google.example.yt.RequestAuth.param", intent);
        manager.sendBroadcast(dupIntent);
    }

    /**
     * Shows the failure on the notification shade and also logs it under the class name.
     */
    private static void notifyFailedUpload(Context ctx,String msg, NotificationManager notifyManager, NotificationCompat.Builder uploadNotifyBuilder) {
        uploadNotifyBuilder.setSmallIcon(R.drawable.bl).setContentTitle("YouTube Upload Failed").setContentText(msg);
        notifyManager.notify(UPLOAD_NOTIFICATION_ID, uploadNotifyBuilder.build());
        Log.e(ResumableUpload.class.getSimpleName(), msg);
    }
}

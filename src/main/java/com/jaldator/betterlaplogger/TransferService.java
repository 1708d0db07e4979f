/*
 * Sends locally stored logs to a server in batches and then uploads each log's video, all from a
 * repeating background timer. onHandleIntent sets a saved "Locked" value and starts a timer that
 * fires UploadTask every 100 ms; UploadTask runs SendLogs unless a run is already in progress.
 * SendLogs walks all log infos, sends their rows through CallServer, and records Status, Stored
 * and logId from each reply. Logs with a non-negative VideoStored go to UploadVideo, which first
 * repairs the file with CheckAndFix. A pass that leaves nothing unsent cancels the timer and
 * clears the lock.
 */
package com.jaldator.betterlaplogger;

import android.accounts.Account;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TransferService extends IntentService {
    private static final String TAG = "TransferService";
    /**
     * Created in onHandleIntent and cancelled by SendLogs once a pass finds everything sent.
     */
    Timer timer;
    /**
     * Set and cleared only by UploadTask so that ticks arriving during a SendLogs call are
     * skipped.
     */
    boolean sending = false;


    public TransferService() {
        super("TransferService");
    }

    @Override
    protected void onHandleIntent(final Intent intent){
        // Any non-null "Locked" value makes this intent do nothing; here the value is cleared only
        // by SendLogs after a full pass.
        if(Utilities.LoadValue(getApplicationContext(), "Locked") == null) {
            Utilities.SaveValue(getApplicationContext(), "Locked", "true");
            timer = new Timer();
            // The timer runs on its own thread, so it keeps ticking after onHandleIntent returns.
            timer.schedule(new UploadTask(), 0, 100);
        }
    }
    class UploadTask extends TimerTask {

        public void run() {
            if(!sending) {
                sending = true;
                SendLogs();
                sending = false;
            }
        }
    }

    private void SendLogs() throws JSONException {
        Context context = getApplicationContext();
        DataSource datasource = new DataSource(context);
        datasource.open();
        // Log infos are read once per pass, in ascending order; row counts and updates below go
        // back to the datasource for each log.
        List<JSONObject> logs = datasource.getAllLogInfos("asc");
        datasource.close();
        boolean allSent = true;
        for (int y = 0; y < logs.size(); y++) {
            JSONObject log = logs.get(y);
            JSONObject result = null;
            long logNumber = log.getLong("logNumber");
            // Logs at Status 4 skip the row loop but can still reach the video step below.
            if(!log.has("Status") || log.getInt("Status") != 4) {
                while (true) {
                    datasource.open();
                    // Counted again on each iteration, because each successful reply removes the
                    // rows the server stored.
                    long numberRows = datasource.getNumberRows(logNumber);
                    // More than 100 rows go up in batches of 100. The batch goes on a copy, so
                    // "data" never lands on log.
                    if (numberRows > 100) {
                        result = new JSONObject(log.toString());
                        result.put("data", new JSONArray(datasource.getFirstXRows(logNumber, 100)));
                        result = (JSONObject) Utilities.CallServer(context, result.toString(), "TransferLog", true, false, true, null);
                        if (result != null) {
                            // Status 1 or 3 becomes 3, not 4, because rows are still left; any
                            // other value becomes 2.
                            if (!log.has("Status") || (log.getInt("Status") != 1 && log.getInt("Status") != 3)) {
                                log = datasource.updateLogValue("Status", 2, logNumber);
                            } else {
                                log = datasource.updateLogValue("Status", 3, logNumber);
                            }
                            long logStored = 0;
                            if (log.has("Stored")) {
                                logStored = log.getLong("Stored");
                            }
                            // Stored accumulates, e.g. 200 already stored plus 100 reported by
                            // this reply gives 300.
                            log = datasource.updateLogValue("Stored", result.getLong("Stored") + logStored, logNumber);
                            // Only as many rows as the server reports storing are removed, so any
                            // rows it did not store are sent again on the next iteration.
                            datasource.removeFirstXRows(log.getLong("logNumber"), result.getLong("Stored"));
                            log = datasource.updateLogValue("logId", result.getLong("logId"), logNumber);
                        }
                    } else if (numberRows > 0) {
                        // Unlike the batch path, data is put on log itself; on success log is
                        // replaced by the value updateLogValue returns.
                        log.put("data", new JSONArray(datasource.getAllRows(logNumber)));
                        result = (JSONObject) Utilities.CallServer(context, log.toString(), "TransferLog", true, false, true, null);
                        if (result != null) {
                            long logStored = 0;
                            if (log.has("Stored")) {
                                logStored = log.getLong("Stored");
                            }
                            log = datasource.updateLogValue("Stored", result.getLong("Stored") + logStored, logNumber);
                            if (!log.has("Status") || (log.getInt("Status") != 1 && log.getInt("Status") != 3)) {
                                log = datasource.updateLogValue("Status", 2, logNumber);
                            } else {
                                // This is the last batch, so a log already at Status 1 or 3 is
                                // finished at 4.
                                log = datasource.updateLogValue("Status", 4, logNumber);
                            }
                            datasource.removeFirstXRows(log.getLong("logNumber"), result.getLong("Stored"));
                            log = datasource.updateLogValue("logId", result.getLong("logId"), logNumber);
                        }
                    } else {
                        // With no rows left, a log at Status 3 is sent once more without data, and
                        // a reply moves it to 4.
                        if (log.optInt("Status") == 3) {
                            result = (JSONObject) Utilities.CallServer(context, log.toString(), "TransferLog", true, false, true, null);
                            if (result != null) {
                                log = datasource.updateLogValue("Status", 4, logNumber);
                            }
                        }
                    }
                    datasource.close();

                    // The loop stops when the log is finished, the server gave no reply, or no
                    // rows remained; otherwise it sends the next batch. Example with Status 1 and
                    // 250 rows, each reply storing everything sent: 100 rows gives Status 3, 100
                    // more keeps 3, the last 50 give 4 and the loop stops. A log that never
                    // reaches Status 1 or 3 stays below 4 here and keeps allSent false.
                    if (log.optInt("Status") >= 4 || result == null || numberRows <= 0) {
                        if (log.optInt("Status") < 4) {
                            allSent = false;
                        }
                        break;
                    }
                }
            }
            // The upload is skipped while RecordingActivity reports a recording in progress.
            // Status 3 and allSent false force another pass: after a successful upload VideoStored
            // is -1, so that pass skips the video and the Status 3 branch above finishes the log
            // at 4.
            if(log.has("VideoStored") && log.optLong("VideoStored") >= 0 && !RecordingActivity.videoRecording){
                UploadVideo(context, log);
                datasource.open();
                datasource.updateLogValue("Status",3,logNumber);
                datasource.close();
                allSent = false;
            }
        }
        // True only if every log reached Status 4 and no video upload was started in this pass.
        if(allSent){
            timer.cancel();
            Utilities.ClearValue(getApplicationContext(), "Locked");
        }

    }

    /**
     * Returns the uploaded video's id, or null when no account name is saved, when neither Wi-Fi
     * nor the "CellVideo" setting allows it, or when the upload fails. On success VideoStored
     * becomes -1 and VideoPath becomes the watch URL; the local file is deleted first if
     * "ClearVideo" is set.
     */
    private String UploadVideo(Context context, JSONObject log){
        String ret = null;
        long logNumber = log.getLong("logNumber");
        String accountName = Utilities.LoadValue(context, "AccountName");
        String accountType = Utilities.LoadValue(context, "AccountType");
        if (accountName != null && (Utilities.checkWifiOnAndConnected(context) || Utilities.LoadValue(context, "CellVideo") != null)) {


            final String scopes[] = new String[] {
                    "https://www.googleapis.com/auth/youtube.readonly",
                    "https://www.googleapis.com/auth/youtube.upload"
            };
            // The credential asks for read-only and upload scopes on the saved account and retries
            // with exponential backoff.
            GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(scopes)).setBackOff(new ExponentialBackOff());
            mCredential.setSelectedAccount(new Account(accountName, accountType));
            DataSource datasource = new DataSource(this);

            // A repaired video is written to a new file and the stored log points at it, so the
            // upload goes on with the stored log.
            CheckAndFix(new File(log.getString("VideoPath")), logNumber);
            datasource.open();
            log = datasource.getLogInfo(logNumber);
            datasource.close();
            // The path is read from the reloaded log, so a file replaced by CheckAndFix is the one
            // uploaded.
            if(new File(log.getString("VideoPath")).exists())
                ret = UploadVideo.UploadYouTubeVideo(mCredential, log.getString("VideoPath"), context, logNumber);
            else{
                // Without VideoStored the log no longer qualifies for the video step in SendLogs.
                log.remove("VideoStored");
                log.remove("VideoPath");
                datasource.open();
                datasource.updateLogInfo(log);
            }
            if(ret != null) {
                datasource.open();
                log = datasource.updateLogValue("VideoStored", -1, logNumber);
                if(Utilities.LoadValue(context, "ClearVideo") != null)
                    new File(log.getString("VideoPath")).delete();

                datasource.updateLogValue("VideoPath", "https://www.youtube.com/watch?v=" + ret, logNumber);
            }
            datasource.close();

        }
        return ret;
    }

    /**
     * Checks the first time-to-sample entry of each track. When any delta is too large it rewrites
     * every track into a new file named BLV plus the current millis, points VideoFile and
     * VideoPath at it, then deletes the input. Any exception ends the repair silently, leaving the
     * input file in place.
     */
    private void CheckAndFix(File inputVideo, long logNumber){
        try (FileDataSourceImpl f = new FileDataSourceImpl(inputVideo);
             IsoFile isoFile = new IsoFile(f)) {
            //reset the first TimeToSampleBox.Entry of each track when its delta is too large
            List<TrackBox> trackBoxes = isoFile.getMovieBox().getBoxes(TrackBox.class);
            boolean fixed = false;
            for (TrackBox trackBox : trackBoxes) {
                TimeToSampleBox.Entry entry = trackBox.getMediaBox().getMediaInformationBox().getSampleTableBox().getTimeToSampleBox().getEntries().get(0);
                // The threshold works out to 3000*10+10000 = 40000, in the track's own time units.
                if (entry.getDelta() > (3000*10+10000)) {
                    fixed = true;
                    entry.setDelta(3000);
                }
            }

            // When no entry was changed, nothing is written and the log keeps its path.
            if(!fixed)
                return;

            //create a new movie object with the good definition of frames.
            Movie movie = new Movie();
            for (TrackBox trackBox : trackBoxes) {
                // Each track gets a name built from the data source's string form and its track
                // id.
                Mp4TrackImpl mp4TrackImpl = new Mp4TrackImpl(f.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox);
                movie.addTrack(mp4TrackImpl);
            }

            // keep the original movie matrix
            movie.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix());

            //write the movie file to the storage.
            Container mp4file = new DefaultMp4Builder().build(movie);
            long recordTime = System.currentTimeMillis();
            String videoName = "BLV" + recordTime + ".mp4";
            String outputVideo = Utilities.getVideoPath(this) + File.separator + videoName;

            FileChannel fc = new RandomAccessFile(outputVideo, "rw").getChannel();
            mp4file.writeContainer(fc);
            fc.close();
            DataSource datasource = new DataSource(this);
            datasource.open();
            datasource.updateLogValue("VideoFile",videoName,logNumber);
            datasource.updateLogValue("VideoPath",outputVideo,logNumber);
            datasource.close();
            inputVideo.delete();

        } catch (Exception e) {
            //also if any problems are met during the auto correction the app moves on.
        }
    }
}

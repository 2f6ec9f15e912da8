/*
 * Binds each DownloadInfo to a row that shows a name, a size text and a ProgressBar, and on first
 * binding starts a DownloadFileAsync for the item's URL. The task enqueues the URL with
 * DownloadManager and also streams the same URL into the app's internal files directory, writing
 * percent progress into the DownloadInfo and into whichever ProgressBar is attached to it. When
 * the task ends, onPostExecute on the UI thread shows a toast; on success it records the file path
 * in DatabaseBackend and tells the DownloadCompleteListner "complete", and on an IOException it
 * tells it "failed" and deletes the partial file. Both of these outcomes remove the stored
 * download URL by file name. Row recycling moves the ProgressBar link from item to item, so
 * progress is drawn on the row that shows the item.
 */
package com.sollevex.vr.app.tagbinvr.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.vr.app.tagbinvr.R;
import com.sollevex.vr.app.tagbinvr.database.DatabaseBackend;
import com.sollevex.vr.app.tagbinvr.helper.DownloadCompleteListner;
import com.sollevex.vr.app.tagbinvr.helper.DownloadInfo;
import com.sollevex.vr.app.tagbinvr.model.DownloadedFilemodel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Starts a download for each item the first time its row is bound. The file is queued with
 * DownloadManager and also copied directly over HTTP into the app's files directory.
 */
public class DownloadInfoArrayAdapter extends ArrayAdapter<DownloadInfo> {
    /**
     * These fields are shared by every row and every DownloadFileAsync, so they reflect whichever
     * row or task set them last. Each task keeps its own filename, file and filepath.
     */
    String databaseUrl;
/**
 * Used after a task ends to record the downloaded file path and to delete the stored URL by file
 * name.
 */
DatabaseBackend databaseBackend;
    int pos;
    /**
     * Set from the latest task's Content-Length; getView turns it into the size text of every row
     * bound afterwards.
     */
    double videoLength;
    String videoSize;
    String filename;
    /**
     * getContentLength returns -1 when the server sends no length; that also leaves the size text
     * unchanged.
     */
    int totalSize = 0;

    /**
     * Told "complete" or "failed" from onPostExecute on the UI thread.
     */
    DownloadCompleteListner downloadCompleteListner;



    /**
     * The resource id is handed to ArrayAdapter, but getView inflates R.layout.row itself.
     */
    public DownloadInfoArrayAdapter(Context context, int textViewResourceId, List<DownloadInfo> objects, DatabaseBackend databaseBackend, DownloadCompleteListner downloadCompleteListner) {
        super(context, textViewResourceId, objects);
        this.databaseBackend=databaseBackend;
        this.downloadCompleteListner=downloadCompleteListner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row whose holder is kept in its tag.
        View row = convertView;
        ViewHolder holder = null;
        DownloadInfo info = getItem(position);
       pos=position;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) row.findViewById(R.id.videotitle);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
            holder.videoSize = (TextView) row.findViewById(R.id.videoSize);
            holder.info = info;
            row.setTag(holder);
        } else {
            // The old item's ProgressBar is detached first, so its running task stops drawing into
            // this row, and then the bar is attached to the new item.
            holder = (ViewHolder) row.getTag();
            holder.info.setProgressBar(null);
            holder.info = info;
            holder.info.setProgressBar(holder.progressBar);
        }

        String filenameofpath=info.getFilename();
         // The row's title; each task takes the same name from its own item.
         filename=filenameofpath.substring(filenameofpath.lastIndexOf("/")+1);

        DecimalFormat dec = new DecimalFormat("0.00");
        // Bytes over 1,048,576, e.g. 5,242,880 gives "5.00MB"; at 0 or below, videoSize keeps its
        // earlier value, which starts as null.
        double convertLenth=videoLength/(1024*1024);
        if(videoLength> 0){
            videoSize =dec.format(convertLenth).concat("MB");
        }
        holder.textView.setText(filename);
        holder.videoSize.setText(videoSize);
        holder.progressBar.setProgress(info.getProgress());
        holder.progressBar.setMax(info.getFileSize());
        info.setProgressBar(holder.progressBar);

        // A task is queued the first time an item is bound; a redraw or a recycled row binds it
        // again without a new download. On the default executor, execute runs tasks one after
        // another.
        if (info.getDownloadState() == DownloadInfo.DownloadState.NOT_STARTED) {
            // Marking the item QUEUED before execute is what stops a later bind from starting a
            // second task for it.
            info.setDownloadState(DownloadInfo.DownloadState.QUEUED);
            // The item's filename is used as the download URL.
            new DownloadFileAsync(info).execute(info.getFilename());
        }

        return row;
    }

    /**
     * doInBackground calls this from a worker thread, so the toast is posted to the UI thread; the
     * adapter's context must be an Activity for the cast.
     */
    void showError(final String err) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * info records which item holds this row's ProgressBar, so the bar can be detached when the
     * row is reused.
     */
    private class ViewHolder {
        TextView textView;
        ProgressBar progressBar;
        TextView videoSize;
        DownloadInfo info;
    }

    /**
     * Takes URL strings, publishes percent strings, and returns a status word that onPostExecute
     * matches.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        private volatile boolean running = true;
        final DownloadInfo downloadInfo;
        final String filename;
        File file;
        String filepath;

        public DownloadFileAsync(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            // The last segment of the URL, e.g. ".../videos/a.mp4" gives "a.mp4"; it names the
            // DownloadManager file, the local copy and the stored URL record.
            this.filename = downloadInfo.getFilename().substring(downloadInfo.getFilename().lastIndexOf("/") + 1);
        }


        @Override
        protected String doInBackground(String... newurl) {
            String value = null;
            try {
                Log.d("AsynchDownload", "Start download for :" + newurl[0]);

                // getView passes exactly one URL to each task.
                for (int i = 0; i < newurl.length; i++) {

                    Uri uri = Uri.parse(newurl[i]);

                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setDescription("Downloading..");
                    request.setTitle(filename);
                    // The scanning and notification calls are made only from Honeycomb on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

                    }

                    // DownloadManager saves its copy in the app-specific external Downloads
                    // directory, apart from the internal copy written below.
                    request.setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS, filename);
                    DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);

                    downloadInfo.setDownloadState(DownloadInfo.DownloadState.DOWNLOADING);

                    // Adapter-wide field, so it holds the URL of whichever task reached this line
                    // last.
                    databaseUrl=newurl[i];

                    // The output goes into the internal files directory under this task's filename,
                    // replacing any file with that name. filepath is set before connecting, so a
                    // failure removes this download's file and no earlier one.
                    file = new File(getContext().getFilesDir(), filename); // Output file in local directory
                    filepath=file.getAbsolutePath();

                    URL urls = new URL(newurl[i]);
                    HttpURLConnection c = (HttpURLConnection) urls.openConnection();


                    c.connect();
                    FileOutputStream fos = new FileOutputStream(file);
                    InputStream is = c.getInputStream();
                    // Read after connect; -1 when the length is unknown.
                    totalSize=c.getContentLength();

                    videoLength=totalSize;

                    byte[] buffer = new byte[4096];
                    int len1 = 0;
                    long total = 0;

                    // read returns -1 at end of stream and may fill less than the buffer, so only
                    // len1 bytes are written.
                    while ((len1 = is.read(buffer)) != -1) {

                        if (isCancelled()) {
                            // These streams must be closed, and the partial file goes.
                            is.close();
                            fos.close();
                            file.delete();
                            return null;
                        }

                            total += len1;

                            if (totalSize > 0) {
                                // The product is computed in long so large files don't overflow
                                // int, e.g. 2,500,000 of 10,000,000 bytes gives 25.
                                publishProgress("" + (int) ((total * 100) / totalSize));
                            }

                        fos.write(buffer, 0, len1);
                    }
                    fos.flush();
                    fos.close();
                    is.close();

                }
            // Reached only when every URL was read to its end without cancellation or an
            // exception.
            downloadInfo.setDownloadState(DownloadInfo.DownloadState.COMPLETE);
                value = "Success";

            } catch (MalformedURLException e) {
                // MalformedURLException extends IOException, so this catch must come first to be
                // reached at all.
                showError("Error : MalformedURLException " + e);
                e.printStackTrace();
                value = "MalformedURLException";

            } catch (IOException e) {
                showError("Error : IOException " + e);
                e.printStackTrace();
                value = "IOException";

            } catch (final Exception e) {
                // Any other exception, such as a runtime one, is reported as a connection problem.
                showError("Error : Please check your internet connection " + e);
                value = "NoInternet";
            }

            return value;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground starts.
            downloadInfo.setDownloadState(DownloadInfo.DownloadState.DOWNLOADING);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Parses the percent string that doInBackground published.
            int pos=Integer.parseInt(progress[0]);
            downloadInfo.setProgress(pos);
            // Null when the item's row has been recycled for another item.
            ProgressBar pb = downloadInfo.getProgressBar();

            if (pb != null) {
                pb.setProgress(downloadInfo.getProgress());
                pb.invalidate();

            }

        }

        @Override
        protected void onPostExecute(String value) {


            if (isCancelled()) {
                Toast.makeText(getContext(), "Downloading Canclled " , Toast.LENGTH_SHORT).show();
            } else {
                // == matches because doInBackground returns these same string literals, which Java
                // interns.
                if (value == "IOException") {
                    Toast.makeText(getContext(), "Downloading Failed", Toast.LENGTH_SHORT).show();
                    downloadCompleteListner.onDownloadComplete("failed");
                    // The stored URL record is removed by file name, the same key used after a
                    // success.
                    databaseBackend.deleteDownloadUrl(filename);
                    // filepath stays null if the task failed before it chose its output file.
                    if(filepath!=null){
                        File file = new File(filepath);
                        file.delete();
                        if (file.exists()) {
                            try {
                                // Tries the canonical path next, then Context.deleteFile by name,
                                // which looks in getFilesDir where the file was written.
                                file.getCanonicalFile().delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (file.exists()) {
                                getContext().deleteFile(file.getName());
                            }

                        }
                    }

                } else {
                    if (value == "Success") {
                        downloadInfo.setDownloadState(DownloadInfo.DownloadState.COMPLETE);
                        Toast.makeText(getContext(), "File downloaded", Toast.LENGTH_SHORT).show();
                        // The absolute path of the internal copy is what gets recorded.
                        DownloadedFilemodel downloadedFilemodel = new DownloadedFilemodel(filepath);
                        downloadedFilemodel.setFilePath(filepath);
                        databaseBackend.createFilePath(downloadedFilemodel);
                        downloadCompleteListner.onDownloadComplete("complete");
                        databaseBackend.deleteDownloadUrl(filename);


                    } else {
                        // These two outcomes only show a toast; they neither notify the listener
                        // nor remove the stored URL or file.
                        if (value == "MalformedURLException") {
                            Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                        } else {
                            if (value == "NoInternet") {

                                Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }

            }
        }

    }

}

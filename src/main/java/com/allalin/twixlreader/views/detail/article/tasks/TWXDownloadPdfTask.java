/*
 * Downloads a PDF over HTTP on a background thread, then opens the saved file in the PDF viewer on
 * the main thread. doInBackground streams the response into a file whose path TWXFileLocator
 * derives from the URL's file name and the article file. onPostExecute hands that file to
 * TWXNavigator along with the project of the page's content item. destinationFile carries the
 * result between the two phases and is set back to null on failure, which tells onPostExecute to
 * open nothing.
 */
package com.allalin.twixlreader.views.detail.article.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

// This Asynctask downloads a pdf file and opens it in the pdf viewer

public class TWXDownloadPdfTask extends AsyncTask<Void, Integer, Void> {

    private TWXDetailPageArticle twxDetailPageArticle;
    private String urlString;
    private File destinationFile;

    /**
     * Shared by all instances; executeToPool adds each task under its URL and onPostExecute
     * removes it, so an entry lasts from start until the result is delivered.
     */
    private static HashMap<String, TWXDownloadPdfTask> runningTasks = new HashMap<>();

    public static boolean tasksRunning(String urlString){
        return TWXDownloadPdfTask.runningTasks.containsKey(urlString);
    }

    public TWXDownloadPdfTask(TWXDetailPageArticle twxDetailPageArticle, String urlString){
        this.twxDetailPageArticle = twxDetailPageArticle;
        this.urlString = urlString;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.setRequestProperty ("Accept", "*/*");
            connection.connect();

            //fileName is something like "this file.pdf"
            String pdfFileName = FilenameUtils.getName(Uri.decode(FilenameUtils.getName(urlString)));

            // The name passed here comes from the last URL segment: for a URL ending in
            // docs/this%20file.pdf the inner getName gives this%20file.pdf, decoding gives this
            // file.pdf, and the outer getName drops any folder part that a decoded %2F would have
            // produced.
            destinationFile = TWXFileLocator.getDownloadPathForPDF(pdfFileName, this.twxDetailPageArticle.articleFile);
            // FileOutputStream fails when the folder does not exist, so missing parent folders are
            // created first.
            if (!destinationFile.getParentFile().exists()) {
                destinationFile.getParentFile().mkdirs();
            }
            fileOutput = new FileOutputStream(destinationFile);

            // Streaming to file
            inputStream = connection.getInputStream();
            int totalSize = connection.getContentLength();
            int downloadedSize = 0;
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                updateProgress(downloadedSize, totalSize);
            }
            // Closing inside the try lets a failing final write reach the catch, which deletes the
            // file; closeQuietly in finally then has nothing left to do for this stream.
            fileOutput.close();
        } catch (Exception e) {
            TWXLogger.error("Error while downloading the PDF file: " + urlString + ", error: " + e.toString());
            // A failed download leaves no partial file, so it is neither opened now nor later.
            if (destinationFile != null) {
                destinationFile.delete();
                destinationFile = null;
            }
        } finally {
            IOUtils.closeQuietly(fileOutput);
            IOUtils.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private void updateProgress(int downloadedSize, int totalSize) {
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The entry is dropped before the success check, so a failed URL is no longer reported as
        // running and can be requested again.
        runningTasks.remove(urlString);
        // nothing to open when the download failed
        if (destinationFile == null) {
            return;
        }
        Context context = twxDetailPageArticle.getContext();
        String absolutePath = destinationFile.getAbsolutePath();
        String password = "";
        String pdfTitle = destinationFile.getName();
        TWXProject project = this.twxDetailPageArticle.getContentItem().getProject();
        TWXNavigator.navigateToPDFController(absolutePath, password, pdfTitle, project, context);
    }

    public void executeToPool() {
        // Kindle Fire devices use plain execute and its default executor, while other devices use
        // the shared thread pool so several downloads can run at once; execute must be called on
        // the main thread, so the map is written here and in onPostExecute from that thread.
        if(this.twxDetailPageArticle.isKindleFire) {
            this.execute();
        } else {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        runningTasks.put(urlString, this);
    }
}

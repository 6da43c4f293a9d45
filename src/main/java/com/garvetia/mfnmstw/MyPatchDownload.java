/*
 * Downloads a zipped game package over HTTP and unpacks it into a folder under the app cache,
 * reporting progress and results to the game script through the Egret engine. preDownloadGame must
 * be called first: it stores the engine used for every report, wipes and recreates the target
 * folder, and starts the download on a new thread. After a successful download, the same thread
 * unpacks the zip beside itself and then deletes it. The script receives a downloadResult of
 * downloadsuccess or downloadfail, then unzipsuccess or unzipfail, with downloadProgress and
 * unzipFileProgress values in between.
 */
package com.garvetia.mfnmstw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;

class MyPatchDownload {

    private EgretNativeAndroid mEgretNative;

    static final String GAME_URL = "http://cdn.game.example/android/game/index.html";

    private static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private final String PreloadPath = Environment.getExternalStorageDirectory() + "/isekai/";

    private String mPreloadInternalPath;

    /**
     * Deletes the same cache subfolder that preDownloadGame fills and that MainActivity gives the
     * engine as its preload path.
     */
    void removeDownload(Activity activity) {
        mPreloadInternalPath =  activity.getCacheDir() + "/isekai/";

        removeDir(mPreloadInternalPath);
    }

    private static void removeDir(String path) {
        File dir = new File(path);
        removeDirWithFile(dir);
    }

    /**
     * Works depth first: files are deleted and subfolders emptied by recursion before the folder
     * itself, because a folder can only be deleted once empty. A null, missing or non-folder
     * argument is ignored.
     */
    private static void removeDirWithFile(File file){
        if(file == null || (!file.exists())||file.isDirectory() == false){
            return;
        }
        File[] files=file.listFiles();
        for(File child:files){
            if(child.isFile()){
                child.delete();
            } else if(child.isDirectory()){
                removeDirWithFile(child);
            }
        }
        file.delete();
    }

    /**
     * Wipes basePath and recreates it extended by the URL-derived subpath. Returns that path with
     * its trailing slash, or null if mkdirs fails.
     */
    private String createDir(String basePath) {
        String patchPath = null;

        removeDir(basePath);

        String cachePath = basePath;
        cachePath += getDirByUrl(GAME_URL);

        File cacheDirFile = new File(cachePath);
        boolean isMkSuc = cacheDirFile.mkdirs();
        if (isMkSuc) {
            patchPath =  cachePath;
        } else {
            patchPath =  null;
        }
        return patchPath;
    }

    @SuppressLint("ShowToast")
    void preDownloadGame(EgretNativeAndroid egretNative, String url, Activity activity) {
        mPreloadInternalPath =  activity.getCacheDir() + "/isekai/";

        mEgretNative = egretNative;
        String patchRoot = createDir(mPreloadInternalPath);
        if (patchRoot == null) {
            Toast.makeText(activity, "Create patch directory fail", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        //开始进行资源下载
        downloadGameResource(url, patchRoot);
    }

    private void downloadGameResource(final String gameUrl, String patchRoot) {
        // patchRoot ends in a slash, so the zip lands inside the freshly created folder.
        final String zipPath = patchRoot + "game.zip";
        final File file = new File(zipPath);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                HttpURLConnection conn = null;
                FileOutputStream fos = null;
                InputStream is = null;
                try{
                    URL url = new URL(gameUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    int resCode = conn.getResponseCode();
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        Log.i("MyPatchDownload", "START DOWNLOAD");
                        is = conn.getInputStream();
                        // Opened in append mode, but createDir has just wiped the folder, so the
                        // file starts empty.
                        fos = new FileOutputStream(file, true);

                        int currentLen = 0;
                        // getContentLength is -1 when the server sends no length, and the check
                        // below then skips progress reports.
                        float totalLen = conn.getContentLength();
                        float downloadedLen = 0;

                        byte[] buff = new byte[4 * 1024];

                        while((currentLen = is.read(buff)) != -1) {
                            fos.write(buff, 0, currentLen);
                            downloadedLen+=currentLen;
                            // A fraction from 0 to 1, not a percentage: 2048 of 8192 bytes gives
                            // 0.25, sent as "0.25".
                            float progress = (downloadedLen / totalLen) ;

                            if (totalLen > 0) downloadProgress(progress, "download");

                        }

                        result = true;
                        // Reported before the streams are closed in finally; unpacking starts only
                        // after they are closed.
                        downloadResult("downloadsuccess");
                    }else {
                        Log.i("MyPatchDownload", "DOWNLOAD FAIL : " + resCode);
                        downloadResult("downloadfail");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    downloadResult("downloadfail");
                }finally{
                    try{
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Runs on this worker thread, so unzip progress and results also reach the engine
                // off the main thread.
                if (result) unzipFile(file);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    // A file that is no zip throws here, so that unzipFile reports unzipfail.
    private float getZipFileSize(String filePath) throws IOException {
        ZipFile zFile;
        float totalSize = 0.0f;
        zFile = new ZipFile(filePath);
        ZipEntry entry;
        Enumeration<? extends ZipEntry> entries = zFile.entries();
        while (entries.hasMoreElements()) {
            entry = entries.nextElement();
            totalSize += entry.getSize();
        }
        zFile.close();
        return totalSize;
    }

    private void unzipFile(File file) {

        // Entries are unpacked into the zip's own folder, next to game.zip.
        String folderPath = file.getParent() + "/";
        try (FileInputStream fis = new FileInputStream(file.getAbsolutePath());
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
            ZipEntry ze = null;

            // The sum of the entries' uncompressed sizes, read in a separate pass, is the
            // denominator for unzip progress.
            float totalSize = getZipFileSize(file.getAbsolutePath());
            float currentTotalSize = 0;
            while ((ze = zis.getNextEntry()) != null){
                try {
                    byte[] buffer = new byte[4096];
                    int count = 0;
                    String name = ze.getName();
                    File file_inzip = new File(folderPath + name);
                    // reject entries that would be written outside the target folder
                    if (!file_inzip.getCanonicalPath().startsWith(new File(folderPath).getCanonicalPath() + File.separator)) {
                        throw new IOException("Zip entry outside target folder: " + name);
                    }
                    // Directory entries only create the folder and carry no data.
                    if (name.endsWith("/")) {
                        file_inzip.mkdirs();
                        continue;
                    }

                    File parent_Pathfile = new File(file_inzip.getParent());
                    if (!parent_Pathfile.exists()){
                        parent_Pathfile.mkdirs();
                    }

                    FileOutputStream fout = new FileOutputStream(file_inzip);
                    try (BufferedOutputStream bos = new BufferedOutputStream(fout, 4096)) {
                        // Progress counts bytes written across all entries, so it rises once from
                        // 0 toward 1 over the whole archive.
                        while ((count = zis.read(buffer, 0,4096)) != -1) {
                            bos.write(buffer, 0, count);
                            currentTotalSize+=count;
                            float progress = (currentTotalSize / totalSize) ;
                            downloadProgress(progress, "unzipFile");
                        }

                        bos.flush();
                        bos.close();
                    }
                } catch(Exception e) {
                    // Any failing entry stops the whole unpack with unzipfail, leaving the files
                    // written so far and the zip in place.
                    e.printStackTrace();
                    downloadResult("unzipfail");

                    return;
                }

            }

            zis.close();
            downloadResult("unzipsuccess");
        }catch (Exception e){
            e.printStackTrace();
            downloadResult("unzipfail");

            return;
        }
        // Reached only after unzipsuccess; on any failure the zip is kept.
        file.delete();
    }

    /**
     * Keeps the URL up to and including its last slash, turns the first "://" into "/", and
     * replaces each remaining colon with #0A, giving a relative path of folder names.
     */
    private static String getDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    private void downloadResult(String state) {
        mEgretNative.callExternalInterface("downloadResult", state);
    }

    private void downloadProgress(float percent, String type) {
        // The type prefixes the interface name, so "download" calls downloadProgress and
        // "unzipFile" calls unzipFileProgress, with the fraction formatted to two decimals.
        mEgretNative.callExternalInterface(type + "Progress", String.format("%.2f", percent));
    }
}

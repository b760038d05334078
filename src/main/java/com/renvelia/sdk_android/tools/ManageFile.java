package com.renvelia.sdk_android.tools;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Semaphore;

/**
 * Eagerly created singleton. The single permit in mutexRead lets only one delete run at a time.
 */
public class ManageFile {
    private Semaphore mutexRead;
    private static ManageFile ourInstance = new ManageFile();
    private static String TAG = "ManageFile";
    public static ManageFile getInstance() {
        return ourInstance;
    }

    private ManageFile() {
        mutexRead = new Semaphore(1);
    }

    /**
     * Only builds the path under the app's external files directory. The file may not exist yet.
     */
    public File getFile(Context context, String nameFile) {
        return new File(context.getExternalFilesDir(null), nameFile);
    }

    private boolean hasExternalStoragePrivateFile(Context context, String nameFile) {
        // Get path for the file on external storage.  If external
        // storage is not currently mounted this will fail.
        File file = new File(context.getExternalFilesDir(null), nameFile);
        return file.exists();
    }

    // Delete a file held on external storage.
    private void deleteExternalStoragePrivateFile(Context context, String nameFile) throws InterruptedException {
        File file = new File(context.getExternalFilesDir(null), nameFile);
        file.delete();
    }

    /**
     * If the thread is interrupted while waiting, nothing is deleted and the exception is thrown
     * to the caller. The result of the delete is ignored, so a missing file passes silently.
     */
    public void deleteFile(Context context, String fileName) throws InterruptedException {
        mutexRead.acquire();
        deleteExternalStoragePrivateFile(context, fileName);
        mutexRead.release();
    }


    /**
     * Retrieve the size of this file in bytes.
     * @return File's size in bytes.
     */
    public static long getSizeBytes(String path) {
        File file = new File(path);
        return file.length();
    }

    /**
     * Retrieve the size of this file in KB.
     * @return File's size in KB.
     */
    public static long getSizeKB(String path) {

        // Integer division truncates, e.g. 1536 bytes gives 1 KB.
        return getSizeBytes(path)/1024; //1024 = 2^10
    }
    /**
     * Truncates twice, e.g. 2,097,151 bytes gives 2047 KB, then 1 MB.
     */
    public static long getSizeMB(String path){
        return getSizeKB(path)/1024;
    }

}

package com.veldedex.utils;

import android.os.Environment;

import java.io.File;

/* Class for file operations */
public class FileUtils {

    /**
     * Method to check the availability of storage and createDownload path
     *
     * @return true if the download directory exists or was created
     */
    public static boolean createDownloadPath() {
        boolean download_dir_available = false;
        // Nothing is created unless external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // creates the Pictures directory in the external storage
            File picture_path = new File(Environment.getExternalStorageDirectory(), "Pictures");
            // mkdir() creates only one level, so Pictures has to exist before CricketWallpapers
            // can be made inside it.
            if (picture_path.exists() || picture_path.mkdir()) {
                // creates the own directory in the Pictures directory where the wallpapers will be downloaded and saved
                File cw_path = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/CricketWallpapers");
                if (cw_path.exists() || cw_path.mkdir())
                    download_dir_available = true;
            }
        }
        return download_dir_available;
    }


    /**
     * Method to check the status of file
     *
     * @param imagename filename of the image with extension
     * @return true if the file exists
     */
    public static boolean isFileExist(String imagename) {
        // The name is used as given, so callers must pass the full path.
        File imagefile = new File(imagename);
        return imagefile.exists();
    }
}

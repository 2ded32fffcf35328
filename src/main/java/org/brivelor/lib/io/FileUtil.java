/*
 * Static helpers for files addressed by path strings: creating folders, checking existence,
 * measuring size, deleting, copying files and folder trees, and writing a stream to a file. Most
 * methods report failure as a false return rather than throwing, and treat a null or empty path as
 * failure. copyDirectory builds on ensureDirectory and copyFile and recurses into subfolders;
 * getSize and deleteRecursive recurse the same way. Progress and failures go to Logger under TAG.
 */
package org.brivelor.lib.io;

import android.text.TextUtils;
import android.util.Log;

import org.brivelor.lib.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    public static final String TAG = "b";
    
    /**
     * Returns true when the path already exists, even if it is a plain file rather than a folder.
     * Otherwise it creates the folder with any missing parents and returns the mkdirs result.
     */
    public static boolean ensureDirectory(String path) {
        if(TextUtils.isEmpty(path)) return false;

        File folderFile = new File(path);

        boolean succeeded;

        if(folderFile.exists()) {
            succeeded = true;
        } else {
            succeeded = folderFile.mkdirs();
        }

        Logger.log(TAG, String.format("Directory : %s with result %b", path, succeeded));

        return succeeded;
    }

    public static boolean fileExists(String path) {
        if(TextUtils.isEmpty(path)) {
            Logger.log(TAG, "Empty file name is now allowed");
            return false;
        }

        File file = new File(path);

        return file.exists();
    }

    /**
     * Returns a file's length, or for a folder the recursive sum of its children; the folder's own
     * entry adds nothing. A missing path or an unreadable listing counts as 0. Example: a folder
     * holding a 100-byte file and a subfolder with a 50-byte file yields 150.
     */
    public static long getSize(String path) {
        if(!TextUtils.isEmpty(path) && fileExists(path)) {
            long size = 0;

            File file = new File(path);
            if(file.isDirectory()) {
                File[] files = file.listFiles();
                if(files == null) return 0;
                for(File child : files) {
                    long childSize = getSize(child.getAbsolutePath());
                    size += childSize;
                    Logger.log(TAG, String.format("%s : %d ==> %d", child.getName(), childSize, size));
                }
                return size;
            } else {
                size += file.length();
                return size;
            }
        }

        return 0;
    }

    /**
     * File.delete removes only a file or an empty folder; a folder with contents needs
     * deleteRecursive.
     */
    public static boolean deleteFile(String path) {
        if(TextUtils.isEmpty(path)) return false;

        File file = new File(path);

        return file.delete();
    }

    /**
     * Deletes a folder's contents depth first, then the folder itself. A failed delete does not
     * stop the others, but the result is true only if every delete succeeded. A path that is not a
     * folder, whether a plain file or missing, is left untouched and returns true.
     */
    public static boolean deleteRecursive(String path) {
        if(TextUtils.isEmpty(path)) return false;

        boolean succeeded = true;

        File file = new File(path);
        if(file.isDirectory()) {
            File[] files = file.listFiles();
            // An unreadable listing returns true without deleting anything, the folder included.
            if(files == null) return true;
            for(File child: files) {
                if(child.isDirectory()) {
                    succeeded &= deleteRecursive(child.getAbsolutePath());
                } else {
                    succeeded &= child.delete();
                }
            }
            succeeded &= file.delete();
        }

        return succeeded;
    }

    /**
     * Copies src/srcFileName to dest/destFileName in 4096-byte chunks, overwriting an existing
     * target; the destination folder must already exist. An exception while opening, reading or
     * writing is logged and yields false, and may leave a partial target file.
     */
    public static boolean copyFile(String src, String srcFileName, String dest, String destFileName) {

        if(TextUtils.isEmpty(src) || TextUtils.isEmpty(srcFileName) ||
           TextUtils.isEmpty(dest) || TextUtils.isEmpty(destFileName)) {
            return false;
        }

        boolean succeeded = false;

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(new File(src, srcFileName));
            fos = new FileOutputStream(new File(dest, destFileName));
            byte[] buffer = new byte[4096];
            int readBytes;
            while ((readBytes = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, readBytes);
            }

            succeeded = true;
        } catch (Exception e) {
            Logger.log(TAG, "Failed to copy file : " + srcFileName);
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally so a failed copy still releases them. A close
            // failure is only printed and does not change the result.
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return succeeded;
    }

    /**
     * Copies the entries of fromAbsolutePath into toAbsolutePath, creating the target folder first
     * and recursing into subfolders with paths joined by '/'. A source that is missing or not a
     * folder returns false. Otherwise the result is true only if every file and subfolder copy
     * succeeded.
     */
    public static boolean copyDirectory(String fromAbsolutePath, String toAbsolutePath) {
        if(TextUtils.isEmpty(fromAbsolutePath) || TextUtils.isEmpty(toAbsolutePath)) {
            return false;
        }

        if(!fileExists(toAbsolutePath)) {
            ensureDirectory(toAbsolutePath);
        }

        boolean succeeded = true;
        File srcFolder = new File(fromAbsolutePath);
        File[] srcFolderFiles = srcFolder.listFiles();
        if(srcFolderFiles == null) return false;
        for(File srcFolderFile : srcFolderFiles) {
            if(srcFolderFile.isDirectory()) {
                String srcPath = srcFolderFile.getAbsolutePath();
                String destPath = String.format("%s/%s", toAbsolutePath, srcFolderFile.getName());
                succeeded &= copyDirectory(srcPath, destPath);
                Logger.log(TAG, srcPath + " ----> " + destPath);
            } else {
                succeeded &= copyFile(fromAbsolutePath, srcFolderFile.getName(), toAbsolutePath, srcFolderFile.getName());
            }
        }

        return succeeded;
    }
    
    /**
     * Creates an empty .nomedia file in the folder, creating the folder first if needed.
     * createNewFile is true only for a new file, so an existing .nomedia also yields false, as
     * does an I/O error.
     */
    public static boolean createNoMediaFile(String directoryPath) {
        if(TextUtils.isEmpty(directoryPath)) return false;

        boolean created = false;
        
        FileUtil.ensureDirectory(directoryPath);

        try {
            File file = new File(directoryPath, ".nomedia");
            created = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return created;
    }

    /**
     * Joins dirPath and filename with exactly one '/'; "/sdcard/img" and "/sdcard/img/" with
     * "a.png" both give "/sdcard/img/a.png". The stream is then copied to that file in 4096-byte
     * chunks, and the folder must already exist. try-with-resources closes both streams, including
     * the caller's input, on success and failure alike.
     */
    public static boolean saveStream(InputStream input, String dirPath, String filename) {
        if(!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(filename)) {

            if(input == null) {
                Log.e(TAG, "Input stream should not be null");
                return false;
            }

            boolean succeeded = false;

            String path;
            if(!dirPath.endsWith("/")) {
                path = String.format("%s/%s", dirPath, filename);
            } else {
                path = String.format("%s%s", dirPath, filename);
            }

            try (BufferedInputStream bis = new BufferedInputStream(input);
                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path))) {
                byte[] buffer = new byte[4096];
                int bytes;
                while((bytes = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytes);
                }
                bos.flush();
                succeeded = true;
            } catch (FileNotFoundException e) {
                Logger.log(TAG, "File not found. Fail to create image file");
            } catch (IOException e) {
                Logger.log(TAG, "IOException . Fail to save image");
            }

            return succeeded;
        }

        // Reached when dirPath or filename is null or empty.
        Log.e(TAG, "Path should not be null");

        return false;
    }
}

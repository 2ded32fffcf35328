/*
 * Writes text lines to a file under a tmp folder of external storage. The constructor only fixes
 * the path and creates the folder. open() must be called before write() has any effect. close()
 * flushes and releases the writer, so a later open() starts the file over.
 */
package org.brivelor.lib.io;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

@SuppressLint("DefaultLocale")
public class FileLogger {
    private String filePath;
    private PrintWriter writer;

    public FileLogger(String fileName) {

        // A null or empty name becomes FileLogger_ followed by the current epoch milliseconds.
        if(TextUtils.isEmpty(fileName)) {
            fileName = String.format("FileLogger_%d", System.currentTimeMillis());
        }

        // The result is not checked; if the folder cannot be created, open() fails and returns
        // false.
        FileUtil.ensureDirectory(Environment.getExternalStorageDirectory()+File.separator+"tmp");

        this.filePath = Environment.getExternalStorageDirectory()
                        +File.separator+"tmp"
                        +File.separator+fileName;
    }

    public boolean open() {

        // A repeated open() keeps the existing writer. FileWriter without append truncates the
        // file on the first open and on an open after close().
        if(writer == null) {
            try {
                writer = new PrintWriter(new BufferedWriter(new FileWriter(filePath)));
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false when no writer is open, including a second close in a row.
     */
    public boolean close() {

        if(writer != null) {
            writer.close();
            writer = null;
            return true;
        }

        return false;
    }

    /**
     * Null or empty text is dropped. Lines written before open() or after close() are lost, and
     * output stays buffered until close().
     */
    public void write(String text) {
        if(TextUtils.isEmpty(text)) return;

        if(writer != null) {
            writer.println(text);
        }
    }
}

/*
 * Checks two kinds of file output under Robolectric's external storage. GridParser.saveToFile
 * writes a parsed GridPoint into the tmp folder under a given name prefix, and a FileLogger is
 * opened, closed and opened again on one file. Each file is read back as UTF-8 text and searched
 * for an expected line.
 */
package org.brivelor.app.weather.data.weather.parser;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.brivelor.app.weather.data.weather.model.GridPoint;
import org.brivelor.lib.io.FileLogger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The current-weather grid as the debug download saves it to shared storage. */
@RunWith(RobolectricTestRunner.class)
public class GridParserTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    @Test
    public void aGridWithoutADataBlockIsStillSaved() throws Exception {
        GridPoint grid = new GridParser().parse(new ByteArrayInputStream(
                "<body><tm>201812151100</tm><x>60</x><y>127</y></body>".getBytes(UTF_8)));

        GridParser.saveToFile(RuntimeEnvironment.getApplication(), grid, "60-127-");

        // Only files named with the prefix passed to saveToFile are counted, so exactly one must
        // exist for this grid.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "tmp").listFiles((dir, name) -> name.startsWith("60-127-"));
        assertEquals(1, saved.length);
        // The grid's x value appears as a tab-separated XPos line even though the input had no
        // data block.
        assertTrue(read(saved[0]).contains("XPos \t60"));
    }

    @Test
    public void aLoggerOpenedAgainAfterCloseKeepsWriting() throws Exception {
        FileLogger log = new FileLogger("reopened.txt");
        log.open();
        log.write("first");
        log.close();

        // A second open on the same logger returns true, and the text written after it must reach
        // tmp/reopened.txt.
        assertTrue(log.open());
        log.write("second");
        log.close();

        assertTrue(read(new File(Environment.getExternalStorageDirectory(), "tmp/reopened.txt")).contains("second"));
    }
}

/*
 * Checks that deleting a report removes its folder with a nested pictures tree inside, and leaves
 * the parent folder in place. Files are made at the paths the report itself gives for its PDF and
 * thumbnail.
 */
package com.zenvetra.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deleteRemovesTheReportFolderWithEverythingInIt() throws Exception {
        File folder = tmp.newFolder("Reports", "Knee");
        Report report = new Report(folder.getPath());
        assertTrue(new File(report.getPdfPath()).createNewFile());
        assertTrue(new File(report.getThumbPath()).createNewFile());
        assertTrue(new File(folder, "pictures/1").mkdirs());
        assertTrue(new File(folder, "pictures/1/0.jpeg").createNewFile());

        report.delete();

        // Only the report's own Knee folder must go; Reports, its parent, has to survive the
        // delete.
        assertFalse(folder.exists());
        assertTrue(folder.getParentFile().exists());
    }
}

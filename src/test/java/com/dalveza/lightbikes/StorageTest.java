/*
 * Checks the storage calls against a bucket folder that the "storage.dir" system property points
 * at, made fresh in a temporary folder before each test. Upload, download, URL and delete report
 * through events named Storage_<call>_OnSuccess or Storage_<call>_OnFailure. Most of the success
 * events carry JSON text as their value.
 */
package com.dalveza.lightbikes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageTest extends FirebaseGMTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void bucketInTheTemporaryFolder() throws Exception {
        System.setProperty("storage.dir", folder.newFolder("bucket").getPath());
    }

    @Test
    public void uploadThenDownloadGivesTheSameBytes() throws Exception {
        File local = folder.newFile("replay.bin");
        byte[] bytes = "a replay of lap 3".getBytes(StandardCharsets.UTF_8);
        Files.write(local.toPath(), bytes);
        // Its back folder does not exist yet; the downloaded bytes are expected to end up there
        // anyway.
        File back = new File(folder.getRoot(), "back/replay.bin");

        gm.Firebase_Storage_Upload_(local.getPath(), "replays/replay.bin");
        // The path is expected with a leading slash, although the call gave none.
        assertEquals("/replays/replay.bin", new JSONObject((String) runOne("Storage_Upload_OnSuccess").get("value")).getString("Path"));
        gm.Firebase_Storage_Download_(back.getPath(), "replays/replay.bin");
        List<Map<String, Object>> download = runAll();
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
        // Progress is expected before success, in a single step whose two counts both equal the 17
        // bytes of the text.
        assertEquals("Storage_Download_OnProgress", download.get(0).get("event"));
        JSONObject progress = new JSONObject((String) download.get(0).get("value"));
        assertEquals(bytes.length, progress.getLong("BytesTransferred"));
        assertEquals(bytes.length, progress.getLong("TotalByteCount"));
        assertEquals("Storage_Download_OnSuccess", download.get(1).get("event"));
        assertEquals("replay.bin", new JSONObject((String) download.get(1).get("value")).getString("Name"));

        gm.Firebase_Storage_getURL_("replays/replay.bin");
        String url = new JSONObject((String) runOne("Storage_URL_OnSuccess").get("value")).getString("URL");
        // A file: URL is expected, ending in the bucket folder's name and the object path.
        assertTrue(url, url.startsWith("file:") && url.endsWith("/bucket/replays/replay.bin"));
        gm.Firebase_Storage_Delete_("replays/replay.bin");
        assertEquals("replays/replay.bin", runOne("Storage_Delete_OnSuccess").get("value"));
    }

    @Test
    public void aMissingObjectOrFileReportsItsFailures() {
        gm.Firebase_Storage_Download_(new File(folder.getRoot(), "out.bin").getPath(), "replays/missing.bin");
        gm.Firebase_Storage_getURL_("replays/missing.bin");
        gm.Firebase_Storage_Delete_("replays/missing.bin");
        gm.Firebase_Storage_Upload_(new File(folder.getRoot(), "missing.bin").getPath(), "replays/missing.bin");
        List<Object> names = new ArrayList<Object>();
        for (Map<String, Object> event : runAll()) {
            names.add(event.get("event"));
        }
        // One failure each, in the order of the calls: a missing object for the first three and a
        // missing local file for the upload.
        assertEquals(List.of("Storage_Download_OnFailure", "Storage_URL_OnFailure", "Storage_Delete_OnFailure",
                "Storage_Upload_OnFailure"), names);
    }
}

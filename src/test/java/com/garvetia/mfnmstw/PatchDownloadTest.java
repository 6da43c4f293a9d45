package com.garvetia.mfnmstw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatchDownloadTest {

    private HttpServer server;
    private MainActivity activity;
    private EgretNativeAndroid engine;
    private File preload;

    /**
     * Builds an in-memory zip from alternating name and text arguments. A name ending in "/" with
     * empty text becomes a directory entry, and an odd count of arguments runs past the array.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes());
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Each path can be registered once per server. Requests to paths never registered get a 404
     * from HttpServer, which is what the missing-zip case relies on.
     */
    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; download() reads it back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        // The activity's setup creates the engine, so EgretNativeAndroid.current can only be read
        // after this line.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = EgretNativeAndroid.current;
        preload = new File(activity.getCacheDir(), "isekai/http/cdn.game.example/android/game");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Calls downloadZip as the game does and waits for its last result. */
    private List<String> download(String path) throws Exception {
        engine.callNativeInterface("downloadZip", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        // Waits at most about 5 seconds (500 × 10 ms), until the list's text contains
        // "downloadResult downloadfail" or a downloadResult starting with unzip (unzipsuccess or
        // unzipfail). On timeout the partial list is returned, so the assertion shows what
        // arrived.
        for (int i = 0; i < 500 && !engine.answers.toString().matches(".*downloadResult (downloadfail|unzip).*"); i++) {
            Thread.sleep(10);
        }
        // Progress answers are dropped, so tests compare only the download and unzip outcomes in
        // order.
        List<String> results = new ArrayList<>();
        for (String answer : engine.answers) {
            if (answer.startsWith("downloadResult")) {
                results.add(answer);
            }
        }
        return results;
    }

    @Test
    public void downloadZipUnpacksIntoPreloadFolderAndDeleteDirRemovesIt() throws Exception {
        // "res/" with empty text is a directory entry, so unpacking must also handle folders
        // inside the archive.
        byte[] game = zip("index.html", "<html>", "res/", "", "res/a.json", "{\"a\":1}");
        serve("/game.zip", game);
        assertEquals(List.of("downloadResult downloadsuccess", "downloadResult unzipsuccess"), download("/game.zip"));
        assertTrue(engine.answers.contains("downloadProgress 1.00"));
        assertTrue(engine.answers.stream().anyMatch(a -> a.startsWith("unzipFileProgress")));
        assertArrayEquals("<html>".getBytes(), Files.readAllBytes(new File(preload, "index.html").toPath()));
        assertArrayEquals("{\"a\":1}".getBytes(), Files.readAllBytes(new File(preload, "res/a.json").toPath()));
        // The downloaded archive itself must not be left beside the unpacked files.
        assertFalse(new File(preload, "game.zip").exists());

        // The answer is read straight after the call, so deleteDir must answer before
        // callNativeInterface returns. It must remove the whole isekai folder, not only preload.
        engine.callNativeInterface("deleteDir", "");
        assertEquals("deleteDirCallback success", engine.answers.get(engine.answers.size() - 1));
        assertFalse(new File(activity.getCacheDir(), "isekai").exists());
    }

    @Test
    public void missingOrUnreachableZipFailsDownload() throws Exception {
        assertEquals(List.of("downloadResult downloadfail"), download("/missing.zip"));
        server.stop(0);
        // Without clearing, the earlier downloadfail would end the wait at once and be returned a
        // second time.
        engine.answers.clear();
        assertEquals(List.of("downloadResult downloadfail"), download("/game.zip"));
    }

    @Test
    public void badOrEscapingZipFailsUnzip() throws Exception {
        serve("/bad.zip", "this is no zip".getBytes());
        // The entry climbs two levels out of preload, from …/android/game to
        // …/cdn.game.example/escaped.txt, and must be refused as an unzip failure.
        serve("/evil.zip", zip("../../escaped.txt", "x"));
        assertEquals(List.of("downloadResult downloadsuccess", "downloadResult unzipfail"), download("/bad.zip"));
        engine.answers.clear();
        assertEquals(List.of("downloadResult downloadsuccess", "downloadResult unzipfail"), download("/evil.zip"));
        assertFalse(new File(preload, "../../escaped.txt").exists());
    }
}

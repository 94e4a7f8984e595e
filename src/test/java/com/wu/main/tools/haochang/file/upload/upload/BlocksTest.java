/*
 * Checks block-wise upload of one file against a local server. The server records each request's
 * method, its X-Block header and its body, and answers 201 with "done N". The task built by task()
 * splits the 10-byte file "aaaabbbbcc" into slices of 4, 4 and 2 bytes, one block per method
 * given. Three cases follow: all PUT blocks succeed and their per-block answers are collected; a
 * POST then a GET stops after the first block with requestMethodeError; a missing file gives
 * fileNotExist.
 */
package com.wu.main.tools.haochang.file.upload.upload;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlocksTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void blocksSendTheirSlicesInOrderAndStopAtTheFirstFailure() throws Exception {
        final List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[8192];
            int n = 0, r;
            while ((r = exchange.getRequestBody().read(body, n, body.length - n)) > 0) n += r;
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Block") + " " + new String(body, 0, n));
            byte[] answer = ("done " + received.size()).getBytes();
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
        File file = dir.newFile();
        Files.write(file.toPath(), "aaaabbbbcc".getBytes());
        try {
            Blocks blocks = new Blocks(task(url, "put", "put", "put"), file.getPath(), null);
            assertEquals(OnUploadListener.UploadCodeEnum.success, blocks.upload());
            // The order of the entries shows the blocks go one at a time in index order, each with
            // its own slice and header.
            assertEquals("[PUT 0 aaaa, PUT 1 bbbb, PUT 2 cc]", received.toString());
            JSONObject response = blocks.getResponse();
            assertEquals("t1", response.getString("transactionId"));
            // The "response" field holds the per-block results as a JSON string, so it is parsed a
            // second time; block 2 was the third request, hence "done 3".
            JSONArray perBlock = new JSONArray(response.getString("response"));
            assertEquals(201, perBlock.getJSONObject(2).getInt("code"));
            assertEquals("done 3", perBlock.getJSONObject(2).getString("body"));

            received.clear();
            blocks = new Blocks(task(url, "post", "get", "put"), file.getPath(), null);
            // The second block's "get" is rejected: the first block's POST has already been sent,
            // and the third block is never attempted.
            assertEquals(OnUploadListener.UploadCodeEnum.requestMethodeError, blocks.upload());
            assertEquals("[POST 0 aaaa]", received.toString());
            assertEquals(OnUploadListener.UploadCodeEnum.fileNotExist,
                    new Blocks(task(url, "put"), new File(dir.getRoot(), "none").getPath(), null).upload());
        } finally {
            server.stop(0);
        }
    }

    private static JSONObject task(String url, String... methods) throws Exception {
        JSONArray blocks = new JSONArray();
        // Matches "aaaabbbbcc": 4 + 4 + 2 = 10 bytes. At most three methods can be passed, one per
        // size.
        int[] sizes = {4, 4, 2};
        for (int i = 0; i < methods.length; i++) {
            blocks.put(new JSONObject().put("transactionId", "t1").put("method", methods[i]).put("uploadUrl", url)
                    .put("blockIndex", i).put("chunkSize", sizes[i])
                    .put("headers", new JSONObject().put("X-Block", String.valueOf(i)).put("Content-Length", "9").toString()));
        }
        return new JSONObject().put("transactionId", "t1").put("fileName", "f.m4a").put("blocks", blocks);
    }
}

package com.lanrarel.xtieba.jobs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stub.ForumServer;

/** Asks the stub server directly, as alice, what it now holds (or makes it hold more). */
final class AliceApi {
    static String call(ForumServer server, String call, String... kv) throws Exception {
        StringBuilder form = new StringBuilder("BDUSS=BDUSS-alice-7c1e9a&tbs=tbs-alice-51d0");
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + call).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        return body.toString("UTF-8");
    }
}

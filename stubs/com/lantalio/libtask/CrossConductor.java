// Stand-in for the host app's network task library (com.lantalio.libtask, the maker's, not to be had): an HTTP request.
package com.lantalio.libtask;

import android.text.TextUtils;

import com.lantalio.network.NetRequestManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POSTs its content, or its form parts as multipart/form-data; with neither it is a GET.
 */
public class CrossConductor extends AbsConductor {

    private final String url;
    private final Map<String, String> headers;
    private final byte[] content;
    private final List<FormPart> formParts;
    private final TaskCallback callback;

    private CrossConductor(Builder builder, TaskCallback callback) {
        this.url = builder.url;
        this.headers = new LinkedHashMap<>(builder.headers);
        this.content = builder.content;
        this.formParts = builder.formParts;
        this.callback = callback;
    }

    @Override
    TaskCallback getCallback() {
        return callback;
    }

    @Override
    boolean execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ChiefGuard.route(url)).openConnection();
            connection.setConnectTimeout(NetRequestManager.getInstance().getConnectTimeout());
            connection.setReadTimeout(NetRequestManager.getInstance().getReadTimeout());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (!TextUtils.isEmpty(header.getValue())) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = content;
            if (formParts != null) {
                String boundary = "----libtask" + System.nanoTime();
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = multipart(boundary);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            result = in == null ? new byte[0] : readAll(in);
            return code >= 200 && code < 300;
        } catch (IOException e) {
            result = null;
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (FormPart part : formParts) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.filePath != null) {
                head.append("; filename=\"").append(new File(part.filePath).getName()).append("\"\r\n")
                        .append("Content-Type: ").append(part.contentType);
            }
            head.append("\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (part.filePath != null) {
                out.write(Files.readAllBytes(new File(part.filePath).toPath()));
            } else {
                out.write(part.value.getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static class Builder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private byte[] content;
        private List<FormPart> formParts;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder setContent(byte[] content) {
            this.content = content;
            return this;
        }

        public Builder setFormParts(List<FormPart> formParts) {
            this.formParts = formParts;
            return this;
        }

        public CrossConductor create(TaskCallback callback) {
            return new CrossConductor(this, callback);
        }
    }
}

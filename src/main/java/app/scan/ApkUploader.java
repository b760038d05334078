package app.scan;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import api.ApkUploadApi;

import app.maia.ApiConfig;

import app.report.UploadTargetInfo;

import config.ApiKeys;

import errors.AlreadyUploadedException;
import errors.ApiException;

import network.ApiErrorParser;

import o8.a0_2;
import o8.p_2;
import o8.s_2;
import o8.t_2;
import o8.u_2;
import o8.w;
import o8.x_2;

import storage.ApkRepository;

import z8.y;

/**
 * Shared instance that asks the API for an upload URL for a hash, then posts the APK to that URL
 * as a multipart form.
 */
public class ApkUploader extends ApiErrorParser {
    public static ApkUploader instance;
    public final ApkUploadApi api;
    public final ApkRepository store;

    /**
     * Throws AlreadyUploadedException when the URL request answers 409, and ApiException for any
     * other failure or an empty body. Each call uses a fresh random UUID as the boundary.
     */
    public final void uploadApk(String sha256, File apk) throws ApiException, IOException {
        String boundary = UUID.randomUUID().toString();
        s_2 type = t_2.e;
        ArrayList<t_2.b_2> parts = new ArrayList<>();
        y8.h_2 asUtf8 = y8.h_2.h(boundary);
        s_2 form = t_2.f;
        Objects.requireNonNull(form, "type == null");
        if (form.b.equals("multipart")) {
            String filename = apk.getName();
            s_2 parse = null;
            try {
                // If this media type cannot be parsed, the upload continues and the file part
                // carries no content type.
                parse = s_2.a("application/vnd.android.package-archive");
            } catch (IllegalArgumentException e) {
                // Unknown media type: the part is sent without one
            }
            a0_2 file = new a0_2(parse, apk);
            StringBuilder disposition = new StringBuilder("form-data; name=");
            t_2.d(disposition, "file");
            if (filename != null) {
                disposition.append("; filename=");
                t_2.d(disposition, filename);
            }
            p_2.a_2 headers = new p_2.a_2();
            String value = disposition.toString();
            // Only the header name is validated; the value is stored trimmed
            p_2.a("Content-Disposition");
            headers.a.add("Content-Disposition");
            headers.a.add(value.trim());
            parts.add(t_2.b_2.a(new p_2(headers), file));
            if (!parts.isEmpty()) {
                ApiConfig.ensureInitialized();
                ApiKeys keys = ApiConfig.keys;
                // Credentials come from ApiConfig, so it is initialized first; the response is
                // awaited on the calling thread.
                y response = api.requestUploadUrl(sha256, (String) keys.appId, (String) keys.appKey).b();
                if (response.a()) {
                    UploadTargetInfo info = (UploadTargetInfo) response.b;
                    if (info != null) {
                        String url = info.getUploadUrl();
                        u_2 client = new u_2();
                        x_2.a_2 builder = new x_2.a_2();
                        Objects.requireNonNull(url, "url == null");
                        // WebSocket schemes are mapped onto their HTTP equivalents
                        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
                            url = android.support.v4.media.c_2.r("http:").append(url.substring(3)).toString();
                        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
                            url = android.support.v4.media.c_2.r("https:").append(url.substring(4)).toString();
                        }
                        o8.q_2.a_2 builder2 = new o8.q_2.a_2();
                        builder2.c(null, url);
                        builder.e(builder2.a());
                        builder.c("POST", new t_2(asUtf8, form, parts));
                        x_2 build = builder.a();
                        w realCall = new w(client, build, false);
                        realCall.o = new r8.i_2(client, realCall);
                        realCall.a();
                        return;
                    }
                }
                // Reached when the request failed or the body was null; only 409 gets its own
                // exception type.
                int code = response.a.p;
                if (code == 409) {
                    throw new AlreadyUploadedException();
                }
                throw new ApiException(code, "Cannot retrieve upload URL.");
            } else {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }
        } else {
            throw new IllegalArgumentException("multipart != " + form);
        }
    }

    /**
     * Copies the content into a temporary file in 8192-byte chunks, because uploadApk takes a
     * File.
     */
    public void uploadApkFromUri(String sha256, Uri fileUri, ContentResolver resolver) throws ApiException, IOException {
        InputStream input = resolver.openInputStream(fileUri);
        File temp = File.createTempFile("upload-", ".apk");
        FileOutputStream output = new FileOutputStream(temp);
        byte[] buffer = new byte[8192];
        while (true) {
            int length = input.read(buffer);
            if (length == -1) {
                break;
            }
            output.write(buffer, 0, length);
        }
        input.close();
        uploadApk(sha256, temp);
        output.close();
    }

    public ApkUploader() {
        this.store = ApkRepository.getInstance();
        // Creates the shared ServiceFactory on first use; the upload API is built from its client.
        if (ServiceFactory.instance == null) {
            ServiceFactory.instance = new ServiceFactory();
        }
        this.api = ServiceFactory.instance.retrofit.b(ApkUploadApi.class);
    }

    public static ApkUploader getInstance() {
        if (instance == null) {
            instance = new ApkUploader();
        }
        return instance;
    }
}

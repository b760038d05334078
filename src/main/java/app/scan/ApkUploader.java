/*
 * Uploads an APK file to a server-issued upload URL. uploadApk first builds a multipart form part
 * from the file, then asks the upload API for a target URL keyed by the sha256 plus the device
 * identifier and SDK client key, and finally POSTs the form to that URL with its own OkHttpClient.
 * uploadApkFromUri turns a content Uri into a temporary file and hands it to uploadApk. The
 * instance holds the upload API, created from ServiceFactory's shared Retrofit, and the
 * ApkRepository singleton. getInstance creates the instance on first use.
 */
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

import app.keys.ApiKeys;

import errors.AlreadyUploadedException;
import errors.ApiException;

import network.ApiErrorParser;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import storage.ApkRepository;

import retrofit2.Response;

public class ApkUploader extends ApiErrorParser {
    public static ApkUploader instance;
    /**
     * Created once in the constructor from ServiceFactory's Retrofit client, so every upload
     * shares that client's base URL and Gson converter.
     */
    public final ApkUploadApi api;
    /**
     * FetchTask and LookupTask read their data through this repository.
     */
    public final ApkRepository store;

    /**
     * Throws AlreadyUploadedException when the URL request answers 409, and ApiException for any
     * other failure, an empty body or a refused upload. Each call uses a fresh random UUID as the
     * boundary.
     */
    public final void uploadApk(String sha256, File apk) throws ApiException, IOException {
        String boundary = UUID.randomUUID().toString();
        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        MultipartBody.Builder multipart = new MultipartBody.Builder(boundary);
        MediaType form = MultipartBody.FORM;
        Objects.requireNonNull(form, "type == null");
        // MultipartBody.FORM is a multipart type, so this branch is taken; any other type would
        // end in the IllegalArgumentException below.
        if (form.type().equals("multipart")) {
            String filename = apk.getName();
            MediaType parse = null;
            try {
                parse = MediaType.parse("application/vnd.android.package-archive");
            } catch (IllegalArgumentException e) {
                // Unknown media type: the part is sent without one
            }
            // The file body reads the file when the request is written, not here, so the file must
            // still exist until the upload call returns; uploadApkFromUri deletes its copy only in
            // finally for this reason.
            RequestBody file = RequestBody.create(parse, apk);
            parts.add(MultipartBody.Part.createFormData("file", filename, file));
            if (!parts.isEmpty()) {
                // Must come before reading apiKeys, which is only set once ApiConfig is
                // initialized.
                ApiConfig.requireInitialized();
                ApiKeys keys = ApiConfig.apiKeys;
                // Runs synchronously on the calling thread, so on Android this method has to be
                // called off the main thread.
                Response<UploadTargetInfo> response = api.requestUploadUrl(sha256, keys.deviceIdentifier, keys.sdkClientKey).execute();
                if (response.isSuccessful()) {
                    UploadTargetInfo info = response.body();
                    // A successful response with a null body skips this block and falls through to
                    // the status check below: a 200 with no body is not 409, so it ends as
                    // ApiException(200, "Cannot retrieve upload URL.").
                    if (info != null) {
                        String url = info.getUploadUrl();
                        // The upload URL is absolute and is called outside Retrofit, so the
                        // Retrofit base URL and converters do not apply to it.
                        OkHttpClient client = new OkHttpClient();
                        Request.Builder builder = new Request.Builder();
                        // A response without an upload URL fails here with
                        // NullPointerException("url == null") before any request is sent.
                        Objects.requireNonNull(url, "url == null");
                        // WebSocket schemes are mapped onto their HTTP equivalents
                        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
                            // regionMatches ignores case, so "WS:" also matches; substring(3)
                            // keeps everything after the scheme colon.
                            url = new StringBuilder("http:").append(url.substring(3)).toString();
                        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
                            url = new StringBuilder("https:").append(url.substring(4)).toString();
                        }
                        builder.url(url);
                        for (MultipartBody.Part part : parts) {
                            multipart.addPart(part);
                        }
                        // The form type is set before build so the body goes out as
                        // multipart/form-data with the random boundary.
                        builder.post(multipart.setType(form).build());
                        Request build = builder.build();
                        // try-with-resources closes the upload response whether or not it
                        // succeeded; a 403, for example, becomes ApiException(403, "Cannot upload
                        // the APK.").
                        try (okhttp3.Response uploaded = client.newCall(build).execute()) {
                            if (!uploaded.isSuccessful()) {
                                throw new ApiException(uploaded.code(), "Cannot upload the APK.");
                            }
                        }
                        // Reached only after a 2xx upload response.
                        return;
                    }
                }
                int code = response.code();
                // A 409 from the URL request means the hash is already on the server, so the
                // upload is skipped with a dedicated exception.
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
     * File. The streams are closed and the copy deleted however the upload ends.
     */
    public void uploadApkFromUri(String sha256, Uri fileUri, ContentResolver resolver) throws ApiException, IOException {
        // The stream is opened before the temporary file is created and is closed by the try
        // below.
        InputStream input = resolver.openInputStream(fileUri);
        File temp = File.createTempFile("upload-", ".apk");
        // Java 9 resource syntax: the existing input variable is closed along with the output
        // stream.
        try (input; FileOutputStream output = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            while (true) {
                int length = input.read(buffer);
                // read returns -1 only at end of stream; a shorter read just writes that many
                // bytes.
                if (length == -1) {
                    break;
                }
                output.write(buffer, 0, length);
            }
            // The upload runs while the copy still exists, because the file body reads it during
            // the request.
            uploadApk(sha256, temp);
        } finally {
            temp.delete();
        }
    }

    /**
     * ServiceFactory's initializers read ApiConfig.appContext, so the application context must be
     * set before the first uploader is built.
     */
    public ApkUploader() {
        this.store = ApkRepository.getInstance();
        if (ServiceFactory.instance == null) {
            ServiceFactory.instance = new ServiceFactory();
        }
        this.api = ServiceFactory.instance.retrofit.create(ApkUploadApi.class);
    }

    /**
     * Lazily creates the single instance on the first call; later calls return the same object.
     */
    public static ApkUploader getInstance() {
        if (instance == null) {
            instance = new ApkUploader();
        }
        return instance;
    }
}

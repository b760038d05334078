package app.report;

import com.google.gson.annotations.SerializedName;

/**
 * アップロード先の情報
 */
public class UploadTargetInfo {
    /**
     * Set only through the upload_url mapping; the class has no setter or constructor for it.
     */
    @SerializedName("upload_url")
    private String uploadUrl;

    /**
     * アップロード先のURLを取得
     * @return uploadUrl アップロード先のURL
     */
    public String getUploadUrl() {
        return uploadUrl;
    }
}

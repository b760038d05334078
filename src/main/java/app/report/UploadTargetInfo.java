package app.report;

import g6.b_2;

/**
 * アップロード先の情報
 */
public class UploadTargetInfo {
    /**
     * Set only through the b_2 upload_url mapping; the class has no setter or constructor for it.
     */
    @b_2("upload_url")
    private String uploadUrl;

    /**
     * アップロード先のURLを取得
     * @return uploadUrl アップロード先のURL
     */
    public String getUploadUrl() {
        return uploadUrl;
    }
}

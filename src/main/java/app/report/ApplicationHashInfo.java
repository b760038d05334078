/*
 * Wraps an installed app's ApplicationInfo with its label, APK size and a lazily resolved SHA-256
 * hex digest of the APK. getApkHash first reuses the cached value, then looks for a stored hash
 * matching package name and size, and only then reads the APK itself. Equality follows the package
 * name alone, and two static helpers hash a content URI or any stream.
 */
package app.report;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.maia.ApiConfig;
import storage.HashDatabase;
import errors.HashComputationException;

/**
 * アプリケーションのハッシュ情報
 */
public class ApplicationHashInfo {
    public final HashDatabase hashDatabase;

    public boolean hashLookupDone = false;

    public boolean hashResolved = false;

    public boolean uninstalled = false;

    public final ApplicationInfo applicationInfo;

    public String packageHash;

    public final String label;

    public final long apkSize;

    /**
     * The label is loaded through ApiConfig.packageManager after requireContext runs; apkSize is
     * the public APK's length, which File.length reports as 0 if the file is missing.
     */
    public ApplicationHashInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
        this.hashDatabase = HashDatabase.getInstance();

        ApiConfig.requireContext();
        this.label = applicationInfo.loadLabel(ApiConfig.packageManager).toString();
        this.apkSize = new File(applicationInfo.publicSourceDir).length();
    }

    public String getApkHash() {
        // A null or empty packageHash counts as unresolved; once set, later calls return it
        // without touching the database or the APK.
        if (TextUtils.isEmpty(packageHash)) {
            // DB に保存済みのハッシュを探し、無ければ APK から計算する
            Cursor cursor = hashDatabase.helper.getReadableDatabase()
                    .rawQuery("SELECT sha256 FROM hashinfo WHERE package_name=? AND size=" + apkSize,
                            new String[]{applicationInfo.packageName});
            // The lookup matches both package name and APK size, so an APK whose size changed
            // misses the stored row; if several rows match, the last one read wins.
            String storedHash = null;
            while (cursor.moveToNext()) {
                storedHash = cursor.getString(0);
            }
            cursor.close();
            packageHash = storedHash;
            // Still empty after the lookup means hashing the APK itself; a missing file is
            // rethrown as HashComputationException.
            if (TextUtils.isEmpty(packageHash)) {
                File file = new File(applicationInfo.publicSourceDir);
                try {
                    packageHash = ApplicationHashInfo.sha256Hex(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    throw new HashComputationException(e);
                }
            }
        }
        return packageHash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApplicationHashInfo that = (ApplicationHashInfo) o;
        // Two instances for the same package are equal even if their sizes or hashes differ, and
        // hashCode agrees.
        return this.applicationInfo.packageName.equals(that.applicationInfo.packageName);
    }

    @Override
    public int hashCode() {
        return applicationInfo.packageName.hashCode();
    }

    /**
     * A FileNotFoundException from opening the URI is rethrown as HashComputationException.
     */
    public static String hashUri(Uri uri, ContentResolver contentResolver) {
        try {
            return ApplicationHashInfo.sha256Hex(contentResolver.openInputStream(uri));
        } catch (FileNotFoundException e) {
            throw new HashComputationException(e);
        }
    }

    /**
     * Calculate SHA256 hash based on the content from an InputStream.
     *
     * @param inputStream
     *         - an input stream to read the data from
     * @return String containing sha256 hex string
     */
    public static String sha256Hex(InputStream inputStream) {
        // The stream is closed however the read ends.
        try (inputStream) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[1024];
            int numRead;
            do {
                // Reads 1024 bytes at a time until read returns -1, feeding only the bytes
                // actually read.
                numRead = inputStream.read(buffer);
                if (numRead != -1) {
                    md.update(buffer, 0, numRead);
                }
            } while (numRead != -1);

            inputStream.close();
            final byte[] rawDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte digestByte : rawDigest) {
                // Adding 0x100 makes every byte three hex digits and substring(1) drops the
                // leading 1, keeping two with any leading zero: 0x0a gives 266, "10a", "0a"; 0xff
                // gives 511, "1ff", "ff". The result is 64 characters.
                hexString.append(Integer.toString((digestByte & 0xff) + 0x100, 16).substring(1));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new HashComputationException(e);
        }
    }
}

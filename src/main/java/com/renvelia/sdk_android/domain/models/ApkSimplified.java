package com.renvelia.sdk_android.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The hash and three status flags of an APK, without names or install details. It has no equals or
 * hashCode, so instances compare by identity.
 */
public class ApkSimplified implements Parcelable {

    private String sha256;
    private boolean analyzed;
    private boolean trusted;
    private boolean detected;

    /**
     * Representation small of the object coming from the public Renvelia API.
     *
     * @param sha256                    The sha256 of application.
     * @param analyzed          Describe if the app was analyzed yet
     * @param trusted           Describe if the app analyzed was trusted or not
     * @param detected          Describe if the app analyzed was detected like malicious app
     *
     */
    public ApkSimplified(String sha256, boolean analyzed, boolean trusted, boolean detected) {
        this.sha256 = sha256;
        this.analyzed = analyzed;
        this.trusted = trusted;
        this.detected = detected;
    }

    /**
     * Must read in the order writeToParcel writes: sha256, then analyzed, trusted and detected as
     * ints.
     */
    public ApkSimplified(Parcel in) {
        sha256 = in.readString();
        // Only 1 counts as true. Any other int read here gives false.
        analyzed = in.readInt() == 1;
        trusted = in.readInt() == 1;
        detected = in.readInt() == 1;
    }

    /**
     * Return the hash sha256 of apk
     *
     * @return  The sha256 of apk.
     */
    public String getSha256() {
        return sha256;
    }

    /**
     * Set the sha256 of apk.
     *
     * @param sha256 The sha256 of apk.
     */
    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    /**
     * Return if app was analyzed
     *
     * @return  Whether the apk was analyzed.
     */
    public boolean isAnalyzed() {
        return analyzed;
    }

    /**
     * Set if app was analyzed
     *
     * @param analyzed   Whether the apk was analyzed.
     */
    public void setAnalyzed(boolean analyzed) {
        this.analyzed = analyzed;
    }

    /**
     * Return if app is trusted
     *
     * @return  Whether the apk is trusted.
     */
    public boolean isTrusted() {
        return trusted;
    }

    /**
     * Set if app is trusted
     *
     * @param trusted   Whether the apk is trusted.
     */
    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    /**
     * Return if app is detected
     *
     * @return  Whether the apk is detected.
     */
    public boolean isDetected() {
        return detected;
    }

    /**
     * Set if app is detected
     *
     * @param detected   Whether the apk is detected.
     */
    public void setDetected(boolean detected) {
        this.detected = detected;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Booleans are written as 1 or 0 and matched by the Parcel constructor. Adding a field
        // means adding it at the same position on both sides.
        parcel.writeString(sha256);
        parcel.writeInt(analyzed ? 1 : 0);
        parcel.writeInt(trusted ? 1 : 0);
        parcel.writeInt(detected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApkSimplified> CREATOR = new Creator<ApkSimplified>() {
        @Override
        public ApkSimplified createFromParcel(Parcel in) {
            return new ApkSimplified(in);
        }

        @Override
        public ApkSimplified[] newArray(int size) {
            return new ApkSimplified[size];
        }
    };

    @Override
    public String toString() {
        return "ApkSimplified{" +
                "sha256='" + sha256 + '\'' +
                ", analyzed=" + analyzed +
                ", trusted=" + trusted +
                ", detected=" + detected +
                '}';
    }
}

package com.renvelia.sdk_android.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base record of an APK's analysis state. ApkItem extends it and writes its own fields after these
 * in the same Parcel, so reordering or adding fields here also changes how ApkItem parcels.
 */
public class ResponseConsultApk implements Parcelable {

    private String app;
    private String package_name;
    private String sha256;
    private double size;
    private boolean analyzed;
    private boolean trusted;
    private boolean detected;

    public ResponseConsultApk(String app, String package_name, String sha256, double size, boolean analyzed,
                              boolean trusted, boolean detected) {
        this.app = app;
        this.package_name = package_name;
        this.sha256 = sha256;
        this.size = size;
        this.analyzed = analyzed;
        this.trusted = trusted;
        this.detected = detected;
    }

    /**
     * Field order must match writeToParcel exactly. ApkItem's reader continues right after the
     * last flag read here.
     */
    public ResponseConsultApk(Parcel in) {
        app = in.readString();
        package_name = in.readString();
        sha256 = in.readString();
        size = in.readDouble();
        // Only 1 counts as true for each flag.
        analyzed = in.readInt() == 1;
        trusted = in.readInt() == 1;
        detected = in.readInt() == 1;
    }

    /**
     * Return the name of application.
     *
     * @return  The application name.
     */
    public String getApp() {
        return app;
    }

    /**
     * Set the name of application.
     *
     * @param app A application name.
     */
    public void setApp(String app) {
        this.app = app;
    }

    /**
     * Return the package name of application.
     *
     * @return  The package of application.
     */
    public String getPackage_name() {
        return package_name;
    }

    /**
     * Set a apk package.
     *
     * @param package_name  The package name of application.
     */
    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    /**
     * Return a hash code sha256 of application selected.
     *
     * @return  The hash code of application.
     */
    public String getSha256() {
        return sha256;
    }

    /**
     * Set a sha256 of application.
     *
     * @param sha256 The hash sha256 of application.
     */
    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    /**
     * Return the size of application
     *
     * @return  The size of application.
     */
    public double getSize() {
        return size;
    }

    /**
     * Set the size of aplication.
     *
     * @param size The size of application.
     */
    public void setSize(double size) {
        this.size = size;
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
        // Same order as the Parcel constructor. Each boolean becomes an int, 1 or 0.
        parcel.writeString(app);
        parcel.writeString(package_name);
        parcel.writeString(sha256);
        parcel.writeDouble(size);
        parcel.writeInt(analyzed ? 1 : 0);
        parcel.writeInt(trusted ? 1 : 0);
        parcel.writeInt(detected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResponseConsultApk> CREATOR = new Creator<ResponseConsultApk>() {
        @Override
        public ResponseConsultApk createFromParcel(Parcel in) {
            return new ResponseConsultApk(in);
        }

        @Override
        public ResponseConsultApk[] newArray(int size) {
            return new ResponseConsultApk[size];
        }
    };
}

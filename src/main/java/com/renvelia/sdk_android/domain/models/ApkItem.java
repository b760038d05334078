package com.renvelia.sdk_android.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A ResponseConsultApk plus local install details. Identity is the package name alone.
 */
public class ApkItem extends ResponseConsultApk implements Parcelable {

    private String type;

    private long last_update;

    private String installer;

    private boolean is_marked_like_false_positive;
    private boolean is_checked_against_renvelia;

    /**
     * Representation of the object coming from the public Renvelia API.
     *
     * @param app               The name of application.
     * @param package_name      The name of package.
     * @param type              The type of application.          (User or System).
     * @param sha256            The sha256 of application.
     * @param size              The size of apk.
     * @param last_update       The last update of application.
     * @param installer         The installer of application.
     * @param analyzed          Describe if the app was analyzed yet
     * @param trusted           Describe if the app analyzed was trusted or not
     * @param detected          Describe if the app analyzed was detected like malicious app
     * @param is_marked_like_false_positive  Describe if the app is marked like false positive
     * @param is_checked_against_renvelia     Describe if the app is checked against Renvelia
     *
     */
    public ApkItem(String app, String package_name, String type, String sha256, double size, long last_update, String installer, boolean analyzed, boolean trusted, boolean detected, boolean is_marked_like_false_positive, boolean is_checked_against_renvelia) {
        super(app, package_name, sha256, size, analyzed, trusted, detected);
        this.type = type;
        this.last_update = last_update;
        this.installer = installer;
        this.is_marked_like_false_positive = is_marked_like_false_positive;
        this.is_checked_against_renvelia = is_checked_against_renvelia;
    }

    /**
     * Representation of the object coming from the public Renvelia API.
     *
     * @param app               The name of application.
     * @param package_name      The name of package.
     * @param type              The type of application.          (User or System).
     * @param sha256            The sha256 of application.
     * @param size              The size of apk.
     * @param last_update       The last update of application.
     * @param installer         The installer of application.
     *
     */
    public ApkItem(String app, String package_name, String type, String sha256, double size, long last_update, String installer) {
        // The two extra flags and the three inherited analysis flags all default to false.
        this(app, package_name, type, sha256, size, last_update, installer, false, false, false, false, false);
    }

    /**
     * Reads the parent's fields first, then these in the same order writeToParcel writes them.
     * Both sides must change together.
     */
    public ApkItem(Parcel in) {
        super(in);
        type = in.readString();
        last_update = in.readLong();
        installer = in.readString();
        // Booleans travel as ints: 1 is true, any other value is false.
        is_marked_like_false_positive = in.readInt() == 1;
        is_checked_against_renvelia = in.readInt() == 1;
    }

    /**
     * Return s string type of apk
     *
     * @return  The type of apk, is user or system app.
     */
    public String getType() {
        return type;
    }

    /**
     * Set a type of apk.
     *
     * @param type The type of apk.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Return the last update of apk
     *
     * @return  The last update of apk.
     */
    public long getLast_update() {
        return last_update;
    }

    /**
     * Set the last update of apk.
     *
     * @param last_update   The last update of apk.
     */
    public void setLast_update(long last_update) {
        this.last_update = last_update;
    }

    /**
     * Return the installer of apk
     *
     * @return  The installer of apk.
     */
    public String getInstaller() {
        return installer;
    }

    /**
     * Set the installer of apk.
     *
     * @param installer   The installer of apk.
     */
    public void setInstaller(String installer) {
        this.installer = installer;
    }

    /**
     * Return if marked like false positive
     *
     * @return  Whether the apk is marked like false positive.
     */
    public boolean is_marked_like_false_positive() {
        return is_marked_like_false_positive;
    }

    /**
     * Set if is marked like false positive.
     *
     * @param is_marked_like_false_positive     Define if is marked like false positive or not.
     */
    public void set_marked_like_false_positive(boolean is_marked_like_false_positive) {
        this.is_marked_like_false_positive = is_marked_like_false_positive;
    }

    /**
     * Return if is checked against renvelia
     *
     * @return  Whether the apk is checked against renvelia.
     */
    public boolean is_checked_against_renvelia() {
        return is_checked_against_renvelia;
    }

    /**
     * Set if is checked against renvelia.
     *
     * @param is_checked_against_renvelia     Define if is checked against renvelia or not.
     */
    public void set_checked_against_renvelia(boolean is_checked_against_renvelia) {
        this.is_checked_against_renvelia = is_checked_against_renvelia;
    }

    @Override
    public boolean equals(Object obj) {
        // Two items with the same package but a different sha256 or install details are equal. A
        // null package name throws NullPointerException here and in hashCode.
        return obj instanceof ApkItem && ((ApkItem)obj).getPackage_name().equals(this.getPackage_name());
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, so items behave as HashSet and HashMap keys.
        return this.getPackage_name().hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parent's fields go first, and the Parcel constructor reads them back in this order.
        super.writeToParcel(parcel, i);

        parcel.writeString(type);
        parcel.writeLong(last_update);
        parcel.writeString(installer);
        parcel.writeInt(is_marked_like_false_positive ? 1 : 0);
        parcel.writeInt(is_checked_against_renvelia ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Hides the parent's CREATOR, so unparcelling yields an ApkItem with all its fields rather
     * than a ResponseConsultApk.
     */
    public static final Creator<ApkItem> CREATOR = new Creator<ApkItem>() {
        @Override
        public ApkItem createFromParcel(Parcel in) {
            return new ApkItem(in);
        }

        @Override
        public ApkItem[] newArray(int size) {
            return new ApkItem[size];
        }
    };

    @Override
    public String toString() {
        return "ApkItem{" +
                "app='" + getApp() + '\'' +
                ", package='" + getPackage_name() + '\'' +
                ", sha256='" + getSha256() + '\'' +
                ", size='" + getSize() + '\'' +
                ", last_update='" + getLast_update() + '\'' +
                ", installer='" + getInstaller() + '\'' +
                ", analyzed=" + isAnalyzed() +
                ", trusted=" + isTrusted() +
                ", detected=" + isDetected() +
                ", type='" + type + '\'' +
                ", , is_marked_like_false_positive=" + is_marked_like_false_positive +
                ", , is_checked_against_renvelia=" + is_checked_against_renvelia +
                '}';
    }
}

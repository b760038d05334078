/*
 * Gson model pairing the device's 32-bit and 64-bit ABI name arrays, stored as given without
 * copying.
 */
package app.report;

import com.google.gson.annotations.SerializedName;

/**
 * サポートされているABI(Android アプリケーション バイナリ インターフェイス)の情報
 */
public class AbiInfo {
    @SerializedName("abis_32bits")
    private final String[] abis32Bits;
    @SerializedName("abis_64bits")
    private final String[] abis64Bits;

    public AbiInfo(String[] abis32Bits, String[] abis64Bits) {
        this.abis32Bits = abis32Bits;
        this.abis64Bits = abis64Bits;
    }

    /**
     * The no-argument form leaves both arrays null.
     */
    public AbiInfo() {
        this.abis32Bits = null;
        this.abis64Bits = null;
    }
}

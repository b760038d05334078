package app.report;

import g6.b_2;

/**
 * サポートされているABI(Android アプリケーション バイナリ インターフェイス)の情報
 */
public class AbiInfo {
    @b_2("abis_32bits")
    private final String[] abis32Bits;
    @b_2("abis_64bits")
    private final String[] abis64Bits;

    public AbiInfo(String[] abis32Bits, String[] abis64Bits) {
        this.abis32Bits = abis32Bits;
        this.abis64Bits = abis64Bits;
    }

    /**
     * The no-argument form leaves both arrays null, unlike the constructor that takes the arrays.
     */
    public AbiInfo() {
        this.abis32Bits = null;
        this.abis64Bits = null;
    }
}

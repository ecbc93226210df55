// Stand-in for the UBiX ad network SDK's ad size, com.ubix.ssp.open.AdSize.
package com.ubix.ssp.open;

public class AdSize {
    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

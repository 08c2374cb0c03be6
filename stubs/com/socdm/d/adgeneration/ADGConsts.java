// Stand-in for the Ad Generation SDK's ADGConsts.
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGErrorCode {
        EXCEED_LIMIT,
        NEED_CONNECTION,
        NO_AD
    }
}

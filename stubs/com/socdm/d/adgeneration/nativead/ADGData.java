// Stand-in for the Ad Generation SDK's ADGData.
package com.socdm.d.adgeneration.nativead;

public class ADGData {
    private final String value;

    ADGData(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

// Stand-in for the platform SDK's entry point: the channel it loaded is this plug-in.
package com.dh;

import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.tools.DHPlatform2tools;

public class DHSDKHelper {
    private static final DHSDKHelper INSTANCE = new DHSDKHelper();

    public static DHSDKHelper getInstance() {
        return INSTANCE;
    }

    public IDHPlatformUnion getPlatform() {
        return DHPlatform2tools.getInstance();
    }
}

// Stand-in for the platform SDK's login result.
package com.dh.platform.entities;

public class DHPlatformLoginResult {
    public String accountid;
    public String account;
    public String token;
}

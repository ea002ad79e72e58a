// Stand-in for the platform SDK's cached game role.
package com.dh.platform.entities;

public class DHPlatformGameUserInfo {
    private String areaId;
    private String roleId;
    private String roleName;

    public String getAreaId() {
        return areaId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}

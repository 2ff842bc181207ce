/*
 * Plain holder pairing a permission label with a Boolean flag; the flag is a wrapper type, so it
 * can be null as well as true or false.
 */
package com.telsavia.rider.common;

public class AllPermissions {
    private String permissionFor;
    private Boolean permittedOrNot;

    public String getPermissionFor() {
        return permissionFor;
    }

    public void setPermissionFor(String permissionFor) {
        this.permissionFor = permissionFor;
    }

    public Boolean getPermittedOrNot() {
        return permittedOrNot;
    }

    public void setPermittedOrNot(Boolean permittedOrNot) {
        this.permittedOrNot = permittedOrNot;
    }
}

/*
 * Carries a service id and one of two payloads, a hex command string or a package name list. type
 * records which payload setter ran last: 0 for neither, 1 for commands, 2 for package names.
 */
package com.altania.datatype;

public class DulSocketStruct {
    private int serviceId;
    private String hexCommands;
    private String pkgNameList;
    private int type = 0;

    public void setHexCommands(String hexCommands) {
        this.hexCommands = hexCommands;
        // Each payload setter also sets type, so an earlier setType call is overwritten. After
        // setPkgNameList then setHexCommands, both strings remain but type is 1.
        setType(1);
    }

    public void setPkgNameList(String pkgNameList) {
        this.pkgNameList = pkgNameList;
        setType(2);
    }

    @Override
    public String toString() {
        return "DulSocketStruct{" +
                "serviceId=" + serviceId +
                ", hexCommands='" + hexCommands + '\'' +
                ", pkgNameList='" + pkgNameList + '\'' +
                ", type=" + type +
                '}';
    }

    public String getHexCommands() {
        return hexCommands;
    }

    public String getPkgNameList() {
        return pkgNameList;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getType() {
        return type;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setType(int type) {
        this.type = type;
    }
}

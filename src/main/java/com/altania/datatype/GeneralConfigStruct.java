/*
 * Groups three hex strings, a config id, an action and its data, with plain getters and setters
 * and a toString that prints all three.
 */
package com.altania.datatype;

public class GeneralConfigStruct {
    /**
     * Fields start as empty strings, so getters return "" rather than null until a setter stores
     * another value, null included.
     */
    private String hexConfigId = "";
    private String hexConfigAction = "";
    private String hexConfigData = "";

    @Override
    public String toString() {
        return "GeneralConfigStruct{" +
                "hexConfigId='" + hexConfigId + '\'' +
                ", hexConfigAction='" + hexConfigAction + '\'' +
                ", hexConfigData='" + hexConfigData + '\'' +
                '}';
    }

    public String getHexConfigAction() {
        return hexConfigAction;
    }

    public String getHexConfigData() {
        return hexConfigData;
    }

    public String getHexConfigId() {
        return hexConfigId;
    }

    public void setHexConfigAction(String hexConfigAction) {
        this.hexConfigAction = hexConfigAction;
    }

    public void setHexConfigData(String hexConfigData) {
        this.hexConfigData = hexConfigData;
    }

    public void setHexConfigId(String hexConfigId) {
        this.hexConfigId = hexConfigId;
    }
}

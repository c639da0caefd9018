/*
 * Holds global settings: an ENV_PROD switch between production and test hosts, integer codes for
 * data sync types, device name strings, and relative API paths. It also provides the two methods
 * that return base web and HTTP URLs. Each method reads ENV_PROD when called, so changing the flag
 * affects the next call.
 */
package com.jh.health2.network;

public class ConfigUtil {
    /**
     * Public and mutable. Setting it to false makes both getWebUrl and getHttpUrl return the test
     * hosts from their next call on.
     */
    public static Boolean ENV_PROD = true;
    /**
     * Sync type codes run from 0 to 8, one distinct value per kind of data.
     */
    public static Integer sycnDataType_Blue_Cnn = 0;//测试蓝牙连接
    public static Integer sycnDataType_Blue_quantity = 1;//测试蓝牙 电量
    public static Integer sycnDataType_REFRESH_TYPE_BLOOD_PRESSURE = 2;//血压
    public static Integer sycnDataType_REFRESH_TYPE_STEP = 3;            //计步
    public static Integer sycnDataType_REFRESH_TYPE_HEALTH_DATA = 4;     //心率
    public static Integer sycnDataType_REFRESH_TYPE_ECG = 5;            //心电
    public static Integer sycnDataType_REFRESH_TYPE_STRESS = 6;           //压力
    public static Integer sycnDataType_REFRESH_TYPE_SLEEP = 7;            //睡眠
    public static Integer sycnDataType_REFRESH_TYPE_TD = 8;              //体表



    //手环
    public static String BLE_NAME_SH = "HA580";
    //手表
    public static String BLE_NAME_SB = "H9D20";

    /**
     * API paths are relative and have no leading slash.
     */
    public static String get_drug_list = "medicine-task/today-check-list";
    public static String check = "medicine-task/to-control";
    public static String get_token = "login/get-token";
    public static String save_cid = "login/save-cid";
    public static String upload_file = "huawei-record-upload";
    public static String get_drug_tip_msg = "medicine-task/get_tip_msg";
    public static String save_eq_info = "notify-device-info";

    public static String getWebUrl() {
        if (ENV_PROD) {
            // The web base ends in "#/", a hash-route root.
            return "https://www.app-portal.example/health-app/#/";

        } else {
            return "https://testweb.app-staging.example/health-app/#/";

        }
    }

    /**
     * Set (a base URL ending in "/") to point getHttpUrl at another server, such as a local one
     * for runs and tests; unset, the URLs below stay.
     */
    public static final String HTTP_URL_PROPERTY = "health2.httpUrl";

    public static String getHttpUrl() {
        // A set system property wins over ENV_PROD. For example, with the property set and
        // ENV_PROD true, the property value is returned, not the production host.
        if (System.getProperty(HTTP_URL_PROPERTY) != null) {
            return System.getProperty(HTTP_URL_PROPERTY);
        }
        if (ENV_PROD) {
            return "https://entrance.app-portal.example/api/v2/medicine-base/";

        } else {
            return "https://testweb.app-staging.example/api/v2/medicine-base/";
        }
    }
}

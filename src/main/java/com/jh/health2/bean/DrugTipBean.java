/*
 * Serializable medication reminder entry. It can be built empty, from a drug name, or from a JSON
 * object whose nested userMedicine object supplies the display fields, and getItemInfo joins those
 * fields into one summary line.
 */
package com.jh.health2.bean;

import com.jh.health2.myutils.DrugUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class DrugTipBean implements Serializable {

    public String id;  // 条目ID
    public String dosage;
    public String name;
    public String medicationsTiming;
    public Integer checkFlag = 0;
    public String drugName = ""; // 药名
    public String drugAttribution = ""; // 单位
    public String medicationFrequencyName = ""; // 用药频次
    public String medicationWayName = ""; // 服药方式
    public String medicationRequirementName = ""; // 用药要求
    public String onceDosage = ""; // 单次剂量
    public Integer clockStatus = 1; // 响铃标识

    public DrugTipBean() {

    }

    public DrugTipBean(String drugName) {
        this.drugName = drugName;
    }

    /**
     * Reads id, medicationsTiming and checkFlag from the top level through DrugUtils; anything
     * those helpers or getJSONObject throw reaches the caller.
     */
    public DrugTipBean(JSONObject js) throws Exception {
        id = DrugUtils.getStringByJs(js, "id");
        medicationsTiming = DrugUtils.getStringByJs(js, "medicationsTiming");
        checkFlag = DrugUtils.getIntByJs(js, "checkFlag");
        // Without userMedicine, the six drug fields keep their empty-string defaults, so
        // getItemInfo still builds a string from them.
        if (js.has("userMedicine")) {
            JSONObject userMedicine = js.getJSONObject("userMedicine");
            drugAttribution = DrugUtils.getStringByJs(userMedicine, "drugAttribution");
            drugName = DrugUtils.getStringByJs(userMedicine, "drugName");
            medicationFrequencyName = DrugUtils.getStringByJs(userMedicine, "medicationFrequencyName");
            medicationRequirementName = DrugUtils.getStringByJs(userMedicine, "medicationRequirementName");
            medicationWayName = DrugUtils.getStringByJs(userMedicine, "medicationWayName");
            onceDosage = DrugUtils.getStringByJs(userMedicine, "onceDosage");
        }
    }

    /**
     * Example: unit mg, dose 1, way oral and requirement after meals give "mg 1/次 oral after
     * meals".
     */
    public String getItemInfo() {
        return drugAttribution + " " + onceDosage + "/次 " + medicationWayName + " " + medicationRequirementName;
    }
}

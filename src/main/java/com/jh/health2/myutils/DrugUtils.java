/*
 * Turns a medication reminder response into DrugTipBean objects and keeps them as a Gson JSON
 * string under "drug_data" in the "MyWidgetData" preferences file. The lookup helpers return fixed
 * defaults instead of throwing, so a response without usable data ends up saving an empty list.
 */
package com.jh.health2.myutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.health2.bean.DrugTipBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrugUtils {
    /**
     * Returns -1 when the key is absent or the value is not an int.
     */
    public static int getIntByJs(JSONObject json,String key){
        try{
            if(json.has(key)){
                return json.getInt(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Returns "" when the key is absent or unreadable.
     */
    public static String getStringByJs(JSONObject json,String key){
        try{
            if(json.has(key)){
                return json.getString(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Returns null when absent, so callers must check before use.
     */
    public static JSONArray getJsArrByJs(JSONObject json,String key){
        try{
            if(json.has(key)){
                return json.getJSONArray(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    //处理用药信息
    public static void dealDrugToJs(Context context,JSONObject jsonObject){
        try {
            List<DrugTipBean> list = new ArrayList<>();
            // A missing res gives -1, which is handled the same as any non-zero result.
            int res = getIntByJs(jsonObject, "res");
            if(res == 0){
                JSONArray jsonArray = getJsArrByJs(jsonObject, "data");
                if(jsonArray != null){
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // A non-object element throws here. The catch then skips saveDrugList, so
                        // the stored list stays as it was.
                        list.add(new DrugTipBean(jsonObject1));
                    }
                }
            }
            // Saving an empty list clears the stored data, so a non-zero res erases earlier
            // reminders.
            saveDrugList(context,list);
        }catch (Exception e){
            e.printStackTrace();
            Log.i("MyWidget","处理用药JSON失败:" + e.toString());
        }
    }

    public static List<DrugTipBean> getDrugList(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        List<DrugTipBean> list = new ArrayList<>();
        String dataList = sharedPreferences.getString("drug_data", "");
        // An empty string means nothing is stored. A Gson parse error here is not caught.
        if(!dataList.isEmpty()){
            list = new Gson().fromJson(dataList,new TypeToken<List<DrugTipBean>>(){}.getType());
        }
        Log.i("MyWidget", "从文件中获取打卡信息:" + dataList);
        return list;
    }

    public static void saveDrugList(Context context, List<DrugTipBean> list){
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        // Null and empty lists are both written as "", which getDrugList reads back as an empty
        // list.
        if(list == null || list.isEmpty()){
            sharedPreferences.edit().putString("drug_data","").apply();
            Log.i("MyWidget", "清空打卡数据");
        }else {
            String dataList = gson.toJson(list);
            // apply() writes to disk asynchronously, but later reads through the same preferences
            // object see the new value at once.
            sharedPreferences.edit().putString("drug_data", dataList).apply();
            Log.i("MyWidget", "打卡数据更新:" + dataList);
        }
    }


}

/*
 * Converts between Java objects and JSON. An instance wraps a Jackson ObjectMapper configured once
 * in its constructor and used by toJson. The static helpers turn a bean into an org.json
 * JSONObject and parse a JSON array string into a list of BrowserHistoryArray items. Failures
 * become null from toJson or are logged and skipped in json2ArrayList, while objectToJson throws
 * them.
 */
package com.garralia.nathan.android_browser.utils;

import com.garralia.nathan.android_browser.javaBean.BrowserHistoryArray;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 * 封装ObjectMapper
 */
public class JSONUtil {

    /**
     * Set up once in the constructor and only read afterwards. toJson is its only user.
     */
    private ObjectMapper mapper;

    /**
     * With NON_NULL, as chosen by buildNonNullBinder, null properties are left out of the output.
     * Unknown JSON properties are ignored instead of failing, and unquoted field names such as
     * {a:1} are accepted on input.
     */
    public JSONUtil(JsonSerialize.Inclusion inclusion) {
        mapper = new ObjectMapper() ;
        mapper.getSerializationConfig().setSerializationInclusion(inclusion);
        mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES , true);
    }

    public static JSONUtil buildNonNullBinder() {
        return new JSONUtil(JsonSerialize.Inclusion.NON_NULL) ;
    }
    /**
     * Returns null instead of throwing when Jackson fails, so callers must check the result.
     */
    public String toJson(Object data) {
        try {
           return mapper.writeValueAsString(data) ;
        } catch (IOException e) {
            return null ;
        }
    }
    /**
     * Uses a fresh default ObjectMapper, not the configured one, so null properties are written
     * out here. Jackson's IOException is rethrown, and org.json then reparses the text, throwing
     * JSONException if it is not an object.
     */
    public static <T> JSONObject objectToJson(T ts) throws JSONException, IOException{
        ObjectMapper mapper = new ObjectMapper();
        String jsonStr = null;
        try {
            jsonStr = mapper.writeValueAsString(ts);
        } catch (IOException e) {
            throw e;
        }
        return new JSONObject(jsonStr);
    }


    /**
     * 将获取到的json字符串解析遍历放入到arrayList中
     * @param jsonStr
     * @return
     */
    public static ArrayList<BrowserHistoryArray> json2ArrayList(String jsonStr){
        // The same list object is returned on every path. For null input, unparsable text or an
        // empty array it is empty, never null.
        ArrayList<BrowserHistoryArray> list = new ArrayList<>();

        if (jsonStr != null){

            JSONArray jsonArray = null ;
            JSONObject jsonObject = null;
            try {
                jsonArray = new JSONArray(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("jsonBody 解析异常");
            }
            if (jsonArray == null || jsonArray.length() == 0 ) {//当jsonArray 为空数组的时候，不循环
                return list ;
            }else {
                for (int i = 0; i < jsonArray.length() ;i++ ){
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An element that is not an object is skipped.
                        continue;
                    }
                    list.add(new BrowserHistoryArray(jsonObject));
                }


            }

           return list;
        }

        return list ;

    }







}

/*
 * Holds one source and target pair record: ids, URLs, statuses, two ga_code strings, an action and
 * rrt. It is filled either by position through one of two constructors, which differ only in rrt,
 * or from a JSONObject, where the two URLs are passed through DecodeUtils.decrypt before being
 * stored and all other values are kept as read. The URL accessors come under two names each, and
 * both names use the same source_url and target_url fields.
 */
package com.garralia.nathan.android_browser.javaBean;

import com.garralia.nathan.android_browser.utils.DecodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RefuseBean
{
    private String id;
    private String source_id;
    private String target_id;
    private String source_url;
    private String target_url;
    private String action;
    private String source_status;
    private String target_status;
    private String source_ga_code;
    private String target_ga_code;
    /**
     * Set only by the eleven-argument constructor, the "rrt" JSON key or setRrt; the ten-argument
     * constructor leaves it null.
     */
    private String rrt;

    public String getRrt() {
        return rrt;
    }

    public void setRrt(String rrt) {
        this.rrt = rrt;
    }

    /**
     * Arguments are all strings taken by position in field order, so two swapped values such as
     * source_url and target_url compile without error.
     */
    public RefuseBean(String id, String source_id, String target_id, String source_url, String target_url, String action, String source_status, String target_status, String source_ga_code, String target_ga_code, String rrt) {
        this.id = id;
        this.source_id = source_id;
        this.target_id = target_id;
        this.source_url = source_url;
        this.target_url = target_url;
        this.action = action;
        this.source_status = source_status;
        this.target_status = target_status;
        this.source_ga_code = source_ga_code;
        this.target_ga_code = target_ga_code;
        this.rrt = rrt;
    }

    /**
     * Identical to the constructor above without the trailing rrt.
     */
    public RefuseBean(String id, String source_id, String target_id, String source_url, String target_url, String action, String source_status, String target_status, String source_ga_code, String target_ga_code) {
        this.id = id;
        this.source_id = source_id;
        this.target_id = target_id;
        this.source_url = source_url;
        this.target_url = target_url;
        this.action = action;
        this.source_status = source_status;
        this.target_status = target_status;
        this.source_ga_code = source_ga_code;
        this.target_ga_code = target_ga_code;
    }

    /**
     * Each key is copied only when present, so a missing key leaves its field null; for instance
     * {"id":"7"} gives a bean whose id is "7" and everything else null. One try block covers all
     * reads, so if any getString throws, the exception is printed, later keys in this order are
     * skipped, and fields set before it are kept.
     */
    public RefuseBean(JSONObject jsonObject) {
        try {
            if (jsonObject.has("action")) {
                this.action = jsonObject.getString("action");
            }
            if (jsonObject.has("id")) {
                this.id = jsonObject.getString("id");
            }
            if (jsonObject.has("source_id")) {
                this.source_id = jsonObject.getString("source_id");
            }
            if (jsonObject.has("target_id")) {
                this.target_id = jsonObject.getString("target_id");
            }
            if (jsonObject.has("target_url"))
            {
                // The stored target_url is the return value of DecodeUtils.decrypt on the raw
                // string, not the raw string itself.
                String tempUrl = jsonObject.getString("target_url");
                this.target_url = DecodeUtils.decrypt(tempUrl);
            }
            if (jsonObject.has("source_url"))
            {
                // Decoded the same way as target_url; a URL set later through setSource_url or
                // setSourcedomain is stored as given, without decrypt.
                String tempUrl = jsonObject.getString("source_url");
                this.source_url = DecodeUtils.decrypt(tempUrl);
            }
            if (jsonObject.has("source_status")) {
                this.source_status = jsonObject.getString("source_status");
            }
            if (jsonObject.has("target_status")) {
                this.target_status = jsonObject.getString("target_status");
            }
            if (jsonObject.has("source_ga_code")) {
                this.source_ga_code = jsonObject.getString("source_ga_code");
            }
            if (jsonObject.has("target_ga_code")) {
                this.target_ga_code = jsonObject.getString("target_ga_code");
            }
            if (jsonObject.has("rrt")){
                this.rrt = jsonObject.getString("rrt");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getAction() {
        return action;
    }

    public String getSource_status() {
        return source_status;
    }

    public String getTarget_status() {
        return target_status;
    }

    /**
     * Returns source_url, the same value as getSource_url.
     */
    public String getSourcedomain()
    {
        return source_url;
    }

    public String getTargetdomain()
    {
        return target_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSource_status(String source_status) {
        this.source_status = source_status;
    }

    public void setTarget_status(String target_status) {
        this.target_status = target_status;
    }

    /**
     * Writes source_url, just as setSource_url does; either setter overwrites a value the other
     * stored.
     */
    public void setSourcedomain(String source_url)
    {
        this.source_url = source_url;
    }

    /**
     * Writes target_url, the same field as setTarget_url.
     */
    public void setTargetdomain(String target_url)
    {
        this.target_url = target_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public void setSource_ga_code(String source_ga_code) {
        this.source_ga_code = source_ga_code;
    }

    public void setTarget_ga_code(String target_ga_code) {
        this.target_ga_code = target_ga_code;
    }

    public String getSource_url() {
        return this.source_url;
    }
    public String getTarget_url() {
        return this.target_url;
    }
    public String getSource_ga_code() {
        return source_ga_code;
    }
    public String getTarget_ga_code() {
        return target_ga_code;
    }
    /**
     * Prints source_url and target_url under their field names, so values from JSON appear after
     * decrypt, not as received.
     */
    @Override
    public String toString() {
        return "RefuseBean{" +
                "id='" + id + '\'' +
                ", source_id='" + source_id + '\'' +
                ", target_id='" + target_id + '\'' +
                ", source_url='" + source_url + '\'' +
                ", target_url='" + target_url + '\'' +
                ", action='" + action + '\'' +
                ", source_status='" + source_status + '\'' +
                ", target_status='" + target_status + '\'' +
                ", source_ga_code='" + source_ga_code + '\'' +
                ", target_ga_code='" + target_ga_code + '\'' +
                ", rrt='" + rrt + '\'' +
                '}';
    }
}

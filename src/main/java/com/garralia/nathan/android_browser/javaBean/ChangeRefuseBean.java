/*
 * Plain holder for thirteen string fields describing a source and target pair: ids, URLs,
 * statuses, two domain strings, two ga_code values, an action and rrt. It has no JSON constructor,
 * unlike RefuseBean, so every value arrives through one of its two constructors or a setter. The
 * two constructors differ only in rrt, which the twelve-argument form leaves null.
 */
package com.garralia.nathan.android_browser.javaBean;

public class ChangeRefuseBean
{
    private String id;
    private String source_id;
    private String target_id;
    private String source_url;
    private String target_url;
    private String action;
    private String source_status;
    private String target_status;
    /**
     * changeSourcedomain and changeTargetdomain are the only fields this class has beyond
     * RefuseBean's set; in both constructors they sit between target_status and source_ga_code.
     */
    private String changeSourcedomain;
    private String changeTargetdomain;
    private String source_ga_code;
    private String target_ga_code;
    private String rrt;
    /**
     * The thirteen strings are taken by position and all share the type String, so swapping two
     * arguments, for example source_url and target_url, compiles silently; the order is id,
     * source_id, target_id, source_url, target_url, action, source_status, target_status,
     * changeSourcedomain, changeTargetdomain, source_ga_code, target_ga_code, rrt.
     */
    public ChangeRefuseBean(String id, String source_id, String target_id, String source_url, String target_url, String action, String source_status, String target_status,
                            String changeSourcedomain, String changeTargetdomain, String source_ga_code, String target_ga_code, String rrt)
    {
        this.id = id;
        this.source_id = source_id;
        this.target_id = target_id;
        this.source_url = source_url;
        this.target_url = target_url;
        this.action = action;
        this.source_status = source_status;
        this.target_status = target_status;
        this.changeSourcedomain = changeSourcedomain;
        this.changeTargetdomain = changeTargetdomain;
        this.source_ga_code = source_ga_code;
        this.target_ga_code = target_ga_code;
        this.rrt = rrt;
    }

    public String getRrt() {
        return rrt;
    }

    public void setRrt(String rrt) {
        this.rrt = rrt;
    }

    /**
     * Same order as the full constructor minus the trailing rrt, so that field keeps its default
     * null until setRrt is called.
     */
    public ChangeRefuseBean(String id, String source_id, String target_id, String source_url, String target_url, String action, String source_status, String target_status, String changeSourcedomain, String changeTargetdomain, String source_ga_code, String target_ga_code) {
        this.id = id;
        this.source_id = source_id;
        this.target_id = target_id;
        this.source_url = source_url;
        this.target_url = target_url;
        this.action = action;
        this.source_status = source_status;
        this.target_status = target_status;
        this.changeSourcedomain = changeSourcedomain;
        this.changeTargetdomain = changeTargetdomain;
        this.source_ga_code = source_ga_code;
        this.target_ga_code = target_ga_code;
    }

    public void setSource_ga_code(String source_ga_code) {
        this.source_ga_code = source_ga_code;
    }

    public void setTarget_ga_code(String target_ga_code) {
        this.target_ga_code = target_ga_code;
    }

    public String getSource_ga_code() {
        return source_ga_code;
    }

    public String getTarget_ga_code() {
        return target_ga_code;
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
    /**
     * Unlike RefuseBean, this class has no getSourcedomain alias, so the URLs are read only
     * through getSource_url and getTarget_url.
     */
    public String getSource_url() { return source_url; }
    public String getTarget_url() { return target_url; }
    public String getAction() {
        return action;
    }
    public String getSource_status() {
        return source_status;
    }
    public String getTarget_status() {
        return target_status;
    }
    public String getChangeSourcedomain() {
        return changeSourcedomain;
    }
    public String getChangeTargetdomain() {
        return changeTargetdomain;
    }



    /**
     * Each setter overwrites one field with no checks; null is accepted and later prints as null
     * in toString.
     */
    public void setId(String id) {
        this.id = id;
    }
    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }
    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }
    public void setSource_url(String source_url) { this.source_url = source_url; }
    public void setTarget_url(String target_url) { this.target_url = target_url; }
    public void setAction(String action) {
        this.action = action;
    }
    public void setSource_status(String source_status) {
        this.source_status = source_status;
    }
    public void setTarget_status(String target_status) {
        this.target_status = target_status;
    }
    public void setChangeSourcedomain(String changeSourcedomain) {
        this.changeSourcedomain = changeSourcedomain;
    }
    public void setChangeTargetdomain(String changeTargetdomain) {
        this.changeTargetdomain = changeTargetdomain;
    }

    /**
     * Fields are printed in constructor order, with string values in single quotes; a null field
     * appears as 'null'.
     */
    @Override
    public String toString() {
        return "ChangeRefuseBean{" +
                "id='" + id + '\'' +
                ", source_id='" + source_id + '\'' +
                ", target_id='" + target_id + '\'' +
                ", source_url='" + source_url + '\'' +
                ", target_url='" + target_url + '\'' +
                ", action='" + action + '\'' +
                ", source_status='" + source_status + '\'' +
                ", target_status='" + target_status + '\'' +
                ", changeSourcedomain='" + changeSourcedomain + '\'' +
                ", changeTargetdomain='" + changeTargetdomain + '\'' +
                ", source_ga_code='" + source_ga_code + '\'' +
                ", target_ga_code='" + target_ga_code + '\'' +
                ", rrt='" + rrt + '\'' +
                '}';
    }
}

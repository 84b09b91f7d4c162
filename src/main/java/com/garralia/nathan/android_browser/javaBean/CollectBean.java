/*
 * Holds one saved page: title, a real and a display URL, source and target domains, an icon image
 * path, a one-character text, two ids and a select flag. It can be built from nine strings or from
 * a JSONObject, where text is derived from the title rather than read. Its getters reuse
 * BrowserHistoryBean's names, so getTitle, getHideUrl, getViewUrl, getSource and getTarget return
 * web_title, real_url, display_url, source_domain and target_domain.
 */
package com.garralia.nathan.android_browser.javaBean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectBean implements Serializable
{
    public String web_title;
    public String real_url;
    public String display_url;
    public String source_domain;
    public String target_domain;
    public String icon_image;
    /**
     * Only the JSON constructor derives this from web_title; the nine-argument constructor and
     * setText store whatever is passed.
     */
    public String text;
    public String source_id;
    public String target_id;
    public boolean select = false;

    public CollectBean(String web_title, String real_url, String display_url, String source_domain,
                       String target_domain, String icon_image, String text, String source_id, String target_id)
    {
        super();
        this.web_title = web_title;
        this.real_url = real_url;
        this.display_url = display_url;
        this.source_domain = source_domain;
        this.target_domain = target_domain;
        this.icon_image = icon_image;
        this.text = text;
        this.source_id = source_id;
        this.target_id = target_id;
    }


    /**
     * Missing keys leave fields null, and the shared try block stops reading at the first
     * getString that throws, keeping the fields set before it.
     */
    public CollectBean(JSONObject jsonObject)
    {
        try {
            if (jsonObject.has("web_title")) {
                this.web_title = jsonObject.getString("web_title");
                // Takes the title's first character as text: a web_title of "News" gives text "N";
                // an empty title skips this and leaves text null.
                if (!web_title.isEmpty()) {
                    this.text = String.valueOf(web_title.charAt(0));
                }
            }
            if(jsonObject.has("real_url")) {
                this.real_url = jsonObject.getString("real_url");
            }
            if (jsonObject.has("display_url")) {
                this.display_url = jsonObject.getString("display_url");
            }
            if (jsonObject.has("source_domain")) {
                this.source_domain = jsonObject.getString("source_domain");
            }
            if (jsonObject.has("target_domain")) {
                this.target_domain = jsonObject.getString("target_domain");
            }
            if (jsonObject.has("icon_image")) {
                this.icon_image = jsonObject.getString("icon_image");
            }
            if (jsonObject.has("target_id")) {
                this.target_id = jsonObject.getString("target_id");
            }
            if (jsonObject.has("source_id")) {
                this.source_id = jsonObject.getString("source_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle()
    {
        return web_title;
    }

    public String getHideUrl()
    {
        return real_url;
    }

    public String getViewUrl()
    {
        return display_url;
    }

    public String getSource()
    {
        return source_domain;
    }

    public String getTarget()
    {
        return target_domain;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Reads icon_image, the value stored from the "icon_image" JSON key or set through
     * setImagePath.
     */
    public String getImagePath() {
        return this.icon_image;
    }


    /**
     * Changing the title here does not recompute text, so text keeps the initial derived at
     * construction, for example "N" after renaming "News" to "Sport".
     */
    public void setTitle(String web_title) {
        this.web_title = web_title;
    }

    public void setHideUrl(String real_url) {
        this.real_url = real_url;
    }

    public void setViewUrl(String display_url) {
        this.display_url = display_url;
    }

    public void setSource(String source_domain) {
        this.source_domain = source_domain;
    }

    public void setTarget(String target_domain) {
        this.target_domain = target_domain;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setImagePath(String icon_image)
    {
        this.icon_image = icon_image;
    }


    /**
     * Prints the stored field names, not the getter names, so web_title appears where callers used
     * getTitle.
     */
    @Override
    public String toString() {
        return "CollectBean{" +
                "web_title='" + web_title + '\'' +
                ", real_url='" + real_url + '\'' +
                ", display_url='" + display_url + '\'' +
                ", source_domain='" + source_domain + '\'' +
                ", target_domain='" + target_domain + '\'' +
                ", icon_image='" + icon_image + '\'' +
                ", text='" + text + '\'' +
                ", source_id='" + source_id + '\'' +
                ", target_id='" + target_id + '\'' +
                ", select=" + select +
                '}';
    }
}

/*
 * Holds one news item as filled by CMApi.getNews. toString prints url under the label "link" and
 * metaString under "lastUpdateString", and leaves out imageUrl.
 */
package com.belvilia.currencyconverter.model;

public class NewModel {
    public String title = "";
    public String url = "";
    public String desc = "";
    public String metaString = "";
    public String imageUrl = null;

    @Override
    public String toString() {
        return "NewModel{" +
                "title='" + title + '\'' +
                ", link='" + url + '\'' +
                ", desc='" + desc + '\'' +
                ", lastUpdateString='" + metaString + '\'' +
                '}';
    }
}

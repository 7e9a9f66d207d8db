/*
 * Holds one entry of the server's dictionary list and is filled from JSON by the list downloader.
 * Name, link, language and summary start as empty strings, while version starts as null, so an
 * entry without "ver" reports a null version.
 */
package com.rensatia.android.dextrlite.server;

/**
 * Bean object for dictionary add-on description
 * It handles various fields
 */
public class DictionaryAddon {

    private String name = "";
    private String version;
    private String link = "";
    private String language = "";
    private String summary = "";

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLanguage() {
        return language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}

/*
 * Mutable holder for one message record: date, title, body, target module, reference number and
 * read state. All six fields are Strings with plain getters and setters that store whatever they
 * are given, null included, with no checks or conversions.
 */
package com.telsavia.rider.model;

public class FCMMessages {
    String onDate;
    String title;
    String body;
    String forModule;
    String refNo;
    /**
     * Read state is kept as text rather than a boolean, so its meaning depends on the string
     * values callers write.
     */
    String read;

    public String getOnDate() {
        return onDate;
    }

    public void setOnDate(String onDate) {
        this.onDate = onDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getForModule() {
        return forModule;
    }

    public void setForModule(String forModule) {
        this.forModule = forModule;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }
}

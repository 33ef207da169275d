/*
 * Bean describing an app update: an intro text, a force flag, a download URL and a file name, with
 * plain getters and setters. The URL and name match what UpdateManager takes through setApkUrl and
 * setApkname.
 */
package com.drabetor.nimconn.bean;

public class AppVersion extends BaseBean {

    private String intro;

    private boolean force;

    private String url;

    private String filename;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}

package com.qiyukf.unicorn.ysfkit.unicorn.model;

/**
 * A sticker package as the server lists it. Id -1 is the default emoji set; status 1 is open, 0 closed.
 */
public class StickerInfo {

    private long id;
    /**
     * Compared with 1 for open and 0 for closed; other values are kept as given.
     */
    private int status;
    private String name;
    /**
     * The package's address on the server.
     */
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

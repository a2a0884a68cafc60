/*
 * Carries one list of file paths, stored and returned as the same reference; the list may be null
 * or empty.
 */
package com.dorvolin.ltyx.beans;

import java.util.List;

/**
 * Files to upload, as sent from JS.
 */
public class UploadBean {

    private List<String> filePathList;

    public List<String> getFilePathList() {
        return filePathList;
    }

    public void setFilePathList(List<String> filePathList) {
        this.filePathList = filePathList;
    }
}

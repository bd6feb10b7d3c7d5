/*
 * Describes one server-side file entry by a type text, an m text and its list of FileCheck
 * records, plus a download counter.
 */
package com.rentedex.cmp.plugins.offlinecontacts.entity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FileFromServer {

    private String type;
    private String m;
    private List<FileCheck> fileCheck;
    /**
     * Starts at zero in the constructor; as an AtomicInteger it can be incremented from several
     * threads without losing counts.
     */
    private AtomicInteger downloadCount;

    public FileFromServer(){
        this.downloadCount = new AtomicInteger(0);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFileCheck(List<FileCheck> fileCheck) {
        this.fileCheck = fileCheck;
    }

    public List<FileCheck> getFileCheck() {

        return fileCheck;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getType() {
        return type;
    }

    public String getM() {
        return m;
    }

}

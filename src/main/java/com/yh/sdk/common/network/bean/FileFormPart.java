package com.yh.sdk.common.network.bean;

/**
 * A file field of a multipart form: the part's file name and its bytes.
 */
public class FileFormPart {
    private String fileName;
    private byte[] byteArray;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }
}

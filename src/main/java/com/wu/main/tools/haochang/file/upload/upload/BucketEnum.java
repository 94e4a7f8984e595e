package com.wu.main.tools.haochang.file.upload.upload;

/**
 * Storage bucket an uploaded picture is filed under; its name travels in the upload apply
 * request (FilePicture's "bucket").
 */
public enum BucketEnum {
    AVATAR("avatar"),
    PICTURE("picture");

    private String bucket;

    BucketEnum(String bucket) {
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }
}

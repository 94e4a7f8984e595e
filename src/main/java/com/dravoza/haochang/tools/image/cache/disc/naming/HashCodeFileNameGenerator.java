package com.dravoza.haochang.tools.image.cache.disc.naming;

/**
 * 使用 {@link String#hashCode()}-URI的哈希码来作为文件的名字
 * Names image file as image URI {@linkplain String#hashCode() hashcode}.
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        // Distinct URIs may share a hash, and so one file.
        return String.valueOf(imageUri.hashCode());
    }

}

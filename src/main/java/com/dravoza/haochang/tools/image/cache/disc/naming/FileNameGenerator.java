package com.dravoza.haochang.tools.image.cache.disc.naming;

/**
 * 缓存文件名称生成器接口
 */
public interface FileNameGenerator {
    /** 根据图像URI生成文件名 */
    String generate(String imageUri);
}

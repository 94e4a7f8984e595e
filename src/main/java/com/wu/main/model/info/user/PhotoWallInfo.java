/*
 * Pairs an image URL with the TrendInfo it came from. Both are set in the constructor or through
 * plain setters, with no parsing or checks.
 */
package com.wu.main.model.info.user;

import com.wu.main.model.info.circle.TrendInfo;

public class PhotoWallInfo {
    String imageUrl;
    TrendInfo trendInfo;

    public PhotoWallInfo(String imageUrl, TrendInfo trendInfo) {
        this.imageUrl = imageUrl;
        this.trendInfo = trendInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public TrendInfo getTrendInfo() {
        return trendInfo;
    }

    public void setTrendInfo(TrendInfo trendInfo) {
        this.trendInfo = trendInfo;
    }
}

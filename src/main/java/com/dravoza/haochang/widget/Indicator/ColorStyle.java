/*
 * Two indicator colour styles, which BannerView maps to the colours of its dot paints.
 */
package com.dravoza.haochang.widget.Indicator;

/**
 * @des 绘制颜色-样式
 */

public enum ColorStyle
{
    Style1,
    Style2
}

// Tencent IM replacement (in process): the sizes an image element is offered in.
package com.tencent.imsdk;

public enum TIMImageType {
    Original, Thumb, Large
}

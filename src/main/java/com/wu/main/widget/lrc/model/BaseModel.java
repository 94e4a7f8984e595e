/*
 * Empty Serializable base that the lyric model classes extend; it adds no members.
 */
package com.wu.main.widget.lrc.model;

import java.io.Serializable;

public class BaseModel implements Serializable  {
}

/*
 * Adds no behavior; builds a MediaEnum from an id and a name.
 */
package com.wu.main.tools.haochang.media.play;

import com.wu.main.tools.haochang.media.MediaEnum;

public class PlayEnum extends MediaEnum {
    public PlayEnum(int id, String name) {
        super(id, name);
    }
}

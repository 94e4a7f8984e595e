/*
 * Holds a process-wide selection of at most MAX_NUM (3) CoursesTest items in a static list, with
 * entries matched by case-insensitive id. Adding or removing an item posts the new count through
 * EventProxy, and adding to a full list posts an out-of-range event instead. getList returns a
 * copy, so callers cannot change the shared list through it.
 */
package com.wu.main.controller.activities.ask;

import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.model.info.ask.CoursesTest;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;

import java.util.ArrayList;
import java.util.List;

public class SelectAudioManager {
    private static final List<CoursesTest> list = new ArrayList<>();
    public static final int MAX_NUM = 3;
    /**
     * A new ArrayList is filled each time, so changes to the result do not reach the shared
     * selection.
     */
    public static ArrayList<CoursesTest> getList() {
        ArrayList<CoursesTest> listTemp = new ArrayList<>();
        listTemp.addAll(list);
        return listTemp;
    }

    public static void clearList(){
        list.clear();
    }

    public static void addAudio(CoursesTest test){
        boolean isContained = false;
        // The duplicate scan runs only when the list has entries and test is not null. An id
        // already present, in any letter case, adds nothing and posts no event.
        if (list.size() > 0 && test != null){
            for (CoursesTest temp : list){
                if (temp != null && temp.getId().equalsIgnoreCase(test.getId())){
                    isContained = true;
                    break;
                }
            }
        }
        if (!isContained){
            // With 3 items already stored, a fourth distinct item is refused and only the
            // out-of-range event is sent.
            if (list.size() < MAX_NUM){
                list.add(test);
                // EVENT_SELECT_NUMBER_CHANGE carries the new count. EVENT_SELECT_OUT_OF_RANGE means the list
                // is already full.
                EventProxy.notifyEvent(IEventConstant.EVENT_SELECT_NUMBER_CHANGE, list.size());
            } else {
                EventProxy.notifyEvent(IEventConstant.EVENT_SELECT_OUT_OF_RANGE);
            }
        }
    }

    public static void removeAudio(String id){
        if (!CollectionUtils.isEmpty(list)){
            for (CoursesTest temp : list){
                if (temp != null && temp.getId().equalsIgnoreCase(id)){
                    // The loop breaks right after removing, so iteration does not continue over
                    // the changed list. Only the first matching id is removed.
                    list.remove(temp);
                    EventProxy.notifyEvent(IEventConstant.EVENT_SELECT_NUMBER_CHANGE, list.size());
                    break;
                }
            }
        }
    }

    public static boolean isSelected(String id){
        boolean value = false;
        if (!CollectionUtils.isEmpty(list)){
            for (CoursesTest temp : list){
                // Null entries and entries with a null id are skipped, and the result is false for
                // an empty list.
                if (temp != null && temp.getId() != null){
                    if (temp.getId().equalsIgnoreCase(id)){
                        value = true;
                        break;
                    }
                }
            }
        }
        return value;
    }
}

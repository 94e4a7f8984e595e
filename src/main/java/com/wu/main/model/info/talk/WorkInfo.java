/*
 * Mutable holder for one assigned work item: id, name, label and a type code. It does no parsing
 * of its own and is filled through setters, and subclasses add the title or picture that their
 * kind of work needs.
 */
package com.wu.main.model.info.talk;

/**
 * 布置作业中的一项作业(练习、课程或音频)
 */
public class WorkInfo {
    private String id;    // 作业对应的id
    private String name;  // 名称
    private String label; // 标签,如"课程"
    private int type;     // 作业类型,见PostAssignmentAdapter.TYPE_*

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

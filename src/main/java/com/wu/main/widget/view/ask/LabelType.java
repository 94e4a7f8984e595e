/*
 * Five label kinds with ids 0 to 4; no lookup from id back to a constant exists.
 */
package com.wu.main.widget.view.ask;

public enum LabelType {

    well(0),
    bad(1),
    severity(2),
    draft(3),
    edit(4);

    private int id;

    LabelType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}

/*
 * Result of one sung note; value is the row state code that IntonationView draws.
 */
package com.wu.main.widget.view.intonation;

public enum NoteStatus {
    pass("pass",4),miss("miss",2),bad("bad",3);
    String name;
    int value;
    NoteStatus(String name ,int value){
        this.name = name;
        this.value = value;
    }

}

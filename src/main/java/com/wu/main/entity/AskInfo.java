/*
 * Holds one question being composed: its text, a recorded voice file with its length, and a list
 * of practice recordings kept as JSON text. The table columns and the JSON form overlap only in
 * text, soundFile and soundTime. The row adds the user key and practiceList, and the JSON form
 * adds questionType, isOpen and soundType. practiceList stays a raw string and is decoded into
 * CoursesTest objects on each call to getCourseTestList, so changes made to the returned list are
 * not stored back.
 */
package com.wu.main.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.wu.main.model.info.ask.CoursesTest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A question draft. As a table row (AskDao) _id is the user id, so each user keeps one draft of
 * text, voice and practice list; questionType, isOpen and soundType are carried only by toJson and
 * the JSON constructor.
 */
@DatabaseTable(tableName = "AskInfo")
public class AskInfo
{
	public static final String TABLE_NAME = "AskInfo";
	
	/**
	 * Marked id = true, so this is the row's primary key. Only the user-draft constructor sets it;
	 * every other constructor leaves it at 0.
	 */
	@DatabaseField(columnName = "_id", id = true)
	private long _id;
	
	private int questionType;
	
	private int isOpen;
	
    /**
     * 提交问题的文字
     */
    @DatabaseField(columnName = "text")
    private String text;

    /**
     * 提交问题的语音
     */
    @DatabaseField(columnName = "soundFile")
    private String soundFile;

    /**
     * 提交问题的语音时长
     */
    @DatabaseField(columnName = "soundTime")
    private int soundTime;

    /**
     * 提交问题的练习音频(CoursesTest的JSON数组)
     */
    @DatabaseField(columnName = "practiceList")
    private String practiceList;
    
    private int soundType;
    
    
    /**
     * ORMLite needs this no-argument constructor to create an instance before it fills the columns
     * from a row.
     */
    public AskInfo()
    {
    }
    

    /**
     * Fills only the fields that the JSON form carries. _id and practiceList stay at 0 and null,
     * so such an object gives an empty getCourseTestList.
     */
    public AskInfo(int questionType, int isOpen, String text, String soundFile, int soundTime, int soundType)
    {
		super();
		this.questionType = questionType;
		this.isOpen = isOpen;
		this.text = text;
		this.soundFile = soundFile;
		this.soundTime = soundTime;
		this.soundType = soundType;
	}

	/**
	 * A user's draft, keyed by the user id.
	 */
	public AskInfo(int userId, String text, String soundFile, int soundTime, String practiceList)
	{
		this._id = userId;
		this.text = text;
		this.soundFile = soundFile;
		this.soundTime = soundTime;
		this.practiceList = practiceList;
	}

	public AskInfo(JSONObject jsonObj)
    {
    	// optInt and optString fall back to 0 and to an empty string for missing keys, so an
    	// absent text comes back empty rather than null. _id and practiceList are never read here.
    	this.questionType = jsonObj.optInt("questionType");
    	this.isOpen = jsonObj.optInt("isOpen");
    	this.text = jsonObj.optString("text");
    	this.soundFile = jsonObj.optString("soundFile");
    	this.soundTime = jsonObj.optInt("soundTime");
    	this.soundType = jsonObj.optInt("soundType");
    }
    
    /**
     * _id and practiceList are left out, so the result round-trips through the JSON constructor
     * but not through the table row.
     */
    public JSONObject toJson() 
    {
        JSONObject jobj = new JSONObject();
        try 
        {
        	jobj.put("questionType", questionType);
        	jobj.put("isOpen", isOpen);
        	jobj.put("text", text);
        	jobj.put("soundFile", soundFile);
        	jobj.put("soundTime", soundTime);
        	jobj.put("soundType", soundType);
        }
        catch (JSONException e) 
        {
            e.printStackTrace();
        }
        
        return jobj;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSoundFile() {
        return soundFile;
    }

    public void setSoundFile(String soundFile) {
        this.soundFile = soundFile;
    }

    public int getSoundTime() {
        return soundTime;
    }

    public void setSoundTime(int soundTime) {
        this.soundTime = soundTime;
    }
	
    /**
     * The draft's practice list, empty when there is none or it does not parse.
     */
    public ArrayList<CoursesTest> getCourseTestList() {
        ArrayList<CoursesTest> list = new ArrayList<>();
        try {
            // Each call parses the stored string anew. For example, a stored array of two objects
            // gives a list of two CoursesTest instances, each built from its own slot.
            JSONArray array = new JSONArray(practiceList == null ? "[]" : practiceList);
            for (int i = 0; i < array.length(); i++) {
                list.add(new CoursesTest(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public int getSoundType() {
        return soundType;
    }


	public int getQuestionType() {
		return questionType;
	}

	/**
	 * Returns this so that it can be chained, as in new AskInfo().setQuestionType(t).setIsOpen(o).
	 */
	public AskInfo setQuestionType(int questionType) {
		this.questionType = questionType;
		return this;
	}


	public int getIsOpen() {
		return isOpen;
	}


	public AskInfo setIsOpen(int isOpen) {
		this.isOpen = isOpen;
		return this;
	}

	
}

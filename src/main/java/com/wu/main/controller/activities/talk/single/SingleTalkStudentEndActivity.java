package com.wu.main.controller.activities.talk.single;

/**
 * Description: 单聊分组聊天：学生端结束UI. The end screen already shows the teacher to anyone
 * who is not a teacher; this class only gives the student's end screen its own type, which
 * GlobalMenuUtils tells apart.
 */
public class SingleTalkStudentEndActivity extends SingleTalkTeacherEndActivity {
}

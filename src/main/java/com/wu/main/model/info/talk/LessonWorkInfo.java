package com.wu.main.model.info.talk;

/**
 *
 * 老师课件中的作业信息
 */
public class LessonWorkInfo  extends WorkInfo{
}

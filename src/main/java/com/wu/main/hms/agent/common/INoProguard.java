package com.wu.main.hms.agent.common;

/**
 * 混淆规则NoProguard接口
 */
public interface INoProguard {
}

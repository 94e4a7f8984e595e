/*
 * Placeholder class whose only method, analysis, does nothing.
 */
package com.wu.main.tools.thirdparty.im;

public class TalkModel
{
    public static void analysis(){}
}

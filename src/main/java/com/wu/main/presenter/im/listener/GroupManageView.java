/*
 * Empty marker interface for a group management view; it declares no methods.
 */
package com.wu.main.presenter.im.listener;

public interface GroupManageView {
}

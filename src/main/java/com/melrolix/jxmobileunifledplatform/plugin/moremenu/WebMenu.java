/*
 * Mutable holder for one "more" menu entry; neither field is validated.
 */
package com.melrolix.jxmobileunifledplatform.plugin.moremenu;

/**
 * 网页右上角"更多"菜单项：显示名称 menuName，点击后回传给页面的 menuAction。
 */
public class WebMenu {

    private String menuName;
    /**
     * Null until setMenuAction is called.
     */
    private String menuAction;

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuAction() {
        return menuAction;
    }

    public void setMenuAction(String menuAction) {
        this.menuAction = menuAction;
    }
}

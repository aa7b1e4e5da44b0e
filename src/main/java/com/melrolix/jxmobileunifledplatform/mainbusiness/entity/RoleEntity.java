/*
 * Data holder for a user role, the group it belongs to and the page to open for it. No field is
 * checked or derived.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.entity;

/**
 * 角色：roleId 对应 JSON roleCode；分组信息 groupId/groupName（如 "运营管理人员"、"营销人员"）。
 */
public class RoleEntity {

    private String roleId;
    private String roleName;
    private String groupId;
    private String groupName;
    private String targetUrl;   // 角色菜单跳转地址

    /**
     * The no-argument constructor leaves every field null, to be filled through the setters.
     */
    public RoleEntity() {
    }

    /**
     * Arguments go name first, then id, the reverse of the field order. Swapping them at a call
     * site silently stores the id as the name.
     */
    public RoleEntity(String roleName, String roleId) {
        this.roleName = roleName;
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}

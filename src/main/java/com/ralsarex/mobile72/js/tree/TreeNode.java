package com.ralsarex.mobile72.js.tree;

/**
 * One row of a tree list. Nodes are kept in a flat list in depth-first order, so a node's
 * children are the nodes right after it with a higher level.
 */
public class TreeNode {

	private String id;
	private String parentId;
	private String name;
	private int level;// 1 为顶层
	private boolean expanded;
	private boolean hasParent;
	private boolean hasChildren;
	private boolean checked;
	private boolean classNode;// 班级节点
	private boolean member;// 成员（叶子）节点
	private int sex;
	private boolean selectable;
	private String avatar;// 班级头像
	private int classroomType;
	private int userRole;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setClassNode(boolean classNode) {
		this.classNode = classNode;
	}

	public void setMember(boolean member) {
		this.member = member;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getClassroomType() {
		return classroomType;
	}

	public void setClassroomType(int classroomType) {
		this.classroomType = classroomType;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}
}

/*
 * Bound parent, described by identity and phone as read-only strings.
 */
package com.lanvora.shouji.student.bean;

/**
 * 绑定的家长
 */
public class BindRelationModel {

	private String identity;
	private String phone;

	public String getIdentity() {
		return identity;
	}

	public String getPhone() {
		return phone;
	}
}

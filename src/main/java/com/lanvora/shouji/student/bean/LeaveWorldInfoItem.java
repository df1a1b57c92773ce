package com.lanvora.shouji.student.bean;

/**
 * 留言的回复(GetPostComments)
 */
public class LeaveWorldInfoItem {
}

package com.lanvora.shouji.student.bean;

/**
 * 分页列表的公共接口
 */
public interface IPageList {
	
}

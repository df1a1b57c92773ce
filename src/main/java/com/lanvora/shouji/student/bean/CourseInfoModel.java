/*
 * Data holder for one course's details: identifiers, pricing and ownership flags, scores, practice
 * state, teacher, video playlist, sharing content and visitors. Every scalar field is a String, so
 * flags and numbers need parsing or text comparison before use. Each field has a plain getter and
 * setter with no checks. The getters return the stored references themselves, so editing a list
 * obtained from getVideo_playlist or getUserlist changes the model.
 */
package com.lanvora.shouji.student.bean;

import java.util.ArrayList;

public class CourseInfoModel {

	private String cid;
	private String name;
	private String subject_id;
	/**
	 * Flags such as is_free, is_half and is_mycourse are text, so compare them with equals rather
	 * than ==, and expect null when a field was never set.
	 */
	private String is_free;
	private String difficulty;
	private String is_half;
	private String status;
	private String is_mycourse;
	private String expiry_date;
	private String readable_duration;
	private String img;
	private String video_id;
	private String video_unique;
	private String summary;
	/**
	 * real_num and num are counts held as text; Integer.parseInt throws NumberFormatException for
	 * null or non-numeric text, so guard before converting.
	 */
	private String real_num;
	private String num;
	/**
	 * The four score fields are likewise strings; arithmetic on them, such as comparing my_score
	 * with avg_score, needs parsing first.
	 */
	private String total_score;
	private String avg_real_score;
	private String avg_score;
	private String my_score;
	/**
	 * practiceid, practice_mode and practice_num are set independently; nothing here keeps them
	 * consistent with each other.
	 */
	private String practiceid;
	private String practice_mode;
	private String practice_num;
	private String teacher_uid;
	private String teacher_realname;
	private String croot_id;
	private String book_id;
	
	/**
	 * Ordered playlist of VideoModel entries; it is null until set, so check before iterating.
	 */
	private ArrayList<VideoModel> video_playlist;
	/**
	 * share_img, small_share_img, share_link and share_text are separate fields with no relation
	 * enforced here.
	 */
	private String share_img;
	private String small_share_img;
	private String share_link;
	
	/**
	 * usernum and userlist have the same names and types as in CourseVisitList; this class does
	 * not check that the count matches the list size.
	 */
	private String usernum;
	
	private ArrayList<CourseVisitModel> userlist;
	private String share_text;
	private String dialogue_text;
	
	
	/**
	 * Accessors follow a different order from the field declarations, so look them up by name.
	 */
	public String getPractice_num() {
		return practice_num;
	}
	public void setPractice_num(String practice_num) {
		this.practice_num = practice_num;
	}
	public String getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(String practiceid) {
		this.practiceid = practiceid;
	}
	public String getPractice_mode() {
		return practice_mode;
	}
	public void setPractice_mode(String practice_mode) {
		this.practice_mode = practice_mode;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSubject_id() {
		return subject_id;
	}
	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}
	public String getIs_free() {
		return is_free;
	}
	public void setIs_free(String is_free) {
		this.is_free = is_free;
	}
	public String getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}
	public String getIs_half() {
		return is_half;
	}
	public void setIs_half(String is_half) {
		this.is_half = is_half;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getIs_mycourse() {
		return is_mycourse;
	}
	public void setIs_mycourse(String is_mycourse) {
		this.is_mycourse = is_mycourse;
	}
	public String getExpiry_date() {
		return expiry_date;
	}
	public void setExpiry_date(String expiry_date) {
		this.expiry_date = expiry_date;
	}
	public String getReadable_duration() {
		return readable_duration;
	}
	public void setReadable_duration(String readable_duration) {
		this.readable_duration = readable_duration;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getVideo_id() {
		return video_id;
	}
	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
	public String getVideo_unique() {
		return video_unique;
	}
	public void setVideo_unique(String video_unique) {
		this.video_unique = video_unique;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getReal_num() {
		return real_num;
	}
	public void setReal_num(String real_num) {
		this.real_num = real_num;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getTotal_score() {
		return total_score;
	}
	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}
	public String getAvg_real_score() {
		return avg_real_score;
	}
	public void setAvg_real_score(String avg_real_score) {
		this.avg_real_score = avg_real_score;
	}
	public String getAvg_score() {
		return avg_score;
	}
	public void setAvg_score(String avg_score) {
		this.avg_score = avg_score;
	}
	public String getMy_score() {
		return my_score;
	}
	public void setMy_score(String my_score) {
		this.my_score = my_score;
	}
	public String getTeacher_uid() {
		return teacher_uid;
	}
	public void setTeacher_uid(String teacher_uid) {
		this.teacher_uid = teacher_uid;
	}
	public String getTeacher_realname() {
		return teacher_realname;
	}
	public void setTeacher_realname(String teacher_realname) {
		this.teacher_realname = teacher_realname;
	}
	public ArrayList<VideoModel> getVideo_playlist() {
		return video_playlist;
	}
	public void setVideo_playlist(ArrayList<VideoModel> video_playlist) {
		this.video_playlist = video_playlist;
	}
	public String getShare_img() {
		return share_img;
	}
	public void setShare_img(String share_img) {
		this.share_img = share_img;
	}
	public String getShare_link() {
		return share_link;
	}
	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}
	public String getSmall_share_img() {
		return small_share_img;
	}
	public void setSmall_share_img(String small_share_img) {
		this.small_share_img = small_share_img;
	}
	public String getUsernum() {
		return usernum;
	}
	public void setUsernum(String usernum) {
		this.usernum = usernum;
	}
	public ArrayList<CourseVisitModel> getUserlist() {
		return userlist;
	}
	public void setUserlist(ArrayList<CourseVisitModel> userlist) {
		this.userlist = userlist;
	}
	public String getShare_text() {
		return share_text;
	}
	public void setShare_text(String share_text) {
		this.share_text = share_text;
	}
	public String getDialogue_text() {
		return dialogue_text;
	}
	public void setDialogue_text(String dialogue_text) {
		this.dialogue_text = dialogue_text;
	}
	public String getCroot_id() {
		return croot_id;
	}
	public void setCroot_id(String croot_id) {
		this.croot_id = croot_id;
	}
	public String getBook_id() {
		return book_id;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}	
	
	

}

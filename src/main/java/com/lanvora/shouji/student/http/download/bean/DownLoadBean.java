/*
 * Persistent LitePal record (through DataSupport) of one offline video download, holding catalogue
 * details, the save folder and byte positions within the temp file. Two beans are equal when uid
 * and videoId match. getIntId, getRealPath and getTempPath are derived from uid, videoId, path and
 * fileType, which have no setters here and are fixed by the constructor.
 */
package com.lanvora.shouji.student.http.download.bean;

import java.io.File;

import org.litepal.crud.DataSupport;

/**
 * 一个离线下载的视频，一行一条记录（按videoId和uid区分）
 * 文件开头是dateLen个字节的过期日期标记，startPos、curPos、endPos都按文件中的位置计
 */
public class DownLoadBean extends DataSupport {

	private String uid;                 //用户id
	private String videoId;             //视频id
	private String goodsId;             //商品id
	private String courseId;            //课程id
	private String subjectId;           //科目id
	private String gradename;           //年级名
	private String subjectname;         //科目名
	private String name;                //视频标题
	private String url;                 //下载地址
	private String difficulty;          //难度
	private String video_duration;      //时长
	private String expiryDate;          //过期日期
	private int dateLen;                //文件开头过期日期标记的长度
	private String isFree;              //课程状态
	private String path;                //保存的文件夹
	private long startPos;              //下次开始下载的位置
	private long curPos;                //当前下载到的位置
	private long endPos;                //结束位置，-1表示还不知道长度
	private int status;                 //下载状态 DownLoadState
	private String fileType;            //文件后缀
	private int downType;               //0下载中 1历史记录 DownLoadType

	public DownLoadBean() {
	}

	/**
	 * Fills every field except curPos and downType, which start at 0 until their setters are
	 * called.
	 */
	public DownLoadBean(String uid, String videoId, String goodsId, String courseId, String subjectId,
			String gradename, String subjectname, String name, String url, String difficulty,
			String video_duration, String expiryDate, int dateLen, String isFree, String path,
			long startPos, long endPos, int status, String fileType) {
		this.uid = uid;
		this.videoId = videoId;
		this.goodsId = goodsId;
		this.courseId = courseId;
		this.subjectId = subjectId;
		this.gradename = gradename;
		this.subjectname = subjectname;
		this.name = name;
		this.url = url;
		this.difficulty = difficulty;
		this.video_duration = video_duration;
		this.expiryDate = expiryDate;
		this.dateLen = dateLen;
		this.isFree = isFree;
		this.path = path;
		this.startPos = startPos;
		this.endPos = endPos;
		this.status = status;
		this.fileType = fileType;
	}

	/**
	 * uid和videoId的数字连在一起取int，作为下载列表中的key：uid "12"，videoId "345" 得 12345
	 */
	public int getIntId() {
		// The concatenated string is parsed as a long and then cast, so a number above the int
		// range keeps only its low 32 bits; a null or non-numeric uid or videoId makes parseLong
		// throw NumberFormatException.
		return (int) Long.parseLong(uid + videoId);
	}

	/**
	 * 下载完成后的文件：path/videoId.fileType
	 */
	public String getRealPath() {
		// Example: path /sdcard/v, videoId 42 and fileType mp4 give /sdcard/v/42.mp4 where the
		// separator is a slash.
		return path + File.separator + videoId + "." + fileType;
	}

	/**
	 * 下载中的临时文件，完成后改名为getRealPath()
	 */
	public String getTempPath() {
		// With the example above the temp file is /sdcard/v/42.mp4.tmp, in the same folder as the
		// finished file.
		return getRealPath() + ".tmp";
	}

	/**
	 * 同一用户的同一视频算同一个下载
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DownLoadBean)) {
			return false;
		}
		DownLoadBean other = (DownLoadBean) o;
		// Null-safe on both fields; all other fields, including positions and status, are ignored,
		// so two beans for the same video at different progress compare equal.
		return (uid == null ? other.uid == null : uid.equals(other.uid))
				&& (videoId == null ? other.videoId == null : videoId.equals(other.videoId));
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, which keeps the two consistent for sets and
		// map keys.
		return (uid == null ? 0 : uid.hashCode()) * 31 + (videoId == null ? 0 : videoId.hashCode());
	}

	public String getUid() {
		return uid;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getGradename() {
		return gradename;
	}

	public String getSubjectname() {
		return subjectname;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public String getVideo_duration() {
		return video_duration;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public int getDateLen() {
		return dateLen;
	}

	public String getIsFree() {
		return isFree;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public long getCurPos() {
		return curPos;
	}

	public void setCurPos(long curPos) {
		this.curPos = curPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDownType() {
		return downType;
	}

	public void setDownType(int downType) {
		this.downType = downType;
	}
}

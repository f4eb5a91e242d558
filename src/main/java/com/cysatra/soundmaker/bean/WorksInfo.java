/*
 * LitePal model for one saved work. Every field except IsPlaying is stored as a column, and
 * extending LitePalSupport gives each object save and delete. WorksActivity loads these rows
 * ordered by id descending, deletes each row together with the file at FilePath, and sets
 * IsPlaying to mark which row is playing.
 */
package com.cysatra.soundmaker.bean;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class WorksInfo  extends LitePalSupport {
	private long ID ;
	private String FileName ;
	private long Time ;
	private String Name ;
	private String Length ;
	private String Pic ;
	private String Word ;
	private String FilePath ;
	/**
	 * ignore=true keeps this flag out of the table, so it lives only in memory and every loaded
	 * row starts as false.
	 */
	@Column(ignore=true)
	private boolean IsPlaying = false;

	public String getFileName() {
		return FileName;
	}

	public long getTime() {
		return Time;
	}

	public String getName() {
		return Name;
	}

	public String getLength() {
		return Length;
	}

	public String getPic() {
		return Pic;
	}

	public String getWord() {
		return Word;
	}

	public boolean isPlaying() {
		return IsPlaying;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public void setTime(long time) {
		Time = time;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setLength(String length) {
		Length = length;
	}

	public void setPic(String pic) {
		Pic = pic;
	}

	public void setWord(String word) {
		Word = word;
	}

	public void setPlaying(boolean isPlaying) {
		IsPlaying = isPlaying;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public long getID() {
		return ID;
	}

	public void setID(long id) {
		this.ID = id;
	}

}

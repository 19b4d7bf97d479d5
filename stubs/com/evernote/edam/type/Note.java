package com.evernote.edam.type;

/**
 * Part of the Evernote SDK stand-in (see EvernoteSession): a note (Note), its title and its ENML
 * content.
 */
public class Note {

	private String title;

	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

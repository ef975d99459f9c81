/*
 * Wraps a single CommentId object, null until setComment is called.
 */
package com.obrilin.ziwo.net.result;

public class Comment {

	private CommentId comment;

	public CommentId getComment() {
		return comment;
	}

	public void setComment(CommentId comment) {
		this.comment = comment;
	}

}

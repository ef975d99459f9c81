/*
 * Holds only the id string of a comment.
 */
package com.obrilin.ziwo.net.result;

public class CommentId {
	private String id;

	public String getId() {
		return id;
	}
}

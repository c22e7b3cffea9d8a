/*
 * Contract through which a caller hands a list of Topic objects to its implementer.
 */
package it.fentero.forumauth.delegate;

import it.fentero.forumauth.beans.Topic;

import java.util.List;

public interface TopicsDelegate {

	public abstract void setTopics(List<Topic> list);

}

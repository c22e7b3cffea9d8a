/*
 * Contract through which a caller hands one Topic to the implementing object.
 */
package it.fentero.forumauth.delegate;

import it.fentero.forumauth.beans.Topic;

public interface TopicDelegate {

	public abstract void setTopic(Topic topic);

}

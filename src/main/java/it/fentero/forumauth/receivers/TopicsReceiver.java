/*
 * Callback interface that delivers a list of Topic objects to its implementer.
 */
package it.fentero.forumauth.receivers;

import it.fentero.forumauth.beans.Topic;

import java.util.List;

public interface TopicsReceiver {	
	public void callBackHandlerTopics(List<Topic> topics);
}

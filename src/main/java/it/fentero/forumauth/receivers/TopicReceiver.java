/*
 * Callback interface that hands one loaded Topic back to its implementer.
 */
package it.fentero.forumauth.receivers;

import it.fentero.forumauth.beans.Topic;

public interface TopicReceiver 
{	
	public void callBackHandlerTopic(Topic topic);
}

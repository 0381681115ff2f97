/*
 * STAND-IN for the UserMessages conversation of the application server, the
 * one UserMessagesJspBean reaches: it keeps the messages set on it, in order.
 */
package mellanoBeans;

import java.util.Vector;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

import mellano.ejbInfra.infraBeans.interfaces.UserMessage;

public class UserMessages implements EJBObject {

	private Vector m_messages = new Vector();

	public void setUserMessage(UserMessage message) {
		m_messages.addElement(message);
	}

	public UserMessage[] getUserMessages() {
		UserMessage[] messages = new UserMessage[m_messages.size()];
		m_messages.copyInto(messages);
		return messages;
	}

	public EJBHome getEJBHome() {
		return null;
	}

	public Object getPrimaryKey() {
		return null;
	}

	public void remove() {
	}

	public Handle getHandle() {
		return null;
	}

	public boolean isIdentical(EJBObject other) {
		return other == this;
	}
}

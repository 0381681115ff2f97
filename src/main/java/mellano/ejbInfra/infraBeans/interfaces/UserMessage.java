package mellano.ejbInfra.infraBeans.interfaces;

import java.io.Serializable;

/**
 * A message for the user: the id of its text in the resource bundle and the
 * arguments that fill it.
 */
public class UserMessage implements Serializable {

	public String id;
	public Object[] args;

	public UserMessage(String id) {
		this.id = id;
	}
}

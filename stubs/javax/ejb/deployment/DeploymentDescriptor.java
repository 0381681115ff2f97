/*
 * STAND-IN for the EJB 1.0 class javax.ejb.deployment.DeploymentDescriptor,
 * which no registry serves: only the bean home name (the JNDI name) that
 * ConversationToJSPBean reads from a serialized descriptor (-D file.ser).
 */
package javax.ejb.deployment;

import java.io.Serializable;

import javax.naming.Name;

public class DeploymentDescriptor implements Serializable {

	private Name m_beanHomeName = null;

	public Name getBeanHomeName() {
		return m_beanHomeName;
	}

	public void setBeanHomeName(Name beanHomeName) {
		m_beanHomeName = beanHomeName;
	}
}

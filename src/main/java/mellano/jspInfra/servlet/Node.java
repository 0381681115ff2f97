/*
 * Builds a named tree node that holds its children as Vector elements, an optional value, and a
 * map from method names to parameter arrays. Children are found by a linear scan comparing names.
 */
package mellano.jspInfra.servlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Node extends Vector
{
	public String strName;
	public Object objValue;
	
	/**
	 * Holds one parameter array per method name; adding the same method again replaces the earlier
	 * array.
	 */
	public Hashtable hshInvocations;
	
		
	public Node(String strName, Object objValue)
	{
		this.strName = strName;
		this.objValue = objValue;
		
		hshInvocations= new Hashtable();
	}
	
	public Node(String strName)
	{
		this.strName = strName;
		this.objValue = null;
		
		hshInvocations= new Hashtable();
	}
	
	public Node()
	{
		this.strName = null;
		this.objValue = null;
		
		hshInvocations= new Hashtable();
	}
	
	public void addInvocation(String strMethod, Object [] objParams)
	{
		// The Hashtable refuses null keys and values, so both strMethod and objParams must be
		// non-null.
		hshInvocations.put(strMethod, objParams);
	}

	public Enumeration getInvocationMethods()
	{
		return hshInvocations.keys();
	}
	
	public void addChild(Node elmtContained)
	{
		this.addElement(elmtContained);		
	}
	
	public Enumeration getChildren()
	{
		return this.elements();
	}
	
	public Object [] getInvocationParams(String strMethod)
	{
		return (Object[])hshInvocations.get(strMethod);
	}
	
	public boolean isChild(java.lang.String strChildName)
	{
		Enumeration enm= this.getChildren();
		
		Node nChild= null;
		
		while (enm.hasMoreElements())
		{
			nChild= (Node)enm.nextElement();
			// Returns on the first child with this name. A child built with the no-name
			// constructor makes equals throw here.
			if (nChild.strName.equals(strChildName))
			{
				return true;
			}
		
		}
		return false;
	}
	
	public Node getChild(java.lang.String strChildName)
	{
		Enumeration enm= this.getChildren();
		
		Node nChild= null;
		
		while (enm.hasMoreElements())
		{
			nChild= (Node)enm.nextElement();
			if (nChild.strName.equals(strChildName))
			{
				return nChild;
			}
		
		}
		// Returns null when no child has the name; isChild gives the same answer as a boolean.
		return null;
	}
	
}

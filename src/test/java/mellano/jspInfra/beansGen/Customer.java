/*
 * Declares the properties the generators find as getter and setter pairs: a name, a
 * classification, an int age, an Address and a String array. Every setter and the two actions,
 * validate and store, may throw ValidationException, and every method may throw RemoteException.
 */
package mellano.jspInfra.beansGen;

import mellano.ejbInfra.exceptions.ValidationException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** The test's conversation interface, for the generators. */
public interface Customer extends EJBObject {
    String getName() throws RemoteException;
    void setName(String name) throws RemoteException, ValidationException;
    String getClassification() throws RemoteException;
    void setClassification(String classification) throws RemoteException, ValidationException;
    int getAge() throws RemoteException;
    void setAge(int age) throws RemoteException, ValidationException;
    Address getAddress() throws RemoteException;
    void setAddress(Address address) throws RemoteException, ValidationException;
    /**
     * The array type gets no Formatter or JspStruct of its own in the generated list.
     */
    String[] getTags() throws RemoteException;
    void setTags(String[] tags) throws RemoteException, ValidationException;
    void validate() throws RemoteException, ValidationException;
    void store() throws RemoteException, ValidationException;
}

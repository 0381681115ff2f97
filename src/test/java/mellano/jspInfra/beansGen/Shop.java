package mellano.jspInfra.beansGen;

import javax.ejb.EJBObject;

/** A conversation interface that extends the EJB interface and another conversation. */
public interface Shop extends EJBObject, Customer {
}

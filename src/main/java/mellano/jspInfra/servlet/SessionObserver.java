package mellano.jspInfra.servlet;

import mellano.jutil.message.Messenger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This class will be put in to the user Session and will react when the Session is Unbinded
 * It will log out the User.
 */
public class SessionObserver extends Messenger implements HttpSessionBindingListener
{
    // ICS servlet parent
    public ICSServlet    icsParent;

    //***********************************************************************
    /**
     * Constructor
     */
    public SessionObserver( ICSServlet icsParent )
    {
        this.icsParent = icsParent;
    }

    //***********************************************************************
    /**
     * Called if object is bound. Method is currently empty
     */
    public void valueBound(HttpSessionBindingEvent event) {}

    //***********************************************************************
    /**
     * Called if object is Unbinded. The method logouts the user
     */
    public void  valueUnbound(HttpSessionBindingEvent event)
    {
        // Runs whenever the observer leaves the session, including on invalidate and timeout, so
        // every session end logs its user out through the servlet.
        HttpSession session = event.getSession();
        icsParent.logoutUser(session);
    }
}

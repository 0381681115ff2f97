package mellano.jspInfra.servlet;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Invalidating the session unbinds its SessionObserver, which logs the user out. The page shown
 * afterwards comes from the inf_template parameter.
 */
public class  LogoutRequestHandler  extends RequestHandler
{
    //***********************************************************************
    public LogoutRequestHandler( ICSServlet icsServlet, HttpServletRequest request, HttpServletResponse response, Date startDate )
    {
        super(icsServlet, request, response, startDate);
    }

    //***********************************************************************
    public void service()
    {
         // Logout the user
        super.m_httpSession.invalidate();

        // Go to the next page
        super.callNextPage();

        // Set the status of this Request handler to success.
        super.m_successful = true;
    }
}

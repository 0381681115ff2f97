package mellano.jspInfra.servlet;

import mellano.jutil.message.Messenger;

import java.net.URLDecoder;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class will have an extending for each Request Type.
 * For example there will be a LoginRequestHandler which will Login the User Into the System.
 * The instances of this class are created by the RequestHandlerFactory, and have knowledge of the
 * ICSServlet.
 *
 */
abstract public class RequestHandler extends Messenger
{
    // Servlet in which this RequestHAndler belongs to
    protected ICSServlet    m_icsServlet;

	// Servlet objects
	protected HttpServletRequest    m_request;
    protected HttpServletResponse   m_response;

    // Dates 
    protected Date m_startDate;
	protected Date m_endDate;

    // Whether this request successful
    protected boolean m_successful = false;

    // Static variables
    // Template parameter name. It should arrive as a parameter in the URL
    public  static final String TEMPLATE_PARAMETER = "inf_template";

    // Error Page parameter name. It should arrive as a parameter in the URL
    public  static final String ERRORPAGE_PARAMETER = "inf_errorpage";

    // Content Type, in case it's not "text/html"
    public  static final String CONTENT_TYPE_PARAMETER = "inf_contentType";

	public HttpSession m_httpSession = null;
	public String m_SessionId = null;
    //***********************************************************************
    /**
     * This is the constructor of the class. It stores the variables which
     * are passed as parameters and the HTTP session, and leaves the rest for
     * the extended class's constructor. 
	 * @param icsServlet is the main Servlet which support all the service.
     * @param request is the HTTP Servlet Request
     * @param response is the HTTP Servlet Response
     * @param startDate is the start date
     */
    protected RequestHandler( ICSServlet icsServlet, 
                             HttpServletRequest  request, 
                             HttpServletResponse response, 
                             Date startDate )
    {
        m_icsServlet = icsServlet;
        m_request    = request;
        m_response   = response;
        // A null start date falls back to the construction time.
        m_startDate  = ((startDate == null) ? (new Date()) : startDate);
		// getSession(true) creates a session when none exists, so the session and its id are set
		// for every handler.
		m_httpSession = request.getSession(true);
		m_SessionId = m_httpSession.getId();

    }

    //***********************************************************************
    /**
     * This method will be implemented in the extending classes.
     * It will be responsible for executing the logic of the transaction
     * it is handling.
     */
    protected abstract void service() throws Exception;

    //***********************************************************************
    /**
     * returns: Whether this request handler got things done and it's O.K to
     * continue.
     */
    protected boolean isSuccessful()
    {
        return m_successful;
    }

    //***********************************************************************
    /**
     * Logging of performance information. Currently does nothing.
     */
    protected void logPerformances()
    {
    }

    //***********************************************************************
    /**
     * Go back to the error page.
     */
    public void callErrorPage()
    {
        // First get errorPage from the parameters in the request
        String errorPage = null;
        // Only the first inf_errorpage value is used. With none, nothing is forwarded and only an
        // error is logged.
        String[] inf_errorpage = m_request.getParameterValues(ERRORPAGE_PARAMETER);
        if (inf_errorpage!=null)
        	errorPage = inf_errorpage[0];
         if (inf_errorpage!=null) {
            try
            {
                // request the error page via dispatcher
                m_icsServlet.getServletContext()
                            .getRequestDispatcher(getTemplatePath(errorPage))
                            .forward(m_request, m_response);
            }
            catch( Exception e )
            {      
                // Failures are only logged, so callErrorPage never throws and can serve as the
                // last resort for callers.
                ERROR("Error calling the error page " + errorPage + ". ", e);
            }
        }
        else
        {
            ERROR("No definition for an error page.");
        }
    }

    //***********************************************************************
    /**
     * Returns the page's path in the templates directory. A page whose path
     * steps up ("..") and so may leave the directory is refused.
     */
    protected String getTemplatePath(String page) throws Exception
    {
        // the path as the container reads it: decoded, without the query and the path parameters
        String path = URLDecoder.decode(page.split("\\?")[0].replaceAll(";[^/]*", ""), "UTF-8");
        // The added slashes also catch a leading or trailing "..": "../x" is tested as "/../x/".
        if (("/" + path + "/").indexOf("/../") >= 0)
            throw new Exception("The page " + page + " is not in the templates directory");
        return m_icsServlet.getTemplatesDir() + page;
    }

    //***********************************************************************
    /**
     * Go to the next inputed page
     */
    public void callNextPage()
    {
    // First get next HTML page from the parameters in the request
        String template = null;
        String[] inf_template = null;
        // Only the first inf_template value is used. A missing template logs an error and forwards
        // the error page.
        inf_template = m_request.getParameterValues(TEMPLATE_PARAMETER);
        if (inf_template!=null)
        	template = inf_template[0];
        if (inf_template!=null){
            try
            {
                // request the next page via dispatcher
                callNextPage( template );
            }
            catch( Exception e )
            {
                callErrorPage();
            }
        }
        else
        {
            ERROR("No definition for a template.");
            callErrorPage();
        }
    }

    //***********************************************************************
    /**
     * Go to the next inputed page
     */
    public void callNextPage(String template)
    {
        try
        {
            // Put the content Type of the site.
            String[] inf_contentType = null;
            String contentType = null;
            inf_contentType = m_request.getParameterValues(CONTENT_TYPE_PARAMETER);
            if (inf_contentType!=null) {
            	contentType = inf_contentType[0];
            	// The content type is set before forwarding, so the template's response carries
            	// it. The value from inf_contentType is used as given.
            	m_response.setContentType( contentType );
            }	
            else
            	m_response.setContentType("text/html");

            // request the next page via dispatcher
            m_icsServlet.getServletContext().
                getRequestDispatcher( getTemplatePath(template)).forward(m_request, m_response);
        }
        catch( Exception e )
        {
            // This includes a page refused by getTemplatePath.
            callErrorPage();
        }
    }
    
	//***********************************************************************
	public  String getParam(String name) {

	  String Value = null;
	  // Returns the first value of the parameter, or null when the parameter is absent.
	  String[] arr_Value = m_request.getParameterValues(name);
	  if (arr_Value!=null)
		  Value = arr_Value[0];
	  return Value;
	}
}

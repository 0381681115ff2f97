/*
 * Maps action names to handler class names and builds the handler for a request by reflection.
 * Built-in entries are added first, and then the properties file is loaded, so any file entry with
 * the same action replaces a built-in one. createRequestHandler looks up the class for the action
 * and calls its public constructor taking the servlet, request, response and date.
 */
package mellano.jspInfra.servlet;

import mellano.jspInfra.exceptions.JspInfraException;
import mellano.jutil.message.Messenger;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This factory class will create for a request handler,
 * communicate with ICSServlet and create a request handler according to the
 * current action.
 */
public class RequestHandlerFactory extends Messenger
{
    // Names which would be sent in Action parameter.
    public static final String  LOGIN               = "login";
    /**
     * These action names are the keys in m_handlers.
     */
    public static final String  LOGOUT              = "logout";
    public static final String  GENERIC             = "generic";

    // Constants
    public static final String  SERVLET_CLASS   = "mellano.jspInfra.servlet.ICSServlet";
    /**
     * These class names are resolved with Class.forName to build the exact constructor signature
     * that createRequestHandler looks up.
     */
    public static final String  REQUEST_CLASS   = "javax.servlet.http.HttpServletRequest";
    public static final String  RESPONSE_CLASS  = "javax.servlet.http.HttpServletResponse";
    public static final String  DATE_CLASS      = "java.util.Date";

    // Constants
    private static final String  PROPERTIES_DIR      = "properties";
    /**
     * Replaced in the constructor by the full path,
     * baseRootDir/properties/RequestHandler.properties.
     */
    private String  m_propertiesFile = "RequestHandler.properties";
    public String        m_baseRootDir       = null;
    // Constants
    public static final String  ERROR_PRE           = "RequestHandlerFactory ERROR:";

    // The parent of this class
    private ICSServlet                  m_icsParent;

    // This will hold a hashMap of all the available request Handlers.
    // The key is the Action, and the value is the full name using the package.
    private Properties                    m_handlers;

    //***********************************************************************
    public RequestHandlerFactory(ICSServlet parent, String baseRootDir)
    {
         // m_icsParent must be set first, because the error logging in initHandlersHash and
         // getPropertiesFromFile reads its session id.
         m_icsParent     = parent;
         m_handlers      = new Properties();
         initHandlersHash();
         m_baseRootDir = baseRootDir;
         // For example, base root /app gives /app/properties/RequestHandler.properties on a system
         // whose separator is "/".
         m_propertiesFile = m_baseRootDir + File.separator + PROPERTIES_DIR + File.separator + m_propertiesFile;
         getPropertiesFromFile(m_propertiesFile);
    }

    //***********************************************************************
    /**
     * The initialization of the hashtable
     */
    protected void initHandlersHash()
    {
        try
        {
            // Init the HashMap
            m_handlers.put( GENERIC, "mellano.jspInfra.servlet.GenericRequestHandler" );
            m_handlers.put( LOGOUT,  "mellano.jspInfra.servlet.LogoutRequestHandler" );
            // LoginRequestHandler is abstract, so creating it here fails; the properties file has
            // to map "login" to a concrete subclass.
            m_handlers.put( LOGIN,   "mellano.jspInfra.servlet.LoginRequestHandler" );
        }
        catch( Exception e )
        {
            ERROR(m_icsParent.getSessionId()," Error - while initHandlersHash", e ) ;
        }
    }

    //************************************************************************
    /**
     * Add an handler to the Hash.
     */
    protected void addApplicativeHandler( String action, String fullClassName )
    {
        // Replaces any class already mapped to this action.
        m_handlers.put( action, fullClassName );
    }

    //***********************************************************************
    public RequestHandler createRequestHandler(String action, HttpServletRequest  request,
                                               HttpServletResponse response, Date startDate) throws JspInfraException
    {
        // Get the classname from the HashMap according to the action
        Class classObject  = null;
        Class servletClass = null;
        Class requestClass = null;
        Class responseClass = null;
        Class dateClass = null;

        Constructor con = null;
        Object handler = null;

        // Arguments in the same order as the constructor parameter types set below.
        Object []  arrParameters = new Object[4];
        Class  []  arrClasses    = new Class [4];

        arrParameters[0] = m_icsParent;
        arrParameters[1] = request;
        arrParameters[2] = response;
        // A null start date is replaced by the current time.
        arrParameters[3] = ((startDate == null) ? (new Date()) : startDate);

        try
        {
	    		servletClass = Class.forName( SERVLET_CLASS );
	       		requestClass = Class.forName( REQUEST_CLASS );
           		responseClass = Class.forName( RESPONSE_CLASS );
           		dateClass = Class.forName( DATE_CLASS );

            arrClasses[0] = servletClass;
            arrClasses[1] = requestClass;
            arrClasses[2] = responseClass;
            arrClasses[3] = dateClass;

            // Create an object of the required classType
            classObject = Class.forName( ( String )(m_handlers.get( action )) );
            // getConstructor finds only a public constructor with exactly these four parameter
            // types.
            con = classObject.getConstructor( arrClasses );
            handler = con.newInstance( arrParameters );
        }
        catch( Exception e )
        {
            String errorString = "error while creating request handler : ";
            ERROR(m_icsParent.getSessionId(),( errorString + action ), e ) ;
            throw new JspInfraException( errorString + action );

        }
        return (RequestHandler)handler;
    }


	/**
	 * A missing or unreadable file is only logged, and the built-in mappings stay in use.
	 */
	public void getPropertiesFromFile(String fileName)
	{
		try {
			File f = new File(fileName);
            try (FileInputStream fr = new FileInputStream(f)) {
				// Properties.load reads the stream as ISO-8859-1 key=value lines.
				m_handlers.load(fr);
			}
		} 
		catch (java.io.FileNotFoundException e)
		{
			ERROR(m_icsParent.getSessionId(),ERROR_PRE+" File Not Found Error", e ) ;
		}
		catch (Exception e)	
		{
			ERROR(m_icsParent.getSessionId(),ERROR_PRE+" While getProprtiesFromFile", e );
		}
	}
}

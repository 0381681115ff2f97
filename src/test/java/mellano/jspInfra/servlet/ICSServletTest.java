/*
 * Runs ICSServlet in an embedded Jetty with a templates root and sends it form posts through
 * Browser. Browser keeps the session cookie between requests and records the status, the redirect
 * location and the page body. The Pages servlet answers each *.jsp request by printing the path
 * without the templates directory, any login message and the user messages. Once the session has a
 * workspace, Pages also puts AccountJspBean and UserMessagesJspBean in it. Tests log in, then read
 * the Account conversation from the session's workspace through conversation(). The server and
 * Pages.s_session are static and shared, so each check reads what the latest request left.
 */
package mellano.jspInfra.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import mellano.ejbInfra.exceptions.ValidationException;
import mellano.jspInfra.beans.ArchiveBean;
import mellano.jspInfra.beans.EnvBean;
import mellano.jspInfra.beans.ErrorBean;
import mellano.jspInfra.beans.GenericJspBean;
import mellano.jspInfra.beans.UserMessageJspStruct;
import mellano.jspInfra.beans.UserMessagesJspBean;
import mellano.jspInfra.exceptions.JspInfraException;
import mellano.jspInfra.userManagement.UserLoginInfo;
import mellano.jspInfra.workspace.Workspace;
import mellano.jspInfra.workspace.WorkspaceManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import mellanoBeans.UserMessages;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlet jobs, through ICSServlet in embedded Jetty as web.xml joins it.
 * The pages are a small servlet that takes the JspBeans into the session as
 * the pages' jsp:useBean do.
 */
public class ICSServletTest {

    private static Server s_server;
    private static String s_url;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the connector after
        // start.
        s_server = new Server(new InetSocketAddress("localhost", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ServletHolder ics = new ServletHolder(new ICSServlet());
        // The root init parameter points at the icsRoot test resources; the login test checks that
        // the EnvBean's base root ends with it.
        ics.setInitParameter("root", new File(ICSServletTest.class.getResource("/icsRoot").toURI()).getPath());
        // Init order 1 has Jetty initialise the servlet when the server starts rather than on the
        // first request.
        ics.setInitOrder(1);
        context.addServlet(ics, "/ics");
        // The same servlet without a root parameter, used to get an error status.
        context.addServlet(ICSServlet.class, "/noRoot");
        // Every .jsp path, inside the templates directory or not, reaches Pages.
        context.addServlet(Pages.class, "*.jsp");
        s_server.setHandler(context);
        s_server.start();
        s_url = "http://localhost:" + ((ServerConnector)s_server.getConnectors()[0]).getLocalPort() + "/ics";
    }

    @AfterClass
    public static void stopServer() throws Exception {
        s_server.stop();
    }

    @Test
    public void aRequestWithoutLoginIsRedirectedToTheReloginPage() throws Exception {
        Browser browser = new Browser();
        browser.post("inf_template", "/main.jsp");

        // Without a login the answer is a redirect; Browser does not follow redirects, so the
        // status and Location can be checked.
        assertEquals(302, browser.m_status);
        assertTrue(browser.m_location.endsWith("/login.jsp"));
    }

    @Test
    public void loginGivesContextWorkspaceBeansAndTheNextPage() throws Exception {
        Browser browser = new Browser();
        browser.post("inf_template", "/main.jsp");
        // The cookie from before the login is compared below: a different value shows that the
        // login gave a new session.
        String sessionBeforeLogin = browser.m_cookie;
        browser.login("login", "dana", "secret");

        assertEquals("/main.jsp", browser.m_page);
        assertFalse(browser.m_cookie.equals(sessionBeforeLogin));
        // The session Pages saw while serving the page after login.
        HttpSession session = Pages.s_session;
        assertTrue(session.getValue(LoginRequestHandler.SESSION_OBSERVER) instanceof SessionObserver);
        assertTrue(session.getValue(ICSServlet.ARCHIVE_BEAN) instanceof ArchiveBean);
        EnvBean env = (EnvBean)session.getValue(ICSServlet.ENV_BEAN);
        assertTrue(env.getBaseRoot().endsWith("icsRoot"));
        // Only the start and the end of the doc base are checked, since the port changes from run
        // to run.
        assertTrue(env.getDocBase().startsWith("http://localhost:") && env.getDocBase().endsWith("/docs"));
        assertEquals("dana", ((UserLoginInfo)session.getValue(ICSServlet.USER_LOGIN_INFO)).user);

        Workspace workspace = WorkspaceManager.getInstance().getUserWorkspace(session.getId());
        assertTrue(workspace.getConversation("account") instanceof Account);
        assertTrue(workspace.getConversation("userMessages") instanceof UserMessages);
    }

    @Test
    public void aFailedLoginEndsOnTheErrorOrLoginPageAndLogsNoOneIn() throws Exception {
        Browser browser = new Browser();
        // There is no password parameter, and the post ends on the given error page.
        browser.post("inf_action", "login", "user", "dana",
                     "inf_template", "/main.jsp", "inf_errorpage", "/error.jsp");
        assertEquals("/error.jsp", browser.m_page);

        // LoginHandler turns the password "wrong" into UNREGISTERED_INCORRECT; Pages prints the
        // request's MESSAGE attribute after the path.
        browser.login("login", "dana", "wrong");
        assertEquals("/login.jsp Wrong user name or password", browser.m_page);

        // The failed attempts left no logged-in session, so the main page still redirects.
        browser.post("inf_template", "/main.jsp");
        assertEquals(302, browser.m_status);
    }

    @Test
    public void pagesOutsideTheTemplatesDirectoryAreRefused() throws Exception {
        Browser browser = new Browser();
        // A template path that climbs out with /../ is refused, and the error page is shown
        // instead.
        browser.post("inf_action", "login", "user", "dana", "password", "secret",
                     "inf_template", "/../secret.jsp", "inf_errorpage", "/error.jsp");
        assertEquals("/error.jsp", browser.m_page);

        browser = new Browser();
        // When the error page itself lies outside, the answer has an empty body.
        browser.post("inf_action", "login", "user", "dana",
                     "inf_template", "/main.jsp", "inf_errorpage", "/../secret.jsp");
        assertEquals("", browser.m_page);
    }

    @Test
    public void failuresAnswerWithAnErrorStatus() throws Exception {
        Browser browser = new Browser();
        // An action name no handler knows gives status 500.
        browser.post("inf_action", "noSuchAction", "inf_template", "/main.jsp");
        assertEquals(500, browser.m_status);

        // The same Browser, with its cookie, now posts to /noRoot, the servlet without a root.
        browser.m_url = s_url.replace("/ics", "/noRoot");
        browser.post("inf_template", "/main.jsp");
        assertEquals(500, browser.m_status);
    }

    @Test
    public void uamsLoginAcceptedGoesOnAndRejectedIsSentBackToLogin() throws Exception {
        Browser accepted = new Browser();
        accepted.login("uamsLogin", "dana", "secret");
        assertEquals("/main.jsp", accepted.m_page);
        UserLoginInfo info = (UserLoginInfo)Pages.s_session.getValue(ICSServlet.USER_LOGIN_INFO);
        // After a UAMS login the login info holds the user name followed by a dash and more text,
        // and the next plain post is served without a redirect.
        assertTrue(info.user.startsWith("dana-"));
        accepted.post("inf_template", "/main.jsp");
        assertEquals("/main.jsp", accepted.m_page);

        Browser rejected = new Browser();
        // An empty password is rejected: the login page comes back with no message, and a later
        // post still redirects.
        rejected.login("uamsLogin", "dana", "");
        assertEquals("/login.jsp", rejected.m_page);
        rejected.post("inf_template", "/main.jsp");
        assertEquals(302, rejected.m_status);
    }

    @Test
    public void aFormPostSetsTheConversationThroughTheJspBean() throws Exception {
        Browser browser = new Browser();
        browser.login("login", "dana", "secret");
        // submit adds the next, current and error pages; each field name is a conversation name
        // and a property. The message posted to userMessages comes back through the bundle.
        browser.submit("userMessages.userMessage", "Hello", "account.name", "Dana");

        assertEquals("/main.jsp [Hello from the bundle]", browser.m_page);
        assertEquals("Dana", conversation().m_name);
    }

    @Test
    public void anInvalidValueGoesBackToTheCurrentPageArchivedAsInvalid() throws Exception {
        Browser browser = new Browser();
        browser.login("login", "dana", "secret");
        // "12a" is not all digits, so Account.setCode throws ValidationException and the post
        // returns to the current page /form.jsp.
        browser.submit("account.name", "Dana", "account.code", "12a");

        assertEquals("/form.jsp", browser.m_page);
        ArchiveBean archive = (ArchiveBean)Pages.s_session.getValue(ICSServlet.ARCHIVE_BEAN);
        // The archive keeps both posted values and marks which one failed.
        assertEquals("Dana", archive.get("account.name"));
        assertTrue(archive.isValid("account.name"));
        assertFalse(archive.isValid("account.code"));
        // The invalid code never reached the conversation.
        assertNull(conversation().m_code);
    }

    @Test
    public void validateAndStoreReachTheConversation() throws Exception {
        Browser browser = new Browser();
        browser.login("login", "dana", "secret");
        // validate throws while no code is set, so the current page comes back.
        browser.submit("account.validate", "");
        assertEquals("/form.jsp", browser.m_page);

        // With a valid code, validate passes and store runs, so the next page is shown.
        browser.submit("account.code", "42", "account.validate", "", "account.store", "");
        assertEquals("/main.jsp", browser.m_page);
        assertTrue(conversation().m_stored);

        // A property that AccountJspBean has no setter for ends on the error page.
        browser.submit("account.noSuchField", "x");
        assertEquals("/error.jsp", browser.m_page);
    }

    @Test
    public void aFormPostReachesOnlyTheJspBeansOfTheSession() throws Exception {
        Browser browser = new Browser();
        browser.login("login", "dana", "secret");
        // An ErrorBean is put in the session under the message error bean's name; a post that
        // names it ends on the error page, and its errors are unchanged.
        ErrorBean errors = new ErrorBean();
        errors.addError("Kept");
        Pages.s_session.putValue(ICSServlet.MESSAGE_ERROR_BEAN, errors);

        browser.submit(ICSServlet.MESSAGE_ERROR_BEAN + ".errors.length", "1");
        assertEquals("/error.jsp", browser.m_page);
        assertEquals("[Kept]", Arrays.asList(errors.getErrors()).toString());
    }

    @Test
    public void logoutEndsTheSessionAndItsConversations() throws Exception {
        Browser browser = new Browser();
        browser.login("login", "dana", "secret");
        String sessionId = Pages.s_session.getId();
        Account account = conversation();

        // Logout calls the conversation's remove and drops the session's workspace, so a later
        // post is redirected to login.
        browser.post("inf_action", "logout", "inf_template", "/logout.jsp");
        assertEquals("/logout.jsp", browser.m_page);
        assertTrue(account.m_removed);
        assertNull(WorkspaceManager.getInstance().getUserWorkspace(sessionId));

        browser.post("inf_template", "/main.jsp");
        assertEquals(302, browser.m_status);
    }

    /**
     * Reads the Account from the workspace of the last session Pages saw, so it works only after a
     * request has reached a page following login.
     */
    private static Account conversation() {
        return (Account)WorkspaceManager.getInstance()
            .getUserWorkspace(Pages.s_session.getId()).getConversation("account");
    }

    /** Posts forms to ICSServlet and keeps the session cookie. */
    static class Browser {
        /**
         * Starts at the /ics URL; a test may change it to reach another servlet.
         */
        String m_url = s_url;
        /**
         * Only the name=value part of the last Set-Cookie header is kept and sent back.
         */
        String m_cookie = null;
        int m_status;
        String m_location;
        String m_page;

        /**
         * Posts the given action and credentials with /main.jsp as the next page and /error.jsp as
         * the error page.
         */
        void login(String action, String user, String password) throws Exception {
            post("inf_action", action, "user", user, "password", password,
                 "inf_template", "/main.jsp", "inf_errorpage", "/error.jsp");
        }

        /** Posts a form of the main page, with its next, current and error pages. */
        void submit(String... fields) throws Exception {
            // copyOf pads the array with six null slots, which arraycopy then fills with the page
            // parameters.
            String[] params = Arrays.copyOf(fields, fields.length + 6);
            System.arraycopy(new String[] {"inf_template", "/main.jsp", "inf_current_template", "/form.jsp",
                                           "inf_errorpage", "/error.jsp"}, 0, params, fields.length, 6);
            post(params);
        }

        void post(String... params) throws Exception {
            StringBuffer form = new StringBuffer();
            // params must come in name and value pairs; each value is URL-encoded as UTF-8.
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection)new URL(m_url).openConnection();
            // Redirects are not followed, so the 302 status and Location of a request without
            // login stay visible.
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            if (m_cookie != null) {
                connection.setRequestProperty("Cookie", m_cookie);
            }
            connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
            m_status = connection.getResponseCode();
            m_location = connection.getHeaderField("Location");
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                m_cookie = setCookie.substring(0, setCookie.indexOf(';'));
            }
            // For status 400 and above, HttpURLConnection gives the body on the error stream, and
            // getInputStream would throw.
            InputStream in = m_status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The \A delimiter makes next return the whole body; an empty body has no token, which
            // gives the empty page string.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            m_page = scanner.hasNext() ? scanner.next().trim() : "";
            in.close();
        }
    }

    /** The pages: each shows its path, the request's message and the user messages. */
    public static class Pages extends HttpServlet {
        /**
         * The last session seen; tests read it after a request.
         */
        static HttpSession s_session;

        protected void service(HttpServletRequest request, HttpServletResponse response) {
            try {
                HttpSession session = request.getSession(true);
                s_session = session;
                // The templates directory prefix is removed as a regular expression anchored at
                // the start, so pages print as /main.jsp.
                StringBuffer page = new StringBuffer(request.getServletPath().replaceFirst("^" + ICSServlet.m_templatesDir, ""));
                if (request.getAttribute(LoginRequestHandler.MESSAGE) != null) {
                    page.append(' ').append(request.getAttribute(LoginRequestHandler.MESSAGE));
                }
                // The beans are placed only once the session has a workspace, that is, after
                // login.
                if (WorkspaceManager.getInstance().getUserWorkspace(session.getId()) != null) {
                    useBean(session, "account", new AccountJspBean());
                    UserMessagesJspBean userMessages = (UserMessagesJspBean)useBean(session, "userMessages", new UserMessagesJspBean());
                    UserMessageJspStruct[] messages = userMessages.getUserMessages();
                    for (int i = 0; i < messages.length; i++) {
                        // User messages are joined as " [a, b]"; nothing is added when there are
                        // none.
                        page.append(i == 0 ? " [" : ", ").append(messages[i]).append(i == messages.length - 1 ? "]" : "");
                    }
                }
                response.getWriter().print(page);
            } catch (Exception e) {
                // Checked exceptions are wrapped because service here declares none.
                throw new RuntimeException(e);
            }
        }

        /**
         * Works like jsp:useBean: the bean is named and stored only when the id is absent, and the
         * session's bean is returned, so the same bean lasts across requests and the new instance
         * passed in is then dropped.
         */
        private GenericJspBean useBean(HttpSession session, String id, GenericJspBean bean) throws JspInfraException {
            if (session.getValue(id) == null) {
                bean.setConversationName(id);
                session.putValue(id, bean);
            }
            return (GenericJspBean)session.getValue(id);
        }
    }

    public static class LoginHandler extends LoginRequestHandler {
        public LoginHandler(ICSServlet s, HttpServletRequest rq, HttpServletResponse rs, Date d) { super(s, rq, rs, d); }
        /**
         * Every password except "wrong" gives ACTIVE.
         */
        public int getUserStatus(String user, String password) {
            return "wrong".equals(password) ? UNREGISTERED_INCORRECT : ACTIVE;
        }
        /**
         * Nothing to create for a password change in these tests.
         */
        public void createChangePasswordInitialContext() {}
        protected String getContactManTemplate() { return "/contact.jsp"; }
        protected String getAgreementTemplate() { return "/agreement.jsp"; }
        protected String getChangePasswordTemplate() { return "/password.jsp"; }
        protected String getLoginTemplate() { return "/login.jsp"; }
        protected String getAccountLockedTemplate() { return "/locked.jsp"; }
        protected String getVendorName() { return "test"; }
    }

    /**
     * Only the template paths and vendor name are set; the UAMS checks come from the base class.
     */
    public static class UamsHandler extends UamsLoginRequestHandler {
        public UamsHandler(ICSServlet s, HttpServletRequest rq, HttpServletResponse rs, Date d) { super(s, rq, rs, d); }
        protected String getContactManTemplate() { return "/contact.jsp"; }
        protected String getAgreementTemplate() { return "/agreement.jsp"; }
        protected String getChangePasswordTemplate() { return "/password.jsp"; }
        protected String getLoginTemplate() { return "/login.jsp"; }
        protected String getAccountLockedTemplate() { return "/locked.jsp"; }
        protected String getVendorName() { return "test"; }
    }

    /** The test's conversation: a code of digits and a name, validated and stored. */
    public static class Account implements EJBObject {
        String m_code;
        String m_name;
        boolean m_stored;
        boolean m_removed;

        /**
         * Only codes of one or more digits are kept; any other code throws with itself as the
         * message and leaves m_code as it was.
         */
        public void setCode(String code) throws ValidationException {
            if (!code.matches("[0-9]+")) {
                throw new ValidationException(code);
            }
            m_code = code;
        }
        public void setName(String name) { m_name = name; }
        /**
         * Fails until a valid code has been set, whatever the name.
         */
        public void validate() throws ValidationException {
            if (m_code == null) {
                throw new ValidationException("no code");
            }
        }
        public void store() { m_stored = true; }
        /**
         * Records the call, which the logout test checks.
         */
        public void remove() { m_removed = true; }
        public EJBHome getEJBHome() { return null; }
        public Object getPrimaryKey() { return null; }
        public Handle getHandle() { return null; }
        public boolean isIdentical(EJBObject other) { return other == this; }
    }

    public static class AccountHome {
        /**
         * AccountJspBean takes this class's name as its JNDI name.
         */
        public Account create() { return new Account(); }
    }

    public static class AccountJspBean extends GenericJspBean {
        public AccountJspBean() { jndiName = AccountHome.class.getName(); }
        public String getJndiName() { return jndiName; }
        /**
         * Each setter passes the raw text to the agent with the property name Code or Name; a
         * ValidationException from the conversation passes out of the bean.
         */
        public void setFormattedCode(String code) throws ValidationException, JspInfraException {
            agent.set(getConversationName(), "Code", code);
        }
        public void setFormattedName(String name) throws ValidationException, JspInfraException {
            agent.set(getConversationName(), "Name", name);
        }
    }
}

/*
 * Gives the example application's page choices to the LoginRequestHandler base: the contact and
 * account-locked cases go to /error.jsp, and the agreement, change-password and login cases all
 * share /login.jsp.
 */
package example;

import mellano.jspInfra.servlet.ICSServlet;
import mellano.jspInfra.servlet.LoginRequestHandler;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The example's login: the user and password of the form, and the example's pages.
 */
public class ExampleLoginRequestHandler extends LoginRequestHandler
{
    public ExampleLoginRequestHandler( ICSServlet icsServlet, HttpServletRequest request, HttpServletResponse response, Date startDate )
    {
        super(icsServlet, request, response, startDate);
    }

    /**
     * Left empty, so nothing is prepared for the change-password page here.
     */
    public void createChangePasswordInitialContext() {}

    protected String getContactManTemplate()     { return "/error.jsp"; }
    protected String getAgreementTemplate()      { return "/login.jsp"; }
    protected String getChangePasswordTemplate() { return "/login.jsp"; }
    protected String getLoginTemplate()          { return "/login.jsp"; }
    protected String getAccountLockedTemplate()  { return "/error.jsp"; }
    protected String getVendorName()             { return "jspInfra example"; }
}

/*
 * Checks that UserMessageFormatter.format turns a UserMessage into text, using the bundle named
 * through Formatter.setDefaultBundle. A known id is filled with its arguments by position. An
 * unknown key, or a bundle that cannot be found, gives back the id unchanged.
 */
package mellano.jspInfra.beans;

import static org.junit.Assert.assertEquals;

import mellano.ejbInfra.infraBeans.interfaces.UserMessage;
import mellano.jutil.multilanguage.Formatter;

import org.junit.Test;

public class UserMessageFormatterTest {

    @Test
    public void formatsTheBundleTextWithItsArguments() {
        Formatter.setDefaultBundle("testMessages");
        UserMessage message = new UserMessage("Welcome");
        // The name and the count fill the bundle text's placeholders in this order.
        message.args = new Object[] {"Dana", new Integer(3)};

        assertEquals("Welcome Dana, you have 3 new messages", UserMessageFormatter.format(message));
    }

    @Test
    public void aMissingKeyOrBundleGivesTheIdItself() {
        Formatter.setDefaultBundle("testMessages");
        assertEquals("NoSuchMessage", UserMessageFormatter.format(new UserMessage("NoSuchMessage")));

        Formatter.setDefaultBundle("noSuchBundle");
        // Formatter.format catches the MissingResourceException from getBundle just as it does for
        // a missing key, so the id comes back.
        assertEquals("Welcome", UserMessageFormatter.format(new UserMessage("Welcome")));
        // The bundle name is static, shared state, so it is put back for the tests that run after
        // this one.
        Formatter.setDefaultBundle("testMessages");
    }
}

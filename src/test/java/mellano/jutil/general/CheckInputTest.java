/*
 * Checks asHTML on one string holding each escaped character: angle brackets, both quote kinds and
 * the ampersand.
 */
package mellano.jutil.general;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheckInputTest {

    @Test
    public void escapesTheCharactersHtmlGivesAMeaningTo() {
        assertEquals("&lt;b title=&quot;x&quot;&gt;Tom &amp; Jerry&#39;s&lt;/b&gt;",
                     CheckInput.getInstance().asHTML("<b title=\"x\">Tom & Jerry's</b>"));
    }
}

package mellano.jutil.general;

/**
 * Makes user input safe to put in a page.
 */
public class CheckInput {

	private static CheckInput m_instance = new CheckInput();

	private CheckInput() {}

	public static CheckInput getInstance() {
		return m_instance;
	}

	/**
	 * The text with the characters that HTML gives a meaning to escaped.
	 */
	public String asHTML(String text) {
		StringBuffer html = new StringBuffer();
		for( int i = 0; i < text.length(); i++ ) {
			char c = text.charAt(i);
			switch( c ) {
				case '&': html.append("&amp;"); break;
				case '<': html.append("&lt;"); break;
				case '>': html.append("&gt;"); break;
				case '"': html.append("&quot;"); break;
				case '\'': html.append("&#39;"); break;
				default: html.append(c);
			}
		}
		return html.toString();
	}
}

/*
 * Loads a help text resource and turns its tagged paragraphs into a stack of styled text blocks
 * for a scrolling canvas. The file is read into one string. Each tag is then found in order, its
 * {{key}} markers are replaced through the midlet's translate, and the tag letter picks the font.
 * Text outside tags is skipped.
 */
package unnamed;

import be.jalritro.midlet.BaseMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

public final class HelpScreen extends ViewCanvas {

    private BaseMidlet midlet;
    public final static Font headingFont = Font.getFont(Font.FACE_PROPORTIONAL,
	    Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
    public final static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
	    Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public final static Font linkFont = Font.getFont(Font.FACE_PROPORTIONAL,
	    Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
    public final static Font captionFont = Font.getFont(Font.FACE_PROPORTIONAL,
	    Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public HelpScreen(String theTitle, String filename, BaseMidlet theMidlet)
	    throws IOException {
	super(theTitle);
	this.midlet = theMidlet;
	// A missing resource makes getResourceAsStream return null, so the first read throws
	// NullPointerException, which HelpManager catches.
	InputStream is = getClass().getResourceAsStream("/help/" + filename + ".txt");

	//read complete file
	StringBuffer contents = new StringBuffer(1000);
	try {
	    int i;
	    while ((i = is.read()) != -1) {
		//translate TABs and LFs into SPACE, drop CRs
		if (i == 9)
		    i = 32;
		if (i == 13)
		    continue;
		if (i == 10)
		    i = 32;
		// Each byte becomes one char, so multi-byte characters are not decoded.
		contents.append((char) i);
	    }
	} finally {
	    is.close();
	}
	
	//parse tags
	ItemStack flowContainer = newItemStack();
	int tagStartPos = 0;
	int tagEndPos;
	String text = contents.toString();
	// A tag looks like <@T Welcome T@>. Here tagChar is 'T', the char just before @> must match
	// it, and content becomes "Welcome" after trim.
	while ((tagStartPos = text.indexOf("<@", tagStartPos)) != -1) {
	    char tagChar = text.charAt(tagStartPos + 2);
	    if ((tagEndPos = text.indexOf("@>", tagStartPos + 2)) == -1) {
		throw new RuntimeException("Can't find end tag " + tagChar);
	    }
	    char chEnd = text.charAt(tagEndPos - 1);
	    if ((chEnd != tagChar)) {
		throw new RuntimeException("Wrong end type " + chEnd
			+ " for type " + tagChar);
	    }
	    String content = text.substring(tagStartPos + 3, tagEndPos - 1);
	    content = content.trim();
	    
	    
	    //translate {{key}} patterns
	    int replacePos = content.indexOf("{{");
	    while (replacePos >= 0) {
		// A {{ with no later }} gives endPos -1, and substring throws.
		int endPos = content.indexOf("}}",replacePos+2);
		String replaceString = content.substring(replacePos+2,endPos);
		String translation = midlet.translate(replaceString);
		content = content.substring(0, replacePos) + translation + content.substring(endPos + 2, content.length());
		// Searching again from replacePos handles several markers in one tag, such as "{{a}} and
		// {{b}}".
		replacePos = content.indexOf("{{",replacePos);
	    }
	    
	    //create the paragraph
	    LayoutItem p = null;
	    switch (tagChar) {
	    case 'I':
		p = makeCaption(content);
		break;
	    case 'L':
		p = makeLinkText(content);
		break;
	    case 'P':
		p = makeSmallText(content);
		break;
	    case 'T':
		p = makeHeading(content);
		break;
	    default:
		throw new RuntimeException("Invalid type " + tagChar);
	    }
	    flowContainer.addItem(p);
	    // Skips past @> so the next search starts after this tag.
	    tagStartPos = tagEndPos + 2;
	}
	

	super.content = flowContainer;
    }
    private LayoutItem makeHeading(String theText) {
	TextBlock textPane = newTextElement();
	textPane.font = headingFont;
	textPane.text = theText;
	return textPane;
    }
    private LayoutItem makeSmallText(String theText) {
	TextBlock textPane = newTextElement();
	textPane.font = smallFont;
	textPane.text = theText;
	return textPane;
    }
    private LayoutItem makeLinkText(String theText) {
	TextBlock textPane = newTextElement();
	textPane.font = linkFont;
	textPane.text = theText;
	return textPane;
    }
    private LayoutItem makeCaption(String theText) {
	TextBlock textPane = newTextElement();
	textPane.font = captionFont;
	textPane.text = theText;
	// Only captions are wrapped with a padding of 4.
	return newPaddedItem(4, textPane);
    }

}

/*
 * Splits text into lines no wider than maxWidth pixels in GameView.font. It breaks after the last
 * space or newline, or before a character coded 255 or above, and mid-word when a line offers
 * none.
 */
import java.util.Vector;

/**
 * Text wrapping utility
 */
public final class TextWrapper
{
	/**
	 * wrap text to fit within maxWidth
	 */
	public static String[] wrapText(String text, int maxWidth)
	{
		String trimmed;
		if((trimmed = text.trim()) == "")
		{
			return new String[0];
		}
		else
		{
			int wordStart = 0;
			int lineStart = 0;
			Vector lines = new Vector();

			for(int i = 0; i < trimmed.length(); ++i)
			{
				char ch;
				boolean isAscii = (ch = trimmed.charAt(i)) < 255;
				boolean isNewline = ch == '\n';
				if(ch == ' ' && isAscii || isNewline || !isAscii)
				{
					wordStart = i;
				}

				if(i < trimmed.length() - 1)
				{
					if(GameView.font.stringWidth(trimmed.substring(lineStart, i + 1)) > maxWidth || isNewline)
					{
						if(wordStart <= lineStart)
						{
							wordStart = i; // no break in this line: it breaks before this letter
						}
						lines.addElement(trimmed.substring(lineStart, wordStart));
						// The next line skips a space or newline it broke at. Any other break
						// character starts the next line.
						lineStart = trimmed.charAt(wordStart) == ' ' || trimmed.charAt(wordStart) == '\n' ? wordStart + 1 : wordStart;
					}
				}
				else
				{
					lines.addElement(trimmed.substring(lineStart, trimmed.length()));
				}
			}

			String[] result = new String[lines.size()];
			for(int i = 0; i < result.length; ++i)
			{
				result[i] = lines.elementAt(i).toString();
			}

			return result;
		}
	}
}

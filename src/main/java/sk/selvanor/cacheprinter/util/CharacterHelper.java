/*
 * Static text helpers. One group filters strings down to letters, optionally keeping digits and
 * whitespace. Another strips the accents of a fixed set of letters, char by char, through one
 * switch. A third decodes HTML numbered and named entities, where the order of the passes decides
 * how doubly escaped text comes out. The last blanks control characters. Every string method
 * except removeBadControlChars returns null for null input.
 */
package sk.selvanor.cacheprinter.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharacterHelper {

	/**
	 * Keeps a char only if it is a letter, a digit when cisla is set, or whitespace when
	 * zachovajBieleZnaky is set. For example, with whitespace only, "a1 b!" becomes "a b".
	 */
	private static String ibaPismena(String str, boolean cisla,
			boolean zachovajBieleZnaky) {
		if (str == null)
			return null;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length(); ++i) {
				char c = str.charAt(i);
				if (Character.isLetter(c) || (cisla && Character.isDigit(c))
						|| (zachovajBieleZnaky && Character.isWhitespace(c))) {
					sb.append(c);
				}
			}
			return sb.toString();
	}

	public static String ibaPismena(String str) {
		return ibaPismena(str, false, false);
	}

	public static String ibaPismenaBieleZnaky(String str) {
		return ibaPismena(str, false, true);
	}

	public static String ibaPismenaCislaBieleZnaky(String str) {
		return ibaPismena(str, true, true);
	}

    /**
     * The flag lets callers make accent stripping optional; when false the string comes back
     * unchanged.
     */
    public static String precDiaktitiku(String str, boolean precDiakritiku) {
        if (precDiakritiku) {
            return precDiaktitiku(str);
        }
        return str;
    }

	public static String precDiaktitiku(String str) {
		if (str == null)
			return null;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length(); ++i) {
				sb.append(precDiakritiku(str.charAt(i)));
			}
			return sb.toString();
	}

	public static char precDiakritiku(char c) {
		switch (c) {
		case '\u0139':
			return 'L';
		case '\u0154':
			return 'R';
		case '\u00C1':
			return 'A';
		case '\u010C':
			return 'C';
		case '\u00C9':
			return 'E';
		case '\u011A':
			return 'E';
		case '\u00CD':
			return 'I';
		case '\u013D':
			return 'L';
		case '\u0143':
			return 'N';
		case '\u0147':
			return 'N';
		case '\u00D3':
			return 'O';
		case '\u00D4':
			return 'O';
		case '\u00D6':
			return 'O';
		case '\u0158':
			return 'R';
		case '\u0160':
			return 'S';
		case '\u0164':
			return 'T';
		case '\u00DA':
			return 'U';
		case '\u016E':
			return 'U';
		case '\u00DD':
			return 'Y';
		case '\u017D':
			return 'Z';

		case '\u00E1':
			return 'a';
		case '\u00E9':
			return 'e';
		case '\u011B':
			return 'e';
		case '\u00ED':
			return 'i';
		case '\u013A':
			return 'l';
		case '\u013E':
			return 'l';
		case '\u0148':
			return 'n';
		case '\u0144':
			return 'n';
		case '\u00F3':
			return 'o';
		case '\u00F4':
			return 'o';
		case '\u00F6':
			return 'o';
		case '\u0155':
			return 'r';
		case '\u0159':
			return 'r';
		case '\u0161':
			return 's';
		case '\u015B':
			return 's';
		case '\u0165':
			return 't';
		case '\u00FA':
			return 'u';
		case '\u016F':
			return 'u';
		case '\u00FD':
			return 'y';
		case '\u017E':
			return 'z';

		case '\u010E':
			return 'D';
		case '\u010F':
			return 'd';
		case '\u00C4':
			return 'A';
		case '\u00DC':
			return 'U';
		case '\u0170':
			return 'U';
		case '\u00F5':
			return 'o';
		case '\u00E4':
			return 'a';
		case '\u00FC':
			return 'u';
		case '\u0171':
			return 'u';
		case '\u010D':
			return 'c';
		case '\u00D5':
			return 'O';
		case '\u015A':
			return 'S';
		default:
			return c;
		}
	}
	
	public static String convertHTMLEntities(String str){
    
        if (str == null) return null;
        
        // Numbered entities are decoded first, so "&amp;#65;" becomes "&#65;" and not "A".
        str = convertHTMLNumberedEntities(str, false);
        str = convertHTMLNamedEntities(str);
        
        return str;
	}
	
    public static String convertHTMLNamedEntities(String str){
        if (str == null) return null;
        
        // replaceAll takes a regex, but none of these entity strings contain regex metacharacters,
        // so each is matched literally. A non-breaking-space entity becomes an ordinary space.
        str = str.replaceAll("&quot;", "\"");
        str = str.replaceAll("&apos;", "'");
        str = str.replaceAll("&lt;", "<");
        str = str.replaceAll("&gt;", ">");
        str = str.replaceAll("&nbsp;", " ");
        // &amp; is decoded last among the named entities, so "&amp;lt;" yields "&lt;" rather than
        // "<".
        str = str.replaceAll("&amp;", "&");
        
        return str;
    }

    public static String convertHTMLNumberedEntities(String str, boolean onlyLetters){
        if (str == null) return null;
        
        if (!onlyLetters) {
            str = str.replaceAll("&#147;", "\u201c");
            str = str.replaceAll("&#148;", "\u201d");
            str = str.replaceAll("&#180;", "'");
        }
        
        // This only matches 2 or 3 decimal digits, so "&#8211;" and "&#x27;" are left alone.
        Pattern p = Pattern.compile("&#\\d{2,3};");
        Matcher m = p.matcher(str);
        // Matches are collected first and replaced afterwards. Each String.replace changes every
        // occurrence of that entity at once, so a repeated entity such as two "&#065;" is fully
        // handled by its first list entry, and later entries find nothing left.
        List<String> ents = new ArrayList<String>();
        while (m.find()) {
            ents.add(str.substring(m.start()+2, m.end()-1));
        }
        Iterator<String> i = ents.iterator();
        while (i.hasNext()) {
            String ent = i.next();
            // The number is decimal, so "&#065;" becomes 'A'.
            char c = (char)Integer.parseInt(ent);
            // With onlyLetters, entities whose code is not a letter stay as written in the text.
            if (onlyLetters && !Character.isLetter(c)) continue;
            str = str.replace("&#"+ent+";", (c) + "");
        }
        
        return str;
    }
    
    /**
     * Only the 26 unaccented Latin letters in each case count; accented letters return false.
     */
    public static boolean isASCIILetter(char c) {
       return (c>='A' && c<='Z') || (c>='a' && c<='z');
    }
    
    /**
     * Each of the chars 0 to 31, apart from tab, LF and CR, becomes a space, so the text keeps its
     * length and line structure.
     */
    public static String removeBadControlChars(String text) {
        for (int i=0; i<32; i++) {
            char c = (char)i;
            if (c == '\t' || c == '\n' || c == '\r') continue;
            text = text.replace(c, ' ');
        }
        return text;
    }
	
    /**
     * Prints one sample line through each converter so the effect of pass order and of onlyLetters
     * can be compared by eye.
     */
    public static void main(String[] arg) {
        String str = "&#147;HTML&#148; &amp; &lt; &gt; &#221; &#253; &#065; x&nbsp;x";
        System.out.println(str);
        System.out.println(convertHTMLNamedEntities(str));
        System.out.println(convertHTMLNumberedEntities(str, true));
        System.out.println(convertHTMLEntities(str));
    }
}

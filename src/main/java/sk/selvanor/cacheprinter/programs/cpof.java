/*
 * Command-line tool that replaces HTML img tags with plain text markers. It works on each file
 * named in the arguments, or on stdin to stdout when there are none. OutputTransformer reads and
 * writes the text as UTF-8.
 */
package sk.selvanor.cacheprinter.programs;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class cpof {

	public final static Pattern PAT_REM_IMG_ALT = Pattern.compile(
			"<img\\s[^>]*?alt\\s*?=\\s*?(['\"])(.*?)\\1[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

	public final static Pattern PAT_REM_IMG = Pattern.compile("<img\\s.*?>",
			Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
	
	public static final OutputTransformerFilter removeImgTagsFilter = new OutputTransformerFilter(){
		@Override
		public String transform(String str) {
			Matcher matchRemoveImgAlt = PAT_REM_IMG_ALT.matcher(str);
			// Runs first so tags with an alt attribute keep its text, e.g. <img src=x alt='Cat'>
			// becomes [img:Cat]; group 2 is the text between the matching quotes.
			str = matchRemoveImgAlt.replaceAll("[img:$2]");
			
			Matcher matchRemoveImg = PAT_REM_IMG.matcher(str);
			// Any img tag left after the alt pass becomes [img].
			str = matchRemoveImg.replaceAll("[img]");
			return str;
		}
		
	};
	
	public static void main(String[] args) throws IOException {
		OutputTransformer.runCommandLine(args,removeImgTagsFilter, "UTF-8", "UTF-8");
	}

}

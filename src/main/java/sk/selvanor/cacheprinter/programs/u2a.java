/*
 * Command-line tool that passes each named file, or stdin to stdout, through
 * CharacterHelper.precDiaktitiku in UTF-8, replacing the accented letters it lists with plain
 * ones.
 */
package sk.selvanor.cacheprinter.programs;

import java.io.IOException;

import sk.selvanor.cacheprinter.util.CharacterHelper;

public class u2a {

	public static final OutputTransformerFilter utf2acsiiFilter = new OutputTransformerFilter() {
		@Override
		public String transform(String str) {
			return CharacterHelper.precDiaktitiku(str);
		}

	};

	public static void main(String[] args) throws IOException {
		OutputTransformer.runCommandLine(args, utf2acsiiFilter, "UTF-8",
				"UTF-8");
	}
	
	
	

}

/*
 * Loads localized message texts from classpath properties files and serves them through static
 * lookups backed by one shared instance. getUrlForLang builds the resource name, loadTexts reads
 * it into a PropertyResourceBundle, and the static defInstance gets the default-language bundle at
 * class initialisation; switchLanguage later swaps that bundle. The getString variants fill
 * numbered placeholders. getButtonString strips the mnemonic marker and stores the mnemonic in
 * shared static state, so getLastMnemonic reflects only the most recent getButtonString call.
 */
package sk.selvanor.cacheprinter.messages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.regex.Matcher;

/**
 * Trieda pre resource bundle - spravu jazykov
 */
public class CPMessages
{
	private static final String DEFAULT_LANGUAGE = "en";

	private static final long serialVersionUID = 1L;

	/**
	 * Resource bundle resources
	 */
	private PropertyResourceBundle resourceBundle;

        public static URL getUrlForLang(String lang)
        {
            // A null or empty language selects the base name without suffix; otherwise "sk" gives
            // "sk/selvanor/cacheprinter/messages/messages_sk.properties".
            if (lang == null || lang.length() < 1) lang = "";
            else lang = "_" + lang;
            String resourceName = "sk/selvanor/cacheprinter/messages/messages" + lang + ".properties";
            
            // getResource returns null when no such resource is on the classpath, and callers
            // treat that as "language not available".
            return CPMessages.class.getClassLoader().getResource(resourceName);
        }

	public static File getFileForLang(String lang)
	{
            URL furl = getUrlForLang(lang);
            if (furl != null)
            {
                // Builds the File from the path part of the resource URL; null is passed through
                // when the resource was not found.
                return new File(furl.getFile());
            }
            return null;
	}

	/**
	 * Load texts for the given language from the classpath
	 * @param lang
	 * @param loadComments
	 * @param pLoadUnsupported
	 * @return
	 */
	public static PropertyResourceBundle loadTexts(String lang, boolean loadComments, boolean pLoadUnsupported)
	{
                // Unlike getUrlForLang, an empty language falls back to "en" here, so this method
                // never loads the suffix-less base file.
                if (lang == null || lang.length() == 0) lang = DEFAULT_LANGUAGE;
                
                PropertyResourceBundle resourceBundle = null;
		try {

                        URL resUrl;
                        resUrl = getUrlForLang(lang);
                        // A missing resource yields null rather than an exception.
                        if (resUrl == null) return null;
                        
			// The stream is closed by try-with-resources once the bundle has read it.
			try (InputStream istream = resUrl.openStream()) {
			if (istream == null) return null;
                        
			resourceBundle = new PropertyResourceBundle(istream);
			}
		} catch (IOException ioe) {
			// Read errors are printed and reported as null, the same result as a missing file.
			ioe.printStackTrace();
                        return null;
		}
		return resourceBundle;
	}
	
        /**
         * Every static getter reads this instance's bundle, so switchLanguage changes the texts
         * for all callers at once.
         */
        private static CPMessages defInstance = new CPMessages(DEFAULT_LANGUAGE);
	/**
	 * CPMessages constructor
	 * @param lang
	 */
	public CPMessages(String lang) 
	{
		this.resourceBundle = loadTexts(lang, false, true);
	}
        
        public static boolean switchLanguage(String lang)
        {
            // On failure the current bundle stays, so the texts keep their last language.
            PropertyResourceBundle bundle = loadTexts(lang, false, false);
            if (bundle != null) defInstance.resourceBundle = bundle;
            // True only when the requested language was actually loaded.
            return (defInstance != null && bundle != null);
        }
	 
	/**
	 * Gets text string from resources
	 * @param key
	 * @return
	 */
	public static String getString(String key) {
		// A null value array returns the text with newlines expanded but no placeholder
		// substitution.
		return getString(key, (String[])null);
	}

        public static String getString(String key, String value1)
        {
                // The single value fills placeholder {1}.
                return getString(key, new String[] {value1});
        }

        /**
         * When true, the two-character sequence backslash followed by n in a properties value
         * becomes a real newline.
         */
        public static boolean REPLACE_NEWLINE = true;
	public static String getString(String key, String[] vals)
	{
		try {
			String str = defInstance.resourceBundle.getString(key);
                        
                        if (REPLACE_NEWLINE) str = str.replaceAll("\\\\n", "\n");
                        if (vals == null) return str;
                        
			// {1}, {2}, ... are replaced by the given values
			for (int i = 0; i < vals.length; i++)
			{
				// quoteReplacement keeps "$" and "\" in the values literal, since replaceAll would
				// otherwise treat them as group references.
				String val = Matcher.quoteReplacement(vals[i]);
				// Placeholders are 1-based: "Found {1} of {2}" with {"3","5"} gives "Found 3 of
				// 5"; {0} is never replaced.
				str = str.replaceAll("\\{" + (i+1) + "\\}", val);
			}
			return str;
		}
		catch (MissingResourceException mre) {
			// A missing key is shown as "!key!" so untranslated texts stay visible instead of
			// failing.
			return "!" + key + "!";
		}
	}
	
        private static char lastMnemonic;

        public static char getLastMnemonic()
        {
            return lastMnemonic;
        }
        
	public static String getButtonString(String key)
	{
		String value = getString(key);
		// "&Save" gives mnemonic 'S' and returns "Save"; only the first ampersand is removed.
		lastMnemonic = getMnemonic(value);
		return value.replaceFirst("&", "");
	}
        
        private static char getMnemonic(String str)
        {
            // Zero means no mnemonic, both when there is no ampersand and when the ampersand is
            // the last character.
            char m = 0;
            int amp = str.indexOf('&');
            int i = amp + 1;
            if (amp >= 0 && i < str.length())
            {
                m = str.charAt(i);
            }
            return m;
        }
        
	public static char getButtonMnemonic(String key)
	{
		// Unlike getButtonString, this leaves lastMnemonic unchanged.
		return getMnemonic(getString(key));
	}
}

/*
 * Base for the cache output formats: a subclass gets the cache list and OutputSettings, its
 * generate writes the whole output, and getFileExtension gives the file type. The shared helpers
 * prepare HTML descriptions and logs according to the settings. writeOptionalText and writeLogText
 * disable unwanted elements through block, which renames their tags with a BLOCKED_ prefix, and
 * strip leading and trailing breaks. For text output they hand over to upravTextPreTxt, which
 * drops the BLOCKED_ tags and turns breaks into newlines. deleteEN, fed by addLangTags and
 * LangTag, cuts English-marked passages when the text also carries markers for the chosen
 * language.
 */
package sk.selvanor.cacheprinter.output;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.util.CharacterHelper;

public abstract class OutputMaker
{
    private static final long serialVersionUID = 1L;
    
    /**
     * OutputMakerCsv.generate loops over this list without a null check, so when the constructor
     * got null, setCache or setCaches must run first.
     */
    protected List<CacheItemCached> caches;

    /**
     * Read by writeOptionalText and writeLogText on every call, so it must be set before either
     * runs.
     */
    OutputSettings outputSettings;
    
    /**
     * set list of caches 
     * @param _caches
     */
    public void setCaches(LinkedList<CacheItemCached> _caches)
    {
        this.caches=_caches;
    }
    
    /**
     * use if output is for one cache only 
     * @param cache
     */
    public void setCache(CacheItemCached cache)
    {
        // Builds a new one-element list, replacing any list set earlier.
        caches = new LinkedList<CacheItemCached>();
        caches.add(cache);
    }
    
    /**
     * <code>_caches</code> can be <code>null</code> - then use <code>setCache</code> or <code>setCaches</code>  
     * @param _caches
     * @param _outputSettings
     */
    public OutputMaker(LinkedList<CacheItemCached> _caches, OutputSettings _outputSettings)
    {
        this.caches=_caches;
        this.outputSettings = _outputSettings;
    }

    /**
     * generate all to the writer
     * @param w
     * @throws IOException 
     */
    public abstract void generate(Writer w) throws IOException;
    
    public abstract String getFileExtension();

    /**
     * nahradi vsetky znaky ' ' za '&nbsp;'
     * @param str
     * @return
     */
    public static String NBSP(String str)
    {
        if (str==null) return null;
        // Non-breaking spaces stop an HTML renderer from wrapping the text at those points.
        str = str.replaceAll(" ", "&nbsp;");
        return str;
    }
    /**
     * formatuje datum podla textu <code>DATE_FORMAT</code> z <code>CPMessages</code>
     * @param date
     * @return
     */
    public static String formatDate(Date date)
    {
        // A missing date gives an empty string, which callers write as an empty field.
        if (date==null)
            return "";
        // A new formatter is built on each call from the DATE_FORMAT message, so that message sets
        // the format of every date written.
        SimpleDateFormat logDateFormat = new SimpleDateFormat(CPMessages.getString("DATE_FORMAT"));
        return logDateFormat.format(date);
    }
    
    protected void writeOptionalText(StringBuffer sb, String str)
    {
        // Without preTxt the result stays HTML and the text conversion is skipped.
        writeOptionalText(sb, str, false);
    }

    protected void writeOptionalText(StringBuffer sb, String str, boolean preTxt)
    {
        // str must not be null, since it is dereferenced below; getOptionalText turns null into ""
        // first.
        if ( outputSettings.isBlokujENPopisy() )
            str = deleteEN( str, outputSettings.getJazyk());
        
        //zjednotenie tagov <p> a <br>
        str = str.replaceAll("<P\\s*[^>]*>", "<p>");
        str = str.replaceAll("<p\\s*[^>]*>", "<p>");
        str = str.replaceAll("</P\\s*[^>]*>", "</p>");
        str = str.replaceAll("<BR\\s*[^>]*>", "<br>");
        str = str.replaceAll("<br\\s*[^/>]*/>", "<br>"); // <br/>, <br />
        str = str.replaceAll("<BR\\s*[^/>]*/>", "<br>");     // <BR/>, <BR />

        // Links, body and style elements are disabled here whatever the settings say.
        str=blokujZaklad(str);

        if ( ! outputSettings.isZobrazitImgVPopise() )
        {
            str = OutputMaker.block(str, "img" );
        }

        //dvojity <p> vyhoda prazdny riadok medzi nimi
        str = str.replaceAll("<p>\\s*<p>", "<p>");
        
        // Condensing example: "<p>a</p><p>b</p>" loses its "</p>" tags, becomes "<br>a<br>b", and
        // after trimTag and the newline insert below ends as "a\n<br>b".
        if ( outputSettings.isZhustitPopisy() )
        {
            str = str.replaceAll("</p>", "");
            str = str.replaceAll("<p>", "<br>");
            str = str.replaceAll("<br>\\s*<br>", "<br>");
        }
        if ( outputSettings.isBlokujFonty() )
        {
            str = OutputMaker.block(str, "font");
            str = OutputMaker.block(str, "span");
        }
        if ( outputSettings.isBlokujTabulky() )
        {
            str = OutputMaker.block(str, "blockquote" );
            str = OutputMaker.block(str, "ul" );

            str = OutputMaker.block(str, "table");
                str = OutputMaker.block(str, "th");
                str = OutputMaker.block(str, "tr");
                str = OutputMaker.block(str, "td");
            str = OutputMaker.block(str, "caption");
            str = OutputMaker.block(str, "colgroup");
            str = OutputMaker.block(str, "col");
            str = OutputMaker.block(str, "thead");
            str = OutputMaker.block(str, "tbody");
            str = OutputMaker.block(str, "tfoot");
            
        }
        if ( outputSettings.isBlokujCiary() )
        {
            str = OutputMaker.block(str, "hr");
            str = OutputMaker.block(str, "vr");
        }
        // The trim comes before trimTag because trimTag tests startsWith and endsWith on the exact
        // tags, which surrounding whitespace would hide.
        str = str.trim();
          
        // Breaks are stripped before paragraphs, so "<br><p>x" ends as "x" but "<p><br>x" keeps
        // its "<br>".
        str=trimTag(str, "br");
        str=trimTag(str, "p");
        
        //novy riadok pred <br> <p>
        str = str.replaceAll("<br>", "\n<br>");
        str = str.replaceAll("<p>", "\n<p>");
        str = str.replaceAll("<img", "\n<img");
        
        if (preTxt)
        	str=upravTextPreTxt(str);
        
        sb.append( str );
    }
    
    /**
     * Turns normalised description HTML toward plain text: the tags of blocked elements are
     * removed but their inner text stays, smilies are converted, each break becomes one newline,
     * each paragraph a blank line, and HTML entities are converted last.
     */
    public String upravTextPreTxt(String text)
    {
    	//odstranit blokovane chunky
    	text=Pattern.compile("<BLOCKED.*?>",Pattern.DOTALL|Pattern.MULTILINE).matcher(text).replaceAll("");
    	text=Pattern.compile("</BLOCKED.*?>",Pattern.DOTALL|Pattern.MULTILINE).matcher(text).replaceAll("");

    	//smiliesToChars
    	text=Smilies.smiliesToChars(text,false);
    	
    	//bloky bez <p>
    	//<BR> a <BR/>
    	text=Pattern.compile("<BR>",Pattern.DOTALL|Pattern.MULTILINE).matcher(text).replaceAll("\n");
    	text=Pattern.compile("<BR.*?/>",Pattern.DOTALL|Pattern.MULTILINE).matcher(text).replaceAll("\n");
    	text=Pattern.compile("<br>",Pattern.DOTALL|Pattern.MULTILINE).matcher(text).replaceAll("\n");
    	text=Pattern.compile("<br.*?/>",Pattern.DOTALL|Pattern.MULTILINE).matcher(text).replaceAll("\n");
    	// Each pass turns every non-overlapping pair of newlines into one, so five newlines become
    	// three, then two, then one; three passes shrink runs of up to eight to a single newline.
    	for (int i=0;i<3;i++) text = text.replaceAll("\\n\\n", "\n");		
    	//bloky s <p>
    	text=Pattern.compile("<P>",Pattern.DOTALL|Pattern.MULTILINE).matcher(text).replaceAll("\n\n");
    	text=Pattern.compile("<P.*?/>",Pattern.DOTALL|Pattern.MULTILINE).matcher(text).replaceAll("\n\n");
    	text=Pattern.compile("<p>",Pattern.DOTALL|Pattern.MULTILINE).matcher(text).replaceAll("\n\n");
    	text=Pattern.compile("<p.*?/>",Pattern.DOTALL|Pattern.MULTILINE).matcher(text).replaceAll("\n\n");
    	// Each pass replaces every triple newline with two, so five newlines become four, then
    	// three, then two.
    	for (int i=0;i<3;i++) text = text.replaceAll("\\n\\n\\n", "\n\n");		
    	
    	text=CharacterHelper.convertHTMLEntities(text);    	
    	return text;
    }

    /**
     * A null description gives "" instead of reaching writeOptionalText, which cannot take null.
     */
    protected String getOptionalText(String str)
    {
        if (str==null) return "";
        StringBuffer sb = new StringBuffer();
        writeOptionalText(sb, str);
        return sb.toString();
    }

    //pre logy platia podobne pravidla ako pre popisy
    protected void writeLogText(StringBuffer sb, String str)
    {
        // str must not be null; getLogText maps null to "" first. Logs get no tag normalisation,
        // so only the exact "<p>", "<p >" and "<br>" forms are handled below, and "</p>" stays
        // even when condensing.
        str = str.trim();
    
        if ( outputSettings.isDlokujENLogy() )
            str = deleteEN( str, outputSettings.getJazyk());

        // For logs the smiley replacement depends on a setting, while text-mode descriptions
        // always convert.
        if ( outputSettings.isNahraditSmiliesLogy() )
        {
            str=Smilies.smiliesToChars(str, false);
        }
        
        str=blokujZaklad(str);
        
        //dvojity <p> vyhoda prazdny riadok medzi nimi
        str = str.replaceAll("<p>\\s*<p>", "<p>");
        
        if ( outputSettings.isZhustitLogy() )
        {
            // Condensing example: "a<p>b" becomes "a<br>b".
            str = str.replaceAll("<p\\s*>", "<br>");
            str = str.replaceAll("<br>\\s*<br>", "<br>"); // dvojity <br> vyhoda prazdny riadok medzi nimi
            str = str.trim();
        }
        
        str=trimTag(str, "br");
        str=trimTag(str, "p");
        
        sb.append( str );
    }
    
    protected String getLogText(String str)
    {
        if (str==null) return "";
        StringBuffer sb = new StringBuffer();
        writeLogText(sb, str);
        return sb.toString();
    }
    
    /**
     * The backreference \1 makes the alt value end with the same quote it started with. Both
     * patterns stay inside one tag, so one match runs from an <img to its own '>'.
     */
    public static final Pattern PAT_REM_IMG_ALT=Pattern.compile("<img\\s[^>]*?alt\\s*?=\\s*?(['\"])(.*?)\\1[^>]*>", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
    /**
     * Runs after PAT_REM_IMG_ALT and catches each image tag left without a quoted alt.
     */
    public static final Pattern PAT_REM_IMG=Pattern.compile("<img\\s.*?>", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);

    public static String removeImgTags(String str)
    {
        // Order matters: '<img src="m.png" alt="Map">' becomes "[img:Map]" here; running
        // PAT_REM_IMG first would turn it into "[img]" and lose the alt text.
        str=PAT_REM_IMG_ALT.matcher(str).replaceAll("[img:$2]");
        str=PAT_REM_IMG.matcher(str).replaceAll("[img]");
        return str;
    }

    /**
    *  bloky a tagy, ktore sa nemusia vypisovat
    * @param str
    * @return
    */
   protected static String blokujZaklad(String str)
   {
       str = OutputMaker.block(str, "a" );
       str = OutputMaker.block(str, "body" );
       str = OutputMaker.block(str, "style" );
       return str;
   }

   /**
    * obrati znaky
    * 
    * @param text
    * @return
    */
   public static String revertTxt(String text)
   {
       if (text == null) return "";
       String str = "";
       String tag = null;
       // Scanning from the end, a '>' starts collecting tag text, and each character is put in
       // front of it until a '<' appends the whole tag in forward order. Bracket pairs are swapped
       // so they still open and close correctly, for example "a(<b>)" gives "(<b>)a".
       for (int i = text.length() - 1; i >= 0; i--)
       {
           char c = text.charAt(i);
           if (c=='(') c=')';
           else if (c==')') c='(';
           else if (c=='[') c=']';
           else if (c==']') c='[';
           else if (c=='{') c='}';
           else if (c=='}') c='{';

           if (c == '>')
           {
               tag = ">";
           } 
           else if ((c == '<') && (tag != null))
           {
               str = str + c + tag;
               tag = null;
           } 
           else 
           {
               if (tag == null)
               {
                   str = str + c;
               } 
               else
               {
                   tag = c + tag;
               }
           }
       }
       return str;
   }
   
   public static String trimTag(String str, String tag)
   {
       // Each removal is followed by trim, so whitespace between repeated tags does not stop the
       // loop: "<br> <br>x" becomes "x".
       while ( str.startsWith( "<"+tag+">" ) ) //odstrani vsetky zaciatocne <br>, <p> 
           str = str.replaceFirst("<"+tag+">", "").trim();
       
       // lastIndexOf finds the trailing copy, since endsWith has just matched it.
       while ( str.endsWith( "<"+tag+">" ) ) //odstrani vsetky koncove <br>, <p> 
           str = str.substring( 0, str.lastIndexOf( "<"+tag+">") ).trim();
       
       return str;
   }
   
   /*
    * DELETE EN FROM TEXT
    * 
    */
   
   static class LangTag implements Comparable
   {
       int idx;
       boolean en;
       String tag; //[EN]
       public LangTag(int idx, boolean en, String tag)
       {
           super();
           this.idx = idx;
           this.en = en;
           this.tag = tag;
       }
       @Override
       public int compareTo(Object o)
       {
           LangTag other = (LangTag)o;
           // Orders markers by start index; indices are never negative, so the subtraction cannot
           // overflow.
           return idx-other.idx;
       }
       
       @Override
       public String toString()
       {
           return "LangItem: idx="+idx+"; tag="+tag+"; en="+en;
       }
   }

   public static String deleteEN(String str, String lang)
   {
       if (str==null) return null;
       // A missing or blank language leaves the text unchanged.
       if (lang==null || lang.trim().length()==0) return str;
       // Markers for English and for the chosen language are sorted by position and then walked:
       // text before each marker is kept unless the previous marker was English. With lang "sk",
       // "[EN] Hello [SK] Ahoj" gives " Ahoj".
       List<LangTag> langTags=new LinkedList<LangTag>();
       addLangTags(langTags, str, "en", true);
       addLangTags(langTags, str, lang, false);
       Collections.sort(langTags);
       if (langTags.size()<1 || str.length()<1) return str;
       boolean ibaEn=true;
       for (LangTag lt : langTags)
       {
           if (!lt.en) ibaEn=false;
       }
       // With English markers only there is no other-language text to keep, so the text comes back
       // unchanged, markers included.
       if (ibaEn) return str;
       String result="";
       boolean block=false;
       int start=0,end=0;
       for (LangTag lt : langTags)
       {
           end=lt.idx;
           // If two markers overlap, end can come before start; substring then throws, the message
           // is printed and that piece is left out.
           try
           {
               if (!block) result+=str.substring(start,end);
           }
           catch (Exception ise)
           {
               System.out.println("Error (blockEN)"+ise.getMessage());
           }
           block=lt.en;
           if (langTags.size()==1 && lt.idx==0 && lt.en) block=false;
           // start moves past the marker text, so no marker is copied into the result.
           start=end+lt.tag.length();
       }
       if (start<str.length() && !block) result+=str.substring(start);
       return result;
    }
   
   //zoznam tagov, ktore budu hladane funkciou
   private static void addLangTags(List<LangTag> langTags, String str, String lang, boolean en)
   {
       // The language is searched in upper, lower and capitalised spelling, each as "[XX]" and
       // "XX:"; for "sk" that is "[SK]", "SK:", "[sk]", "sk:", "[Sk]" and "Sk:".
       String[] ls=new String[] {lang.toUpperCase(),lang.toLowerCase(),
                lang.toUpperCase().charAt(0)+lang.toLowerCase().substring(1)};
       List<String> forms=new ArrayList<String>();
       for (int i=0;i<ls.length;i++)
       {
           forms.add("["+ls[i]+"]");
           forms.add(""+ls[i]+":");
       }
       for (String fs : forms) {
           int j=-1;
           while ((j=str.indexOf(fs,j+1))>-1)
           {
               // A match right after a letter is part of a word and is ignored, for example the
               // "en:" inside "Omen:".
               if (j!=0)
               {
                   char c=str.charAt(j-1);
                   if (Character.isLetter(c)) continue;
               }
               langTags.add(new LangTag(j,en,fs));
           }
       }
   }

 /**
  * Fully upper-case names are lowered first, then both tags get the prefix, so "<TD>x</TD>"
  * becomes "<BLOCKED_td>x</BLOCKED_td>". Mixed case such as "<Td" is not matched. The name goes
  * into a regex, and attributes and content are kept.
  */
 protected static String block(String str, String elemName)
{
   str = str.replaceAll("<"+elemName.toUpperCase(), "<"+elemName);
   str = str.replaceAll("</"+elemName.toUpperCase(), "</"+elemName);
    str = str.replaceAll("<"+elemName, "<BLOCKED_"+elemName);
    str = str.replaceAll("</"+elemName, "</BLOCKED_"+elemName);
   return str;
}
}

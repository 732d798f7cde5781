package sk.selvanor.cacheprinter.programs;

/**
 * A text transformation applied to the whole text read by OutputTransformer.
 */
public interface OutputTransformerFilter {
	public String transform(String str);
}

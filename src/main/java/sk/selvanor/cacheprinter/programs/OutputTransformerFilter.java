package sk.selvanor.cacheprinter.programs;

/**
 * A text transformation applied to each chunk read by OutputTransformer. It must be usable on
 * arbitrary chunk pieces.
 */
public interface OutputTransformerFilter {
	public String transform(String str);
}

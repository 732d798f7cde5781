/*
 * A checked exception with no state of its own; each of its four constructors passes an optional
 * message and cause straight to Exception.
 */
package sk.selvanor.cacheprinter.exception;

public class PremiumMemberException extends Exception {
	private static final long serialVersionUID = 1L;

	public PremiumMemberException() {
		super();
	}

	public PremiumMemberException(String message) {
		super(message);
	}

	public PremiumMemberException(Throwable cause) {
		super(cause);
	}

	public PremiumMemberException(String message, Throwable cause) {
		super(message, cause);
	}

}

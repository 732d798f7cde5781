package sk.selvanor.cacheprinter;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import sk.selvanor.cacheprinter.messages.CPMessages;

/**
 * Base of every menu item and button action. The key is a message key: its text is the label and
 * the character after "&" the mnemonic.
 */
public abstract class CPAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private char mnemonic;

    public CPAction(String key, Icon icon) {
        // The mnemonic can only be read after this call, because CPMessages keeps it from the last
        // lookup.
        super(CPMessages.getButtonString(key), icon);
        // valid only straight after getButtonString
        this.mnemonic = CPMessages.getLastMnemonic();
    }

    /**
     * The character marked by '&' in the key's message text.
     */
    public char getMnemonic() {
        return mnemonic;
    }
}

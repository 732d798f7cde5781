package sk.selvanor.cacheprinter.items.cached;

import java.io.Serializable;

/**
 * Trieda pre ukladanie kesky do cache
 */
public interface CachableItem extends Serializable
{
	/**
	 * Releases references held by the item; callers should not use it afterwards.
	 */
	public void dispose();
}

/*
 * Concrete image provider bound to the com.elvimex.provider.images authority.
 */
package com.elvimex.provider;

public class MacawProviderLiteImages extends MacawProviderImages{
	public MacawProviderLiteImages() {
		super("com.elvimex.provider.images");
	}
}

/*
 * Concrete provider that binds MacawProvider to the com.elvimex.provider authority.
 */
package com.elvimex.provider;

/**
 * The Content Provider.
 */
public class MacawProviderLite extends MacawProvider {
public MacawProviderLite() {
	super("com.elvimex.provider");
}   
}

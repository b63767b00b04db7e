/*
 * Holds one choice from the import wizard; ImportLoader copies it into its Response.
 */
package com.elvimex.ui.loader;

/**
 * What the import wizard asked for: justImport true imports only, false imports and then offers
 * to uninstall the Lite app.
 */
public class ImportInfo {
    public boolean justImport;

    public ImportInfo(boolean justImport) {
        this.justImport = justImport;
    }
}

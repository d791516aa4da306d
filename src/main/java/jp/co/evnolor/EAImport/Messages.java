/*
 * Looks up display text in the EAImport resource bundle, which is loaded once, and returns the key
 * itself when no text is found.
 */
package jp.co.evnolor.EAImport;

import java.util.ResourceBundle;

public final class Messages 
{
	private static ResourceBundle bundle = ResourceBundle.getBundle("jp.co.evnolor.EAImport.EAImport");

    public static String localize( String key )
    {
        try
        {
            return bundle.getString( key );
        }
        catch( Exception e )
        {
            return key;
        }
    }
    
}

/*
 * Provides one shared console logger whose output depends on debug flags read from an options
 * string. Each message is a key that is localized through Messages and formatted with one value
 * before it is printed.
 */
package jp.co.evnolor.EAImport;

 
public final class Logger 
{
    private static Logger instance = new Logger();
    
    private boolean debugEnabled = false;
    private int     debugLevel = 1;
    
    public static Logger getInstance()
    {
    	return instance;
    }
    
    public final void parseOptions(String options)
    {
        // "/d2" also contains "/d", so it both turns debugging on and raises the level to 2.
        if( options.contains( "/d" ) )
        {
            debugEnabled = true;
        }
        
        if( options.contains( "/d2" ) )
        {
            debugLevel = 2;
        }
    }

    public final void log(String format)
    {
        logIfEnabled(format, false);
    }
    
    public final void logIfEnabled(String format, boolean override)
    {
        if( override || debugEnabled )
        {
            printLocalized(format, "");
        }
    }
    
    /**
     * Prints whatever the debug flag is.
     */
    public final void logFormatted(String format, String value, boolean override)
    {
        printLocalized(format, value);
    }
    
    public final void trace(String format)
    {
        // Tracing needs debugging on and level 2, which only "/d2" gives.
        if(debugLevel >= 2 && debugEnabled)
        {
            printLocalized(format, "");
        }
    }

    private static void printLocalized(String strFormat, String value)
    {
        try
        {
            strFormat = Messages.localize( strFormat );
            // If formatting throws, the localized text is printed without formatting.
            strFormat = String.format( strFormat, value );
        }
        catch( Exception e )
        {
        	
        }
        
        System.out.println( strFormat );
    }
    
    
}

package com.lanlenix.core.logging;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * Logger filter driven by a list of source prefixes matched against "Class:method()".
 */
public class PrefixFilter implements Filter {
    private String[] prefixes = null;

    public PrefixFilter( String filterPattern ) {
        // prefix pattern could be null or empty
        if( filterPattern != null ) {
            prefixes = LogNames.splitList( filterPattern );
        }
    }

    @Override
    public boolean isLoggable( LogRecord record ) {
        // if no prefix filters, then all records are allowed
        boolean passAny = CoreLogger.verbose;
        // A null or empty pattern lets every record through.
        if( prefixes == null || prefixes.length == 0 ) {
            return true;
        }

        // Builds the match key, for example "com.a.B:run()".
        String source = (new StringBuffer( record.getSourceClassName() )).append(':').append( record.getSourceMethodName() )
                .append("()").toString();
        // entries starting with '!' reject a prefix; the first matching entry decides
        for (int i=0; i < prefixes.length; i++) {
						// A lone "!" is not a negation and is matched as a literal prefix.
						if( prefixes[i].length() > 1 && prefixes[i].charAt(0) == '!' ) {
								if( source.startsWith( prefixes[i].substring(1) ) ) {
            		    return false;
		            }
						} 
            else if( source.startsWith( prefixes[i] )) {
                return true;
            }
						// In verbose mode only the first entry is consulted.
						if( passAny ) { break; } 								
				}
        // no match found to this point so deny the logging of the record
        return false;
    }

}

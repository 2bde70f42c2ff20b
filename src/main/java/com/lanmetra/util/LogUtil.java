package com.lanmetra.util;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class LogUtil 
{
	
	public static final int WRAP_WIDTH = 120;
	
	/**
	 * Empty body, so every LogUtil.d call is discarded.
	 */
	public static void d(String tag, String logEntry) 
	{
	}
	
	/**
     * Splits the string into an array of strings of length length or less. 
     * removeNewLines determines if leading and trailing line breaks are trimmed and
     * the remaining ones replaced by spaces; otherwise the string is split at line breaks.
     *  
     * @param s The long string that needs to be wrapped.
     * @param length The maximum length that the string should be. 
     * @return array of smaller strings of length length or less;
     */
    public static String[] wrapStringToArray(String s,int length, final BreakIterator breakIterator, boolean removeNewLines)
    {
        String[] final_array;
        
        // An empty string returns a one-element array holding it.
        if ( s.length() == 0 )
            final_array = new String[] { s };
        else 
        {
            if ( removeNewLines )
            {
                // trim leading and trailing \r and \n chars
                s = trimString( s );
                
                // remove explict \n chars line delimiting chars
                s = s.replace( '\n', ' ' );
                
                final_array = new String[] { s };
            }
            else 
            {
                // StringTokenizer skips empty tokens, so blank lines vanish: "a\n\nb" gives ["a",
                // "b"].
                StringTokenizer tokenizer = new StringTokenizer( s, "\n" );
                int count = tokenizer.countTokens();
                
                final_array = new String[ count ];
                
                for( int i=0; i<count; i++ )
                    final_array[ i ] = tokenizer.nextToken();
            }
            
            // safety net
            if ( length < 1 )
                length = 1;
            
            // Compares the whole string, newlines included, before checking individual lines.
            if ( s.length() > length )
            {
                // check if string needs shortening
                boolean fit = true;
                // Every line must be no longer than length. At the first line that is longer,
                // the whole array is rebuilt from all lines and the loop ends.
                for(int i=0;i<final_array.length;i++) {
                    
                    if (fit && (final_array[i].length()<=length) )
                        fit = true;
                    else
                        fit = false;
                    
                    if (!fit) 
                    {
                        // must shorten so find breaks
                        ArrayList<String> breaks = new ArrayList<String>();
                        
                        int start = 0;
                        for(int i2=0;i2<final_array.length;i2++) 
                        {
                            if (final_array[i2].length()<=length)
                                breaks.add(final_array[i2]);
                            else 
                            {
                                breakIterator.setText(final_array[i2]);
                                int end = breakIterator.next();
                                int last_end = 0;
                                // keep cutting lines until the whole entry is consumed
                                while (true)
                                {
                                    // Walks break positions while the piece from start stays within
                                    // length. last_end is the last position that fits.
                                    while ( (end-start)<=length && end!=-1)
                                    {
                                        last_end = end;
                                        end = breakIterator.next();
                                    }
                                    
                                    if ( end == -1 ) {
                                        end = final_array[ i2 ].length();
                                        last_end = end;
                                    }
                                    
                                    // No break fits, for example a single word longer than length,
                                    // so the cut falls at the next break and the piece can exceed
                                    // length.
                                    if ( last_end == 0 )
                                        last_end = end;
                                    
                                    breaks.add( final_array[i2].substring( start, last_end ) );
                                    start = last_end;
                                    last_end = 0;
                                    
                                    if (start>=final_array[i2].length())
                                    {
                                        // Break positions are relative to each line, so start
                                        // resets before the next one.
                                        start = 0;
                                        break;
                                    }
                                }
                            }
                        }
                        
                        final_array = breaks.toArray(new String[breaks.size()]);
                        
                        break;
                    }
                }
            }
        }   
        
        return final_array;
    }    
    
    /**
     * Strips only leading and trailing '\n' and '\r'. "\n\nab\r\n" gives "ab", and a string of
     * line breaks alone keeps one.
     */
    private static String trimString(String s)
    {
        int slen = s.length();
        
        if ( slen == 0)
            return s;
            
        int idx = 0;
        
        while ( idx < slen )
        {
            char c = s.charAt(idx++);
            if ( c!='\n' && c!='\r' )
                break;
            if ( idx >= slen )
                break;
        }
        
        // The loop has already stepped past the first kept character, so --idx steps back onto it.
        s = s.substring(--idx);
        
        idx = s.length()-1;
        
        if ( idx < 0 )
            return s;
        
        while ( idx >= 0 )
        {
            char c = s.charAt(idx--);
            if ( c!='\n' && c!='\r' )
                break; 
            if ( idx < 0 )
                break;
        }
        
        // +2 undoes the final post-decrement and makes the exclusive end include the last kept
        // character.
        return s.substring(0,idx+2);
    }
}

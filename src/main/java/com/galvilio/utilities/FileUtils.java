package com.galvilio.utilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A utility providing some useful methods related to files.
 */
public class FileUtils
{
    /**
     * read the contents of the file specified by the exact path
     *
     * @param file the absolute file path
     * @return the contents of the file specified, or an empty string if it could not be read
     */
    public static String readFile(String file)
    {
        String ret = null;
        try
        {
            // Reads the file as UTF-8 regardless of the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try
            {
                StringBuilder sb = new StringBuilder();

                int numRead;
                char[] buf = new char[4096];

                // A read() of 0 is not possible for a non-empty buffer; -1 ends the loop at end of
                // stream.
                while ((numRead = br.read(buf)) > 0)
                {
                    sb.append(buf, 0, numRead);
                }

                ret = sb.toString();
            }
            finally
            {
                br.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // A read error discards any partial content; the caller cannot tell an empty file from a
        // failure.
        if(ret==null)
        {
            ret = "";
        }

        return ret;
    }

    /**
     * Splits the specified line into columns. Columns are separated by any sequence of spaces and tabs.
     * Parsing stops at the end of the string or at the first \n or \r.
     *
     * @param line the String to split
     * @return the list of elements in this line; the list is empty if <i>line</i> is null.
     */
    public static List<String> splitColumns(String line)
    {
        List<String> list = new ArrayList<String>();

        if (line != null)
        {
            int len = line.length();
            int i = 0;

            boolean isNewColumn = true;
            int columnStart = 0;

            // Runs one step past the end so the final column is flushed as if a line end followed
            // it.
            while (i <= len)
            {
                boolean isWhitespace = false;
                boolean isEndOfLine = false;

                if(i != len)
                {
                    char c = line.charAt(i);
                    switch(c)
                    {
                        case '\r':
                        case '\n':
                            isWhitespace = true;
                            isEndOfLine = true;
                            break;
                        case '\t':
                        case ' ':
                            isWhitespace = true;
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    isWhitespace = true;
                    isEndOfLine = true;
                }

                if (isWhitespace)
                {
                    // A run of separators yields no empty columns, because only a started column
                    // is added.
                    if (!isNewColumn)
                    {
                        list.add(line.substring(columnStart, i));
                        isNewColumn = true;
                    }

                    if(isEndOfLine)
                    {
                        // Text after the first CR or LF is ignored entirely.
                        break; // don't parse the rest of the line
                    }
                }
                else
                {
                    if (isNewColumn)
                    {
                        columnStart = i;
                        isNewColumn = false;
                    }
                }

                i++;
            }
        }

        return list;
    }
}

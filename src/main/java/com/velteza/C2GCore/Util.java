/*
 * Static helpers for unpacking a zip stream into a directory, deleting a directory tree, reading a
 * stream into a String, sorting a string list without duplicates and parsing numbers that fall
 * back to 0. unzip relies on isWithin to keep each entry under its root; the other methods stand
 * alone.
 */
package com.velteza.C2GCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.ByteArrayBuffer;

public class Util
{

    /**
     * Errors are printed and swallowed, and the first one ends extraction, so files written before
     * it stay on disk and the caller gets no signal. This method closes the stream whatever
     * happens.
     */
    @SuppressWarnings("deprecation")
    public static void unzip(ZipInputStream zipstream, File root)
    {
        ZipEntry entry;
        File file;
        FileOutputStream fout = null;
        int length;
        String[] path;
        File newDir = root;
        try
        {
            while((entry = zipstream.getNextEntry()) != null)
            {
                byte[] buffer = new byte[2048];

                // An entry whose canonical path falls outside root, for example one named ../x, is
                // skipped and not written; an IOException from the check ends extraction.
                if (!isWithin(root, new File(root, entry.getName())))
                {
                    zipstream.closeEntry();
                    continue;
                }

                // Walks the name one segment at a time from newDir: for a/b/c.txt it makes root/a,
                // then root/a/b, then writes root/a/b/c.txt. split drops a trailing empty segment,
                // so the directory entry dir/ becomes just dir.
                path = entry.getName().split("/");

                for (int i = 0; i < path.length; i++) {
                    file = new File(newDir, path[i]);
                    if(i < path.length - 1) {
                        file.mkdirs();
                        newDir = file;
                        continue;
                    }
                    if (entry.isDirectory())
                    {
                        file.mkdirs();
                        // newDir goes back to root after the last segment so that the next entry's
                        // path starts from root again.
                        newDir = root;
                        continue;
                    }
                    else
                    {
                        fout = new FileOutputStream(file);

                        // Reads only the current entry, in chunks of up to 2048 bytes, until read
                        // signals the entry's end.
                        while((length = zipstream.read(buffer)) > 0)
                        {
                            fout.write(buffer, 0, length);
                        }

                        fout.flush();                    
                        fout.close();
                    }
                    newDir = root;
                }
                zipstream.closeEntry();
            }
            zipstream.close();
        }
        catch(SecurityException se) 
        { 
            se.printStackTrace();
        }
        catch(ClientProtocolException cpe) { cpe.printStackTrace(); }
        catch(FileNotFoundException fnfe) { fnfe.printStackTrace(); }
        catch(IOException ioe) { ioe.printStackTrace(); }
        finally
        {
            // A failed copy leaves no file or zip handle open; closing twice does no harm.
            try { if (fout != null) fout.close(); zipstream.close(); } catch(IOException e) { }
        }
    }

    private static boolean isWithin(File root, File file) throws IOException
    {
        // Canonical paths resolve .. and links before the comparison. The separator is appended so
        // a sibling such as /out2 is not taken as inside /out, while root itself counts as inside.
        String rootPath = root.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        return filePath.equals(rootPath) || filePath.startsWith(prefix);
    }

    /**
     * Works depth first, removing the files and subdirectories before root itself. The results of
     * File.delete are not checked, so anything that cannot be removed is simply left in place.
     */
    public static void delete(File root)
    {
        if(root.exists())
        {
            if(root.isDirectory())
            {
                File [] files = root.listFiles();
                for(File file : files)
                {
                    if(file.exists())
                    {
                        if(file.isDirectory())
                        {
                            Util.delete(file);
                            continue;
                        }
                        else
                        {
                            file.delete();
                        }
                    }
                }
            }
            root.delete();
        }
    }

    /**
     * Reads to the end in 8192-byte chunks, closes input and decodes the bytes with the platform
     * default charset.
     */
    public static String toString(InputStream input) throws IOException
    {
        int readCount = 0;
        byte [] uncompRead = new byte[8192];
        ByteArrayBuffer uncompBuffer = new ByteArrayBuffer(uncompRead.length);

        while((readCount = input.read(uncompRead, 0, uncompRead.length)) > 0)
        {
            uncompBuffer.append(uncompRead, 0, readCount);
        }

        input.close();
        return new String(uncompBuffer.toByteArray());
    }
    
    /**
     * Returns a new list with duplicates removed through a HashSet and then sorted in natural
     * order; for example, [b, a, b] gives [a, b].
     */
    public static ArrayList<String> sortedUnique(ArrayList<String> list)
    {
        HashSet<String> set = new HashSet<String>(list);
        list = new ArrayList<String>(set);
        Collections.sort(list);
        return list;
    }
    
    /**
     * Any parse failure, including null or text like 1.2x, yields 0, so a stored 0 cannot be told
     * apart from a failed parse.
     */
    public static float safeFloat(String str)
    {
        float f = 0;
        
        try
        {
            f = Float.parseFloat(str);
        }
        catch (Exception e)
        {
            // Do nothing.
        }

        return f;
    }
    
    /**
     * Same rule as safeFloat: 12x, 1.5 or a value beyond int range gives 0.
     */
    public static int safeInt(String str)
    {
        int i = 0;
        
        try
        {
            i = Integer.parseInt(str);
        }
        catch (Exception e)
        {
            // Do nothing.
        }

        return i;
    }

    /**
     * Long version of the same rule; values beyond long range also give 0.
     */
    public static long safeLong(String str)
    {
        long l = 0;
        
        try
        {
            l = Long.parseLong(str);
        }
        catch (Exception e)
        {
            // Do nothing.
        }

        return l;
    }
    
}

/*
 * Stores and reads byte blobs as private app files under caller-chosen names; the Gotye voice
 * tests use message ids as those names. Errors are logged and swallowed: a failed saveBin leaves
 * no file, and getBin then answers null. Callers therefore learn of failure only through a null
 * read.
 */
package com.obdero.rich.gotye;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 语音数据存放在应用的私有文件中，以消息id为文件名
 */
public class FileUtil
{
    private final static String TAG = "FileUtil";

    public static void saveBin( Context context, byte[] data, String name )
    {
        try {
            // MODE_PRIVATE replaces any existing file of the same name rather than appending to
            // it.
            FileOutputStream out = context.openFileOutput( name, Context.MODE_PRIVATE );
            out.write( data );
            out.close();
        } catch ( IOException e ) {
            Log.e( TAG, "saveBin " + name + " failed", e );
        }
    }

    public static byte[] getBin( Context context, String name )
    {
        // A null name is answered at once without touching storage.
        if ( null == name ){
            return null;
        }
        try {
            InputStream in = context.openFileInput( name );
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // Reads in 1 KB chunks until read reports end of file; a 3000-byte file takes reads of
            // 1024, 1024 and 952 bytes.
            byte[] buf = new byte[1024];
            int len;
            while ( ( len = in.read(buf) ) > 0 ){
                bout.write( buf, 0, len );
            }
            in.close();
            return bout.toByteArray();
        } catch ( FileNotFoundException e ) {
            // A missing file is an expected case and is not logged, unlike other read errors.
            return null;
        } catch ( IOException e ) {
            Log.e( TAG, "getBin " + name + " failed", e );
            return null;
        }
    }
}

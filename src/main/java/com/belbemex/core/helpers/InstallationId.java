/*
 * Gives the installation a stable random UUID kept in a file named INSTALLATION in the app's
 * internal files directory. The first call creates the file if it is absent and then reads it
 * back. The value is cached in a static field, and the synchronized getter stops concurrent first
 * calls from racing on the file.
 */
package com.belbemex.core.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

    static private String	installationId = null;

    static public synchronized String getInstallationId( Context context ) {
        if ( null == installationId ) {
            File	filename = new File( context.getFilesDir(), "INSTALLATION" );
            try {
                if ( !filename.exists() ) {
                    writeFile( filename, UUID.randomUUID().toString() );
                }
                installationId = readFile( filename );
            } catch (Exception e) {
                LogUtil.logException(InstallationId.class, e );
            }
        }
        return installationId;
    }

    static private String readFile( File filename ) throws IOException {
        RandomAccessFile access = new RandomAccessFile( filename, "r" );
        try {
            byte[] bytes = new byte[(int)access.length()];
            access.readFully( bytes );
            return new String( bytes );
        } finally {
            access.close();
        }
    }

    static private void writeFile( File filename, String data ) throws IOException {
        FileOutputStream stream = new FileOutputStream( filename );
        try {
            stream.write( data.getBytes() );
        } finally {
            stream.close();
        }
    }
}

package com.belbemex.core.communication;

import android.content.Context;

import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CacheFiles {

    /**
     * Returns only whether createNewFile made a new file, so bytes written over an existing file
     * still give false. An IOException is logged and reported as false, never thrown.
     */
    private static boolean writeFile(File fileObj, byte[] fileToWrite) {
        boolean worked = false;
        FileOutputStream stream = null;
        try {
            worked = fileObj.createNewFile();
            stream = new FileOutputStream(fileObj);
            stream.write(fileToWrite);
            stream.flush();
        } catch (IOException e1) {
            LogUtil.errorWithTag("File", "********File could not be created: " + fileObj);
            e1.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return worked;
    }

    /**
     * This method writes a single file to the cache directory,
     * using the filename given and returns a String path.
     * An existing file or folder with that name is deleted first.
     * @param fileName The name that needs to given to this local File.
     * @param dataToWrite The bytes to write to the file.
     * @return The local path (String) to the saved file, or null if there is no context.
     */

    public static String writeCacheFile(String fileName, byte[] dataToWrite) {
        Objects.requireNonNull(fileName);
        Context context = CoreApplication.getAppContext();
        if (context != null) {
            File cache = context.getCacheDir();
            File writingDirectory = new File(cache, fileName);
            // Once the old file or folder is gone, the recursive call takes the else branch and
            // writes. Both calls build the same path, so the inner return value is not needed.
            if (writingDirectory.exists()) {
                deleteRecursively(writingDirectory);
                writeCacheFile(fileName, dataToWrite);
            } else {
                writeFile(writingDirectory, dataToWrite);
            }
            return writingDirectory.getAbsolutePath();
        }
        return null;
    }

    /**
     * This method writes a single PDF file, named after the given name with a ".pdf" suffix,
     * into the given directory inside the cache directory and returns a String path.
     * An existing file with that name is replaced.
     * @param pdfName The name that needs to given to this local File.
     * @param parentDirectory The directory inside the cache directory to write to.
     * @param pdfToWrite The bytes of the PDF.
     * @return The local path (String) to the saved file, or null if there is no context.
     */
    public static String writePdfToCache(String pdfName, String parentDirectory, byte[] pdfToWrite) {
        if (pdfName != null && parentDirectory != null && pdfToWrite != null) {
            Context context = CoreApplication.getAppContext();
            if (context != null) {
                File cache = context.getCacheDir();
                //Check the parent directory is a valid directory
                File parentFile = new File(cache, parentDirectory);
                // In this branch the directory has just been made, so there is no earlier PDF to
                // delete before writing.
                if(!parentFile.exists() || !parentFile.isDirectory()){
                    parentFile.mkdir();
                    File fileBeingSaved = new File(parentFile, pdfName + ".pdf");
                    writeFile(fileBeingSaved, pdfToWrite);
                    return fileBeingSaved.getAbsolutePath();

                } else {
                    File fileBeingSaved = new File(parentFile, pdfName + ".pdf");

                    if(fileBeingSaved.exists()){
                        //Delete the existing file so it gets replaced.
                        fileBeingSaved.delete();

                    }
                    writeFile(fileBeingSaved, pdfToWrite);
                    return fileBeingSaved.getAbsolutePath();
                }
            }
            return null;
        }
        // A null argument is rejected with an exception, while a missing context only yields null.
        throw new NullPointerException();
    }



    /**
     * This checks {@link AppConfiguration#getHubDetailLayoutsKey()},
     * {@link AppConfiguration#getHubLayoutsKey()} and {@link AppConfiguration#getHubEditLayoutsKey()} to see if they
     * are older than a week, if they are; they get deleted straight away. If they are not
     * then they are left alone.
     */

    public static void clearStaleCacheFiles() {
        Context context = CoreApplication.getAppContext();
        AppConfiguration appConfiguration = AppConfiguration.getInstance();
        // Nothing is cleared unless both the context and the configuration are available.
        if (context != null && appConfiguration != null) {
            File cache = context.getCacheDir();
            if (cache.isDirectory()) {
                // Each of the three layout keys names an entry directly under the cache directory.
                // Each entry is checked for age on its own.
                File hubLayouts = new File(cache, appConfiguration.getHubLayoutsKey());
                if (hubLayouts.exists()) {
                    deleteStaleRecursively(hubLayouts);
                }
                File detailedHubLayouts = new File(cache, appConfiguration.getHubDetailLayoutsKey());
                if (detailedHubLayouts.exists()) {
                    deleteStaleRecursively(detailedHubLayouts);
                }
                File editHubLayouts = new File(cache, appConfiguration.getHubEditLayoutsKey());
                if (editHubLayouts.exists()) {
                    deleteStaleRecursively(editHubLayouts);
                }
            }
        }
    }

    /**
     * This method deletes the file in the path given. Whether it is a folder or any file.
     * @param path The file or folder to delete.
     */

    private static void deleteRecursively(File path) {
        // File.delete removes only plain files and empty folders. child.delete() succeeds at once
        // for those, and a non-empty child folder is emptied and removed by the recursive call.
        if (path.isDirectory()) {
            for (File child : path.listFiles()) {
                child.delete();
                deleteRecursively(child);
            }
        }
        path.delete();
    }

    /**
     * Finds the file that has the filename given in the Cache Directory and
     * recursively deletes it along with any files it might hold,
     * if it is a folder.
     * @param fileName The name of the file that needs to be deleted
     */

    public static void deleteCacheFile(String fileName) {
        if (fileName != null) {
            Context context = CoreApplication.getAppContext();
            if (context != null) {
                File cache = context.getCacheDir();
                File file = new File(cache, fileName);
                if(file.exists()){
                    deleteRecursively(file);
                }
            }
        }
    }

    /**
     * An empty directory goes regardless of age. Anything else goes once it is older than
     * 604800000 ms, which is 7 × 24 × 60 × 60 × 1000, one week. A stale directory that still holds
     * files is not removed, because File.delete needs it empty.
     */
    private static void deleteIfStale(File path) {
        /*Deletes an empty directory straight away. Otherwise compares the given path's
        lastModified Date to the current Date and deletes the path if it is more than a week old.
         */
        if (path.isDirectory() && path.listFiles().length < 1) {
            path.delete();
        } else {
            Date fileLastModified = new Date(path.lastModified());
            Date dateNow = new Date();
            //If the date is older than a week.

            if (dateNow.getTime() - fileLastModified.getTime() > (604800000)) {
                //the files date is stale. Deleting.
                path.delete();
            }
            //Date stored is not stale. Not deleting.
        }
    }

    /**
     * Children are handled before their parent, and the parent is checked last. A folder whose
     * contents were all deleted is then empty and removed. A child already deleted by
     * deleteIfStale is no longer a directory, so the recursive call only repeats the delete.
     */
    private static void deleteStaleRecursively(File path) {
        if (path.isDirectory() && path.listFiles().length > 0) {
            for (File child : path.listFiles()) {
                deleteIfStale(child);
                deleteStaleRecursively(child);
            }
        }
        deleteIfStale(path);
    }
    /**
     * This method uses the filename given to search the cache directory for  the file with the same
     * name. If a file with that name is found the method returns the path to that file in String
     * @param fileName The String name of the file of interest.
     * @return The String path of the file with the name given. Returns null if file cannot be found
     * or the supplied parameters are invalid.
     */

    public static String getCacheFilePath (String fileName) {
        if(fileName != null) {
            Context context = CoreApplication.getAppContext();
            if(context != null) {
                File cache = context.getCacheDir();
                File file = new File(cache, fileName);
                if(file.exists()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * This uses the name of the zip file given and searches through it looking at each entries name,
     * then returns a byteArray of the all the bytes read from the file entry that has a name matching
     * the one provided by the parameter.
     * @param pathToZip The path of the zip file.
     * @param filename The name of the entry to read.
     * @return The bytes of the entry, or null if it cannot be found or read.
     */

    public static byte[] readZipEntry(String pathToZip, String filename) {
        // A null path or name returns null without opening anything.
        if(pathToZip != null && filename != null) {
            ZipInputStream zis = null;
            byte[] result;
            try {
                zis = new ZipInputStream(new FileInputStream(pathToZip));
                ZipEntry entry;
                while((entry = zis.getNextEntry()) != null) {
                    // The first entry whose full name, including any folder prefix inside the zip,
                    // matches exactly is returned. Later duplicates are ignored.
                    if (entry.getName().equals(filename)) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] bufferToUse = new byte[1024];
                        int readConfirmation;

                        // Within a ZipInputStream, read returns -1 at the end of the current
                        // entry, not the end of the archive.
                        while ((readConfirmation = zis.read(bufferToUse)) != -1) {
                            byteArrayOutputStream.write(bufferToUse, 0, readConfirmation);
                        }
                        result = byteArrayOutputStream.toByteArray();
                        return result;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                // zis stays null when opening the file throws, which is why NullPointerException
                // is caught here. This close also runs after the return inside the loop.
                try {
                    zis.close();

                } catch (NullPointerException | IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


}

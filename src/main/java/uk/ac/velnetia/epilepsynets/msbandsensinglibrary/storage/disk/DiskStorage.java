/*
 * Organises the app's external files directory into a raw-data tree and an upload-data tree, each
 * with one folder per day named in dd-MM-yyyy form. createRawFile and createRawDataFile build
 * paths inside the raw folder for a given day. flagForUpload moves a day's raw files into the
 * matching upload folder. zipFileAtPath archives a file or folder next to itself and then deletes
 * the source. cleanupCache deletes raw day folders that are older than the preferred cache expiry.
 */
package uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.disk;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.config.Sensor;
import uk.ac.velnetia.epilepsynets.msbandsensinglibrary.storage.preferences.LibraryPreferences;

public class DiskStorage {

    private static final String TAG = "DiskStorage";

    private static final String FOLDER_RAW_DATA = "raw-data";
    private static final String FOLDER_UPLOAD_DATA = "upload-data";

    private Context context;
    /**
     * Shared by every method that turns a Calendar into a folder name or a folder name back into a
     * date.
     */
    private SimpleDateFormat dateFormat;

    public DiskStorage(Context context) {
        this.context = context;
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    }

    /**
     * Splits on '/' and takes the last piece, so "a/b/c.csv" gives "c.csv".
     */
    private String getLastPathComponent(String filePath) {
        String[] splittedString= filePath.split("/");
        String lastPathComponent = splittedString[splittedString.length-1];
        return lastPathComponent;
    }

    /**
     * Recurses into subfolders. Each entry name is the file path minus the first basePathLength
     * characters. With the parent folder's path length, "…/upload-data/day/acc.csv" becomes
     * "/day/acc.csv". Only the input stream is closed here; the zip stream stays open for the
     * caller.
     */
    private void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                this.zipSubFolder(out, file, basePathLength);
            } else {
                byte[] data = new byte[2048];
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath.substring(basePathLength);
                FileInputStream fileInputStream = new FileInputStream(unmodifiedFilePath);
                BufferedInputStream origin = new BufferedInputStream(fileInputStream, 2048);
                try {
                    out.putNextEntry(new ZipEntry(relativePath));
                    int count;
                    while((count = origin.read(data, 0, 2048)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        }
    }

    /**
     * A folder name that fails to parse leaves the date at now, so dayCount is 0 and the folder is
     * kept. Integer division drops partial days: with an expiry of 7, a folder 7.9 days old counts
     * as 7 and is kept, while one 8 days old is deleted. Returns false if any delete fails.
     */
    public boolean cleanupCache() {
        boolean success = true;

        Calendar today = Calendar.getInstance();
        int preferredCacheExpiry = LibraryPreferences.getPreferences(context).getCacheExpiry();

        File[] listOfFolders = new File(this.getRawDataDirPath()).listFiles();
        for (File file : listOfFolders) {
            Date parsedFolderDate = new Date();
            try {
                parsedFolderDate = dateFormat.parse(file.getName());
            }
            catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar yesterday = Calendar.getInstance();
            yesterday.setTime(parsedFolderDate);

            long diff = today.getTimeInMillis() - yesterday.getTimeInMillis();
            long dayCount = diff / (24 * 60 * 60 * 1000);
            if (dayCount <= preferredCacheExpiry) continue;

            if (!file.delete()) success = false;
        }

        return success;
    }

    /**
     * Returns false if either folder was missing and mkdir could not create it.
     */
    public boolean createBaseDirs() {
        boolean success = true;

        File rawDataDir = new File(context.getExternalFilesDir(null) + File.separator + FOLDER_RAW_DATA);
        File uploadDataDir = new File(context.getExternalFilesDir(null) + File.separator + FOLDER_UPLOAD_DATA);

        if (!rawDataDir.exists()) success = rawDataDir.mkdir();
        if (!uploadDataDir.exists() && !uploadDataDir.mkdir()) success = false;

        return success;
    }

    /**
     * The sensor name is lower-cased and its spaces become underscores, so a name such as "Heart
     * Rate" gives "heart_rate.csv".
     */
    public File createRawDataFile(Calendar calendar, Sensor sensor) {
        String sensorName = sensor.getName().toLowerCase();
        sensorName = sensorName.replace(" ", "_");
        return this.createRawFile(calendar, sensorName + ".csv");
    }

    /**
     * Creates the day folder but not the file itself. mkdir creates only the last level, so
     * raw-data must already exist, as createBaseDirs ensures.
     */
    public File createRawFile(Calendar calendar, String fileName) {
        String date = this.dateFormat.format(calendar.getTime());
        File rawFolderForDate = new File(context.getExternalFilesDir(null) + File.separator + FOLDER_RAW_DATA + File.separator + date);
        if (!rawFolderForDate.exists()) rawFolderForDate.mkdir();
        File rawFile = new File(rawFolderForDate.getAbsolutePath() + File.separator + fileName);
        return rawFile;
    }

    /**
     * If the upload folder for the day already exists, each raw file is moved into it one by one;
     * otherwise the whole raw folder is renamed. The raw folder is deleted only when every move
     * succeeded, and delete removes only an empty folder.
     */
    public boolean flagForUpload(Calendar calendar) {
        boolean success = true;

        String date = this.dateFormat.format(calendar.getTime());
        File rawDataFolderForDate = new File(this.getRawDataDirPath() + File.separator + date);
        File uploadDataFolderForDate = new File(this.getUploadDirPath() + File.separator + date);

        if (uploadDataFolderForDate.exists()) {
            for(File file : rawDataFolderForDate.listFiles()) {
                if (!file.renameTo(new File(this.getUploadDirPath() + File.separator + rawDataFolderForDate.getName() + File.separator + file.getName()))) {
                    success = false;
                }
            }
        }
        else {
            if (!rawDataFolderForDate.renameTo(uploadDataFolderForDate)) {
                success = false;
            }
        }

        if (success) {
            rawDataFolderForDate.delete();
        }

        return success;
    }

    public String getRawDataDirPath() {
        return context.getExternalFilesDir(null) + File.separator + FOLDER_RAW_DATA;
    }

    public String getUploadDirPath() {
        return context.getExternalFilesDir(null) + File.separator + FOLDER_UPLOAD_DATA;
    }

    /**
     * Builds the path only; nothing is created on disk.
     */
    public String getUploadPathForDate(Calendar calendar) {
        String date = this.dateFormat.format(calendar.getTime());
        File uploadFolderForDate = new File(this.getUploadDirPath() + File.separator + date);
        return uploadFolderForDate.getAbsolutePath();
    }

    /**
     * The archive is a sibling of the source, named sourcePath + "_" + current millis + ".zip", so
     * repeated runs do not overwrite each other. Returns true only when the archive was written
     * and the deletes were reached.
     */
    public boolean zipFileAtPath(String sourcePath) {
        boolean success = false;

        File source = new File(sourcePath);
        String zippedPath = sourcePath + "_" + System.currentTimeMillis() + ".zip";

        FileOutputStream dest = null;
        ZipOutputStream out = null;
        boolean archived = false;
        try {
            dest = new FileOutputStream(zippedPath);
            out = new ZipOutputStream(new BufferedOutputStream(dest));

            if (!source.isDirectory()) {
                byte data[] = new byte[2048];
                FileInputStream fileInputStream = new FileInputStream(sourcePath);
                BufferedInputStream origin = new BufferedInputStream(fileInputStream, 2048);
                try {
                    out.putNextEntry(new ZipEntry(this.getLastPathComponent(sourcePath)));
                    int count;
                    while((count = origin.read(data, 0, 2048)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            } else {
                // Using the parent's path length makes every entry name start with the source
                // folder's own name.
                zipSubFolder(out, source, source.getParent().length());
            }

            // Closing finishes the zip before the source is deleted. archived then marks the
            // archive as complete, so the catch block will not remove it.
            out.close();
            archived = true;

            // Only direct children are deleted before the folder itself.
            if (source.isDirectory()) {
                for(File file : source.listFiles()) {
                    file.delete();
                }
            }
            source.delete();

            success = true;
        }
        catch(Exception e) {
            e.printStackTrace();
            // A failure before the archive is complete closes both streams and removes the partial
            // zip. The source is left as it was.
            if (!archived) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                if (dest != null) {
                    try {
                        dest.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                new File(zippedPath).delete();
            }
        }

        return success;
    }

}

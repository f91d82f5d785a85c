/*
 * Appends timestamped, tab-separated lines to a text file in a log folder under the app's external
 * files directory. All file work is queued on one static single-thread executor shared by every
 * instance. Because of that, the constructor's setup task runs before any later write from the
 * same instance, so logFile is set before writeLine reads it. Calls return at once, and an
 * exception thrown by a queued task stays in the returned Future, which is not kept.
 */
package com.belbemex.core.helpers;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLogger {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final File logDir;
    private File logFile;

    public FileLogger(Context context, final String fileName) {
        File appFiles = context.getExternalFilesDir(null);
        logDir = new File(appFiles.getAbsolutePath()+ File.separator+"log");
        executor.submit(new Callable<Boolean>(){
            @Override
            public Boolean call() throws IOException {
                File logDir = getLogDir();
                boolean okay = logDir.exists() ? true : logDir.mkdirs();

                logFile = new File(logDir, fileName+".txt");
                return logFile.exists() ? okay : logFile.createNewFile();
            }
        });
    }

    private void writeLine(final String line){
        executor.submit(new Callable<Void>(){
            @Override
            public Void call() throws IOException {
                // Append mode keeps earlier lines, and the file is opened and closed again for
                // every line.
                FileWriter fileWriter = new FileWriter(logFile, true);
                try {
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriter.append(line);
                    bufferedWriter.newLine();
                    bufferedWriter.close();
                } finally {
                    fileWriter.close();
                }
                return null;
            }
        });
    }

    public File getLogDir() {
        return logDir;
    }

    public void log(String level, String message){
        writeLine(DateUtils.getIsoFormat().format(new Date())+"\t"+ level +"\t"+message);
    }
}

/*
 * Base for report types whose data objects are cached on the device per user and sent to the
 * server as hub data. A subclass supplies a Data subclass whose fields carry DataField
 * annotations; buildDataValues reads those fields by reflection and turns each into a DataValue
 * with a path and a text value. The save, load and delete methods use the current user's
 * FileDataDatabase, indexing entries by reportName and matching them by each report's uuid.
 * submitReport starts a ReportSubmitTask, which uses FormSubmitCallback and RetryCallback to send
 * the result back through the ReportCallback.
 */
package com.belbemex.patientportal.epilepsynet;

import android.os.AsyncTask;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.persistence.entity.FileDBIndex;
import com.belbemex.core.helpers.persistence.entity.SimpleFileDBIndex;
import com.belbemex.core.models.base.DataValue;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;
import com.belbemex.core.ui.CoreBaseActivity;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import unnamed.FileDataDatabase;
import unnamed.OrmDatabaseHelper;

/**
 * Base class for reports that are cached locally and submitted as hub data.
 */

public abstract class BaseReportManager<D extends BaseReportManager.Data> {

    /**
     * onError can arrive from ReportSubmitTask's background thread as well as from the API result
     * callbacks.
     */
    public interface ReportCallback {
        void onSuccess();
        void onError(String statusMessage, Exception exception);
    }

    @Keep
    public static class Data {
        /**
         * Each new Data gets a random id prefixed "hubdatas/". It is serialized with the report
         * and serves as the cache unique key, the deleteReport match and the submitted hub data
         * id.
         */
        @JsonProperty
        String uuid = "hubdatas/" + UUID.randomUUID().toString();
    }

    /**
     * Runtime retention is required because buildDataValues reads the annotation by reflection.
     * value is the data path, and an empty ddi means no data dictionary id is set.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface DataField {
        String value();
        String ddi() default "";
    }

    final CoreBaseActivity activity;
    /**
     * Only fields declared directly on this class are read, so annotated fields inherited from a
     * superclass are not submitted.
     */
    private final Class<? extends D> dataClass;
    final String reportName;

    public BaseReportManager(CoreBaseActivity activity, Class<? extends D> clazzData, String reportName) {
        this.activity = activity;
        this.dataClass = clazzData;
        this.reportName = reportName;
    }

    final List<DataValue> buildDataValues(D report) {
        List<DataValue> dataValues = new ArrayList<>();

        try {
            for (Field field : dataClass.getDeclaredFields()) {
                DataField dataField = field.getAnnotation(DataField.class);
                if (dataField != null) {
                    String path = dataField.value();
                    String ddiId = dataField.ddi();
                    // The field must be accessible from this class without setAccessible. An
                    // IllegalAccessException ends the whole loop, and only the values collected so
                    // far are returned.
                    Object rawValue = field.get(report);
                    // Null values and types not listed below are sent as an empty string.
                    String value = "";

                    if (rawValue != null) {
                        if (rawValue instanceof Date) {
                            value = formatDate((Date)rawValue);
                        }
                        else if (rawValue instanceof String) {
                            value = formatString((String)rawValue);
                        }
                        else if (rawValue instanceof Boolean) {
                            value = formatBoolean((Boolean)rawValue);
                        }
                        else if (rawValue instanceof List) {
                            value = formatList((List<String>)rawValue);
                        }
                        else if (rawValue instanceof Integer) {
                            value = formatInteger((Integer)rawValue);
                        }
                        else if (rawValue instanceof Float) {
                            value = formatFloat((Float)rawValue);
                        }
                    }

                    DataValue dataValue = new DataValue();
                    dataValue.setPath(path);
                    dataValue.setValue(value);
                    // The data dictionary id is set only when the annotation gives a non-empty
                    // ddi.
                    if (!ddiId.isEmpty()) {
                        dataValue.setDataDictionaryId(ddiId);
                    }
                    dataValues.add(dataValue);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtil.logException(BaseReportManager.class, e);
        }

        // Stamping happens after the loop, so every value shares one Date instance and the string
        // from AuthSession.getToken.
        String by = AuthSession.instance.getToken();
        Date date = new Date();
        for (DataValue dv : dataValues) {
            dv.setLastUpdatedBy(by);
            dv.setLastUpdatedDate(date);
        }
        return dataValues;
    }

    private static String formatBoolean(Boolean value) {
        // true gives "Yes"; false or null gives "No".
        return (value != null && value) ? "Yes" : "No";
    }

    private static String formatFloat(Float value) {
        // String concatenation uses Float.toString, so 1.5f becomes "1.5".
        return "" + value;
    }

    private static String formatInteger(Integer value) {
        return "" + value;
    }

    private static String formatString(String value) {
        return value;
    }

    private static String formatDate(Date value) {
        return DateUtils.formatIso(value);
    }

    private static String formatList(List<String> value) {
        // Joins with commas and no escaping: ["a","b","c"] gives "a,b,c", and null or empty gives
        // "".
        String listStr = "";
        if (value != null && !value.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Iterator<String> it = value.iterator();
            sb.append(it.next());
            while (it.hasNext()) {
                sb.append(",").append(it.next());
            }
            listStr = sb.toString();
        }
        return listStr;
    }

    private String getUuid(D data) {
        return data != null ? data.uuid : null;
    }

    private String getReportName() {
        return reportName;
    }

    /**
     * Reads every cached entry for this report name and deletes the first one whose uuid matches;
     * a null report does nothing.
     */
    public void deleteReport(D report) throws IOException {
        if (report != null) {
            UserId currentUserId = AuthSession.instance.getCurrentUserId();
            String reportName = getReportName();

            OrmDatabaseHelper dataHelper = FileDataDatabase.getInstance(activity, currentUserId);
            List<SimpleFileDBIndex> list = dataHelper.getIndexes(reportName);
            if (list != null) {
                for (SimpleFileDBIndex fileDBIndex : list) {
                    Data object = (Data) dataHelper.read(fileDBIndex, dataClass);
                    if (report.uuid.equals(object.uuid)) {
                        dataHelper.delete(fileDBIndex);
                        break;
                    }
                }
            }
        }
    }

    public CoreBaseActivity getActivity() {
        return activity;
    }

    /**
     * Returns every cached report of this type for the current user, or an empty list when none is
     * indexed.
     */
    public List<D> loadReports() {
        UserId currentUserId = AuthSession.instance.getCurrentUserId();
        String reportName = getReportName();

        OrmDatabaseHelper<SimpleFileDBIndex> dataHelper = FileDataDatabase.getInstance(activity, currentUserId);
        List<SimpleFileDBIndex> list = dataHelper.getIndexes(reportName);
        List<D> reports = new ArrayList<>();
        if (list != null) {
            for (SimpleFileDBIndex fileDBIndex : list) {
                reports.add(dataHelper.read(fileDBIndex, dataClass));
            }
        }
        return reports;
    }

    public void saveReport(D report) {
        UserId currentUserId = AuthSession.instance.getCurrentUserId();
        String reportName = getReportName();

        // The index ties the entry to the user, the "reportCache" category and this report name;
        // the uuid is set as its unique key below.
        FileDBIndex fileDBIndex = new SimpleFileDBIndex(currentUserId, "reportCache", reportName);
        OrmDatabaseHelper dataHelper = FileDataDatabase.getInstance(activity, currentUserId);

        fileDBIndex.setUniqueKey(getUuid(report));
        try {
            // write may throw IOException without declaring it; the never-run throw makes the
            // catch below legal.
            if (false) throw (IOException) null;
            dataHelper.write(fileDBIndex, report);
        } catch (IOException e) {
            // A write failure is only logged; the caller gets no signal.
            LogUtil.logException(this, e);
        }
    }

    public void submitReport(D report, ReportCallback reportCallback) {
        // Runs on the thread pool, so several submissions may run in parallel. The task is made on
        // the main thread (it observes the activity's lifecycle), also for the saved reports that
        // the sign-in uploads from a background thread.
        activity.runOnUiThread(() -> new ReportSubmitTask(this, activity, report, reportCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }
}
